/*
 * Runnable that opens the setup screen's address book dialog, the same action as SetupRefreshTask.
 */
package com.jalreren.s40.screens;

final class SetupReloadTask
implements Runnable
{
    private final SetupScreen setupScreen;

    SetupReloadTask(SetupScreen setupScreen) {
        this.setupScreen = setupScreen;
    }

    public final void run() {
        SetupScreen.openAddressBookDialog(this.setupScreen);
    }
}
