/*
 * Tap handler for the code panel on touch devices: a tap moves focus to the screen's access code
 * editor and then calls its onShow.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.TapListener;

final class ActivationCallback implements TapListener {

    private final EnterCodeScreen screen;


    ActivationCallback(EnterCodeScreen screen) {
        this.screen = screen;
    }

    public void onTap() {
        EnterCodeScreen.getAccessCodeEditor(screen).requestFocus();
        EnterCodeScreen.getAccessCodeEditor(screen).onShow();
    }
}
