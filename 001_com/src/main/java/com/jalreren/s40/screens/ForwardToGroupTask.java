/*
 * Closes the location screen, which returns the display to its previous screen, then opens
 * ContactScreen with argument 8 and the screen's message to forward it to a group.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.contact.picker.ContactScreen;

final class ForwardToGroupTask implements Runnable {

    private final ForwardMenuListener parent;

    ForwardToGroupTask(ForwardMenuListener forwardmenulistener)
    {
        parent = forwardmenulistener;
    }

	public final void run() {
        ForwardMenuListener.getOwner(parent).close();
        new ContactScreen(8, null, LocationScreen.getMessage(ForwardMenuListener.getOwner(parent)), true);
    }
}
