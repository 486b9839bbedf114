/*
 * Tap listener that starts country selection on the setup screen it was built with.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.TapListener;

final class SetupBackHandler
implements TapListener
{
    private final SetupScreen setupScreen;

    SetupBackHandler(SetupScreen setupScreen) {
        this.setupScreen = setupScreen;
    }

    public final void onTap() {
        SetupScreen.startCountrySelection(this.setupScreen);
    }
}
