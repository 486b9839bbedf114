package com.jalreren.s40.screens;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Listener bound to one command that closes the setup screen's dialog.
 */
final class SetupCommandListener
implements CommandListener
{
    private final SetupScreen setupScreen;
    private final Command command;

    SetupCommandListener(SetupScreen setupScreen, Command command) {
        this.setupScreen = setupScreen;
        this.command = command;
    }

    /**
     * Only the command given at construction closes the dialog; every other command is ignored
     * here.
     */
    public final void commandAction(Command cmd, Displayable d) {
        if (cmd.equals((Object)this.command)) {
            SetupScreen.getDialog(this.setupScreen).dispose();
        }
    }
}
