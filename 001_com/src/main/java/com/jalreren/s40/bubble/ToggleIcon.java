package com.jalreren.s40.bubble;

import com.b.a.textfield.ActionWidget;

import javax.microedition.lcdui.Image;

/**
 * Action widget whose preferred size is its image's size.
 */
public final class ToggleIcon extends ActionWidget
{

    public final int prefHeight()
    {
        // Needs a non-null image; press sets it to null.
        return image.getHeight();
    }

    public final int prefWidth()
    {
        return image.getWidth();
    }

    /**
     * Flips the selected state each press, then clears the image and icon.
     */
    public final void press()
    {
        super.press();
        selected = !selected;
        image = null;
        super.image = image;
        ((SwitchListener) null).onStateChanged(selected);
    }

    private boolean selected;
    private Image image;
}
