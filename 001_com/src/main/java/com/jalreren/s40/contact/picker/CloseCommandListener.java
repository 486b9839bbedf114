/*
 * Closes a CommandScreen when its own Close command fires. Each listener is bound to one command
 * and one screen, and any other command on that screen is ignored.
 */
package com.jalreren.s40.contact.picker;

import com.ui.screen.ActionEvent;
import com.ui.listeners.ActionListener;
import com.jalreren.s40.bubble.CommandScreen;

import javax.microedition.lcdui.Command;

final class CloseCommandListener implements ActionListener {
    
    private final Command command;
    private final CommandScreen screen;

    CloseCommandListener(ContactScreenPresenter presenter, Command command, CommandScreen screen) {
        this.command = command;
        this.screen = screen;
    }

    public final void onAction(ActionEvent evt) {
        if (evt.getCommand() == command) {
            screen.dispose();
        }
    }
}
