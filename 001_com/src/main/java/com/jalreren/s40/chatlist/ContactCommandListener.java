/*
 * Handles the pick on a contact command dialog. Any command closes the dialog. Any command other
 * than CANCEL also clears that contact in the presenter's notifier and schedules a presenter
 * update.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.data.Conversation;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ContactCommandListener
        implements CommandListener
{
    private final CommandScreen dialog;

    private final Conversation item;

    private final MainScreenPresenter owner;

    ContactCommandListener(MainScreenPresenter mainscreenpresenter, CommandScreen commandscreen, Conversation conversation) {
        owner = mainscreenpresenter;
        dialog = commandscreen;
        item = conversation;
    }

    public final void commandAction(Command command, Displayable displayable) {
        // Dispose runs first, so the dialog closes even when the command is CANCEL (type 3) and
        // nothing else happens.
        dialog.dispose();
        if (command.getCommandType() != 3)
        {
            // The clear and the update request run while holding the presenter's item list, so
            // code that locks the same list never sees one without the other.
            synchronized (MainScreenPresenter.getItems(owner))
            {
                MainScreenPresenter.getNotifier(owner).clearContact(item);
                MainScreenPresenter.scheduleUpdate(owner, 1);
            }

            return;
        }
    }

}
