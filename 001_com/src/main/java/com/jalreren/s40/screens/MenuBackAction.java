/*
 * Tap handler for the full-touch name panel: it focuses the screen's input field and starts
 * editing, which needs the field to be a NativeTextField.
 */
package com.jalreren.s40.screens;

import com.b.a.textfield.NativeTextField;
import com.jalreren.s40.bubble.TapListener;

final class MenuBackAction implements TapListener {
    private final DetailsScreen	screen;

    MenuBackAction(DetailsScreen screen) {
        this.screen = screen;
    }

    public void onTap() {
        DetailsScreen.getInputField(screen).requestFocus();
        ((NativeTextField) DetailsScreen.getInputField(screen)).startEditing();
    }
}
