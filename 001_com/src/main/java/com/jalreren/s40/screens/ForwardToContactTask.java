/*
 * Closes the location screen, which returns the display to its previous screen, then opens
 * ContactScreen with argument 7 and the screen's message to forward it to a contact.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.contact.picker.ContactScreen;

final class ForwardToContactTask implements Runnable {

    private final ForwardMenuListener parent;

    ForwardToContactTask(ForwardMenuListener forwardmenulistener)
    {
        parent = forwardmenulistener;
    }

	public final void run() {
        ForwardMenuListener.getOwner(parent).close();
        new ContactScreen(7, null, LocationScreen.getMessage(ForwardMenuListener.getOwner(parent)), true);
    }
}
