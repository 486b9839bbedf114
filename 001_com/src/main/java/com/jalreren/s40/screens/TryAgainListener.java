/*
 * Command listener on the registration error alert. When the Try Again command is chosen, it
 * disposes the alert and disables the category bar on the activation screen. The activation screen
 * is not changed in any other way.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.CommandScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class TryAgainListener implements CommandListener {

    private final EnterCodeScreen screen;
    private final Command continueCommand;
    private final CommandScreen alert;


    TryAgainListener(EnterCodeScreen screen, Command continueCommand, CommandScreen alert) {
        this.screen = screen;
        this.continueCommand = continueCommand;
        this.alert = alert;
    }

    /**
     * Command listener to try again registration procedure.
     * Closes current alert and shows the screen again.
     */
    public void commandAction(Command command, Displayable displayable) {
        // Only the Try Again command passed in by onActivationComplete matches; all other commands
        // are ignored.
        if (command.equals(continueCommand)) {
            alert.dispose();
            screen.disableCategoryBar();
        }
    }
}
