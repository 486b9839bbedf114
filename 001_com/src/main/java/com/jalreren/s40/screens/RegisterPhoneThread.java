/*
 * Runs SetupScreen.registerPhoneNumber on its own thread; any Throwable is wrapped in a
 * RuntimeException with a message built by Logger.describeError and thrown, ending the thread.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.util.Logger;

final class RegisterPhoneThread
extends Thread
{
    private final SetupScreen setupScreen;

    RegisterPhoneThread(SetupScreen setupScreen) {
        this.setupScreen = setupScreen;
    }

    public final void run() {
        try {
            SetupScreen.registerPhoneNumber(this.setupScreen);
            return;
        }
        catch (Throwable e) {
            throw new RuntimeException(Logger.describeError(e, "SetupScreen", "commandAction()", "Unhandled Excpetion occured during run registerPhoneNumber() in callSerially thread."));
        }
    }
}
