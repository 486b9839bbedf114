/*
 * Reacts to a choice in the forward popup. It hides the menu, matches the chosen text against the
 * contact and group labels, and queues the matching forward task through Viber.runSerially with
 * the location screen as owner. A name that matches neither label only closes the menu.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.ItemSelectListener;
import com.jalreren.s40.bubble.PopupMenu;

final class ForwardMenuListener implements ItemSelectListener {

    private final LocationScreen owner;
   	private final PopupMenu menu;
   	private final String contactLabel;
	private final String groupLabel;

    ForwardMenuListener(LocationScreen locationscreen, PopupMenu menu, String selItem, String forwardTask)
    {
        owner = locationscreen;
       	this.menu = menu;
        contactLabel = selItem;
        groupLabel = forwardTask;
    }

    public final void onItemSelected(String name) {
        menu.hide();
        if(name.equals(contactLabel)) {
            Viber.runSerially(new ForwardToContactTask(this), "actionOnItemPerformed", "Unhandled Excpetion occured during action on contact.", owner);
        }
        else
        if(name.equals(groupLabel)) {
        	Viber.runSerially(new ForwardToGroupTask(this), "actionOnItemPerformed", "Unhandled Excpetion occured during action on group.", owner);
        }
    }

    /**
     * Static accessor that lets the forward tasks reach the location screen.
     */
    static LocationScreen getOwner(ForwardMenuListener forwardmenulistener)
    {
        return forwardmenulistener.owner;
    }
}
