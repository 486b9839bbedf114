/*
 * Tap listener that scrolls the setup screen's phone field to its end and then calls onShow on it.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.TapListener;

final class SetupRetryHandler
implements TapListener
{
    private final SetupScreen setupScreen;

    SetupRetryHandler(SetupScreen setupScreen) {
        this.setupScreen = setupScreen;
    }

    public final void onTap() {
        SetupScreen.getPhoneField(this.setupScreen).scrollToBottom();
        SetupScreen.getPhoneField(this.setupScreen).onShow();
    }
}
