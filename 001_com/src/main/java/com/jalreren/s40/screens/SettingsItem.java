/*
 * Focusable, tappable menu row with an optional icon, used for most MoreScreen entries. Its
 * background follows focus: onItemFocused sets the highlight colour and onItemUnfocused restores
 * normalColor, recorded by the constructor after the mode-dependent background is chosen.
 */
package com.jalreren.s40.screens;

import com.ui.listeners.ActionListener;
import com.ui.listeners.InputListener;
import com.ui.screen.BitmapFactory;
import com.b.a.textfield.ActionWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Style;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class SettingsItem extends ActionWidget implements InputListener {
    private int normalColor = 0;
    private String labelPrefix = "  ";

    public SettingsItem(MoreScreen menu, String label, String iconPath, ActionListener actionListener) {
        // The two-space labelPrefix puts a gap before the label text.
        setText(labelPrefix + label);
        try {
            // A null path or an IOException from Image.createImage leaves the row without an icon;
            // the error is only printed.
            if (iconPath != null) {
                image = Image.createImage(iconPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (actionListener != null) {
            addListener(actionListener);
        }
        // Registering itself as focus listener is what drives the background changes below.
        addFocusListener(this);
        setFocusable(true);
        Style style = getStyle();
        Style s = style;
        style.setBorder(BitmapFactory.createDefaultBorder());
        if (!MoreScreen.isSimpleMode(menu)) {
            s.backgroundColor = 0xF4F4F4;
        }
        // Saved after the mode check, so onItemUnfocused restores the actual background colour and not
        // a fixed one.
        normalColor = s.backgroundColor;
        // Font.getFont(0, 0, 0) asks for the system face, plain style and medium size.
        s.font = Font.getFont(0, 0, 0);
        s.align = 4;
        setStyleBorder(s);
        setStyleMargins(s);
        setStyle(s);
    }

    public void onItemFocused(Component component) {
        Style style = getStyle();
        // Highlight colour while focused; onItemUnfocused puts normalColor back.
        style.backgroundColor = 0x9CC0CE;
    }

    public void onItemUnfocused(Component component) {
        // In full mode the colour goes 0xF4F4F4, then 0x9CC0CE on focus, then back to 0xF4F4F4.
        getStyle().backgroundColor = normalColor;
    }
}
