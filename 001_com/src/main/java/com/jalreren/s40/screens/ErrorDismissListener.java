/*
 * Command listener for the deactivation error dialog: whichever command arrives, it disposes that
 * dialog and clears the menu's errorMessage, so a later result check starts with no error.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.CommandScreen;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ErrorDismissListener implements CommandListener {
    private final MoreScreen menu;
    private final CommandScreen screen;

    ErrorDismissListener(MoreScreen menu, CommandScreen screen) {
        this.menu = menu;
        this.screen = screen;
    }

    public void commandAction(Command command, Displayable displayable) {
        screen.dispose();
        MoreScreen.clearErrorMessage(menu, null);
    }
}
