/*
 * Command listener for the photo manager's alert. Every command resets the mode to -1, and only
 * the OK command also disposes the alert and forgets it.
 */
package com.jalreren.s40.util;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import com.jalreren.s40.bubble.CommandScreen;

final class DismissCommandListener implements CommandListener {
    private final PhotoManager owner;
    private final Command okCommand;

    DismissCommandListener(PhotoManager owner, Command okCommand) {
        this.owner = owner;
        this.okCommand = okCommand;
    }

    @Override
    public final void commandAction(Command cmd, Displayable d) {
        // This runs before the OK check, so any command, OK or not, resets the mode.
        PhotoManager.resetMode(owner, -1);
        if (cmd.equals(okCommand)) {
            // The alert is disposed while the manager still holds it, and only then is the stored
            // reference cleared to null.
            PhotoManager.getAlert(owner).dispose();
            PhotoManager.clearAlert(owner, (CommandScreen) null);
        }
    }
}
