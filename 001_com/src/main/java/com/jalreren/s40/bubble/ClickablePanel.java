/*
 * Focusable container with a rounded border whose colours switch between a focus colour and a
 * normal colour as focus comes and goes. A press goes either to the tap callback alone or, when
 * there is none, through normal container handling, falling back to the first focusable child.
 */
package com.jalreren.s40.bubble;

import com.ui.screen.BitmapFactory;
import com.ui.listeners.InputListener;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.Style;

public final class ClickablePanel extends Container implements InputListener {
    private int focusColor = 0x502050;
    private int normalColor = 0x7f7f7f;
    private TapListener tapCallback = null;

    public final void pointerPressed(final int x, final int y) {
        // With a callback set, the press never reaches the superclass or any child.
        if (this.tapCallback != null) {
            this.tapCallback.onTap();
            return;
        }
        super.pointerPressed(x, y);
        final Component c = this.childAt(x, y);
        // Also taken when the pressed child cannot take focus. If no child is focusable, the press
        // ends after the superclass handling.
        if (c == null || c == this || !c.isFocusable()) {
            // hand the press to the first focusable child
            for (int i = 0; i < this.children.size(); ++i) {
                if (this.getChild(i).isFocusable()) {
                    this.getChild(i).pointerPressed(x, y);
                    return;
                }
            }
        }
    }

    public ClickablePanel(final int format, final TapListener tapCallback) {
        super(format);
        // These values replace the field initializers, so focusColor starts as 5263440 rather than
        // 0x502050.
        this.focusColor = 5263440;
        this.normalColor = 8355711;
        this.tapCallback = null;
        this.setFocusable(true);
        final Style style = this.getStyle();
        style.setBorder(BitmapFactory.createRoundBorder(10, 10));
        style.caretColor = (byte)255;
        // Starts in the focused colours, so the panel looks focused until the first onItemUnfocused.
        style.backgroundColor = this.focusColor;
        style.foregroundColor = this.focusColor;
        this.setSelectedStyle(style);
        this.setStyle(style);
        // Registers itself, so its own onItemFocused and onItemUnfocused switch the colours.
        this.addFocusListener(this);
        this.tapCallback = tapCallback;
    }

    public final void onItemFocused(final Component component) {
        this.getStyle().backgroundColor = this.focusColor;
        this.getStyle().foregroundColor = this.focusColor;
    }

    public final void onItemUnfocused(final Component component) {
        this.getStyle().backgroundColor = this.normalColor;
        this.getStyle().foregroundColor = this.normalColor;
    }
}
