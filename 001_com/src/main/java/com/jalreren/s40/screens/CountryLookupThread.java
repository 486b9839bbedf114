/*
 * Runs SetupScreen.loadCurrentCountry on its own thread; any Throwable is wrapped in a
 * RuntimeException with a message built by Logger.describeError and thrown, ending the thread.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.util.Logger;

final class CountryLookupThread
extends Thread
{
    private final SetupScreen setupScreen;

    CountryLookupThread(SetupScreen setupScreen) {
        this.setupScreen = setupScreen;
    }

    public final void run() {
        try {
            SetupScreen.loadCurrentCountry(this.setupScreen);
            return;
        }
        catch (Throwable e) {
            throw new RuntimeException(Logger.describeError(e, "SetupScreen", "init()", "Unhandled Excpetion occured during run getCurrentCountry() in separate thread."));
        }
    }
}
