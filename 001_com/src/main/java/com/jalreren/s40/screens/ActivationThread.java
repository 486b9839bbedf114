/*
 * Background thread that submits the entered access code; submitCode reports every outcome itself
 * through onActivationComplete in its finally block.
 */
package com.jalreren.s40.screens;

final class ActivationThread extends Thread {

    private final EnterCodeScreen screen;


    ActivationThread(EnterCodeScreen screen) {
        this.screen = screen;
    }

    public void run() {
        try {
            EnterCodeScreen.submitCode(screen);
        } catch (Throwable ex) {
        }
    }
}
