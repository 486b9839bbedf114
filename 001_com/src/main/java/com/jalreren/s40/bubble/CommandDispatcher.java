package com.jalreren.s40.bubble;

import com.ui.listeners.ActionListener;
import com.ui.screen.ActionEvent;
import com.ui.screen.ScreenManager;
import com.jalreren.s40.Viber;

import java.util.Enumeration;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;

/**
 * Maps a chosen command of the dialog back to the Command whose entry in the owner's command map
 * holds it.
 */
final class CommandDispatcher implements ActionListener {
    private final CommandListener listener;
    private final CommandScreen owner;

    CommandDispatcher(CommandScreen screen, CommandListener listener) {
        this.owner = screen;
        this.listener = listener;
    }

    public final void onAction(ActionEvent event) {
        // Events with no command (widget presses) cannot match any map value, so they are dropped here.
        if (event.getCommand() == null) {
            return;
        }
        Command command = null;
        // Linear scan over the map; the first key whose value equals the widget wins, so duplicate
        // widgets resolve to whichever key enumerates first.
        Enumeration keys = CommandScreen.getCommandMap(this.owner).keys();
        while (keys.hasMoreElements()) {
            Object keyObj = keys.nextElement();
            if (CommandScreen.getCommandMap(this.owner).get(keyObj).equals(event.getCommand())) {
                command = (Command) keyObj;
                break;
            }
        }
        // An unmatched widget reaches no listener.
        if (command != null) {
            this.listener.commandAction(command, ScreenManager.getDisplay(Viber.getInstance()).getCurrent());
        }
    }
}
