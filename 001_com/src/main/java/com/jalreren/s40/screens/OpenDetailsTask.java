/*
 * Runnable, posted after a successful activation, that creates a new DetailsScreen.
 */
package com.jalreren.s40.screens;

final class OpenDetailsTask implements Runnable {

    OpenDetailsTask(EnterCodeScreen screen) {
    }

    public void run() {
        new DetailsScreen();
    }
}
