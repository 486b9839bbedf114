package com.jalreren.s40.bubble;

import com.b.a.textfield.ActionWidget;

import javax.microedition.lcdui.Image;

/**
 * Action widget whose preferred size is its image's size.
 */
public final class ToggleIcon extends ActionWidget
{

    public ToggleIcon(final SwitchListener listener)
    {
        this.listener = listener;
    }

    public final int prefHeight()
    {
        // Zero once press has cleared the image.
        return super.image == null ? 0 : super.image.getHeight();
    }

    public final int prefWidth()
    {
        return super.image == null ? 0 : super.image.getWidth();
    }

    /**
     * Flips the selected state each press, then clears the image and icon and tells the listener
     * the new state.
     */
    public final void press()
    {
        super.press();
        selected = !selected;
        image = null;
        super.image = image;
        listener.onStateChanged(selected);
    }

    private boolean selected;
    private Image image;
    private SwitchListener listener;
}
