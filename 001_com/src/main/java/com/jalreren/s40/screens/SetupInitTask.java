/*
 * Runnable that calls SetupScreen.initialize for the given screen when run.
 */
package com.jalreren.s40.screens;

final class SetupInitTask
implements Runnable
{
    private final SetupScreen setupScreen;

    SetupInitTask(SetupScreen setupScreen) {
        this.setupScreen = setupScreen;
    }

    public final void run() {
        SetupScreen.initialize(this.setupScreen);
    }
}
