package com.jalreren.s40.screens;

import com.jalreren.s40.Viber;
import com.ui.screen.MidletState;

/**
 * The suite's second MIDlet: the 001 part's own lcdui screens, from the splash screen on. It is the
 * app's MIDlet (Viber.getInstance()), whose display the screens take.
 */
public class ScreensMidlet extends Viber {

    private boolean started;

    protected void startApp() {
        // startApp runs again after every pause, so the setup below must run only once.
        if (started) {
            // Resumed after a pause: the display keeps showing the current screen.
            return;
        }
        started = true;
        // The device facts the screens ask Viber for (touch, size) come from LWUIT's display.
        com.sun.lwuit.Display.init(this);
        // The splash screen is created last, after LWUIT's display and the MIDlet are set.
        MidletState.setMidlet(this);
        new SplashScreen();
    }
}
