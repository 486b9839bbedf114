/*
 * Closes a command screen when any of its commands fires: commandAction disposes the stored
 * CommandScreen, whatever command or displayable triggered it.
 */
package com.jalreren.s40.contact.picker;

import com.jalreren.s40.bubble.CommandScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class CancelListener implements CommandListener {

    private final CommandScreen callback;

    CancelListener(ContactScreen picker, CommandScreen callback) {
        this.callback = callback;
    }

    public final void commandAction(Command c, Displayable d) {
        callback.dispose();
    }
}
