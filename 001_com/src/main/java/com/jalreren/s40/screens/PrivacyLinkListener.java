/*
 * Focus listener on the touch welcome screen's policy field. Gaining focus asks the MIDlet
 * platform to open the policy link, then clears the screen's focused item.
 */
package com.jalreren.s40.screens;

import com.ui.listeners.InputListener;
import com.b.a.textfield.Component;
import com.jalreren.s40.Viber;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

final class PrivacyLinkListener implements InputListener {

    private final WelcomeScreen screen;

    PrivacyLinkListener(WelcomeScreen screen) {
        this.screen = screen;
    }

    public void onItemFocused(Component link) {
        try {
            ((MIDlet)Viber.getInstance()).platformRequest(WelcomeScreen.getPolicyLink(screen));
            screen.setFocusedItem(null);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void onItemUnfocused(Component widget) {
    }

}
