/*
 * Last deactivation step: clears the session, closes the MoreScreen, then creates a WelcomeScreen,
 * with the session cleared before the menu's close() runs.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.util.AppContext;

final class DeactivationFinisher implements Runnable {
    private final DeactivationCallback callback;

    DeactivationFinisher(DeactivationCallback callback) {
        this.callback = callback;
    }

    public void run() {
        AppContext.getInstance().clearSession();
        DeactivationCallback.getMenu(callback).close();
        new WelcomeScreen();
    }
}
