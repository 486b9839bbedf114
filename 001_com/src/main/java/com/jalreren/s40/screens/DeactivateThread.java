/*
 * Runs MoreScreen.sendDeactivateAccount on a thread of its own, so the deactivation network call
 * does not block the screen that started it.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.util.Logger;

final class DeactivateThread extends Thread {
    private final MoreScreen menu;

    DeactivateThread(MoreScreen menu) {
        this.menu = menu;
    }

    public void run() {
        try {
            MoreScreen.sendDeactivateAccount(menu);
        } catch (Throwable e) {
            // Any Throwable ends this thread as a RuntimeException carrying the
            // Logger.describeError text.
            throw new RuntimeException(Logger.describeError(e, "MoreScreen", "commandAction()",
                    "Unhandled Excpetion occured during run sendDeactivateAccount() in separate thread."));
        }
    }
}
