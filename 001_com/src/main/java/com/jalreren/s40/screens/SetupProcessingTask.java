/*
 * Runnable that shows the waiting screen with the setup screen's localized PROCESSING text.
 */
package com.jalreren.s40.screens;

final class SetupProcessingTask
implements Runnable
{
    private final SetupScreen setupScreen;

    SetupProcessingTask(SetupScreen setupScreen) {
        this.setupScreen = setupScreen;
    }

    public final void run() {
        WaitingScreen.show(SetupScreen.getResources(this.setupScreen).getString("PROCESSING"));
    }
}
