/*
 * Handles a choice from a contact's option list: the priority of the command that fired is used as
 * an index into the shared items vector, and that entry's text is reported with the contact to the
 * picker's selector.
 */
package com.jalreren.s40.contact.picker;

import com.ui.screen.ActionEvent;
import com.ui.listeners.ActionListener;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.bubble.CommandScreen;

import java.util.Vector;

import javax.microedition.lcdui.Command;

final class ItemCommandListener implements ActionListener {

    private final ContactScreen picker;
    private final Vector items;
    private final Contact contact;
    private final CommandScreen callback;

    ItemCommandListener(ContactScreen picker, Contact contact, Vector items, CommandScreen callback) {
        this.picker = picker;
        this.contact = contact;
        this.items = items;
        this.callback = callback;
    }

    public final void onAction(ActionEvent e) {
        Command command = e.getCommand();
        if (command != null) {
            picker.selector.onContactSelected(contact, items.elementAt(command.getPriority()).toString());
        }
        // This runs even when the event carries no command, so the option screen always closes.
        callback.dispose();
    }
}
