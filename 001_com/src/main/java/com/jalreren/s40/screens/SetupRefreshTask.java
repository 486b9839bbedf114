/*
 * Runnable that opens the setup screen's address book dialog when run.
 */
package com.jalreren.s40.screens;

final class SetupRefreshTask
implements Runnable
{
    private final SetupScreen setupScreen;

    SetupRefreshTask(SetupScreen setupScreen) {
        this.setupScreen = setupScreen;
    }

    public final void run() {
        SetupScreen.openAddressBookDialog(this.setupScreen);
    }
}
