/*
 * Handles the save prompt: an OK-type command shows the contact's numbers in the picker, sets the
 * picker's ignore-show-notify flag and hides the category bar.
 */
package com.jalreren.s40.contact.picker;

import com.ui.screen.ActionEvent;
import com.ui.listeners.ActionListener;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.bubble.CommandScreen;

import javax.microedition.lcdui.Command;

final class SaveCommandListener implements ActionListener {

    private final ContactScreen picker;
    private final CommandScreen callback;
    private final Contact contact;

    SaveCommandListener(ContactScreen picker, Contact contact, CommandScreen callback) {
        this.picker = picker;
        this.contact = contact;
        this.callback = callback;
    }

    public final void onAction(ActionEvent e) {
        Command command = e.getCommand();
        // Type 4 is Command.OK, the same type that NameInputForm gives its save command.
        if (command != null && command.getCommandType() == 4) {
            ContactScreen.showNumbersStatic(picker, contact);
            ContactScreen.setIgnoreShowNotify(picker, true);
            CategoryBarManager.hide();
        }
        // The prompt closes afterwards for any command, or for none.
        callback.dispose();
    }
}
