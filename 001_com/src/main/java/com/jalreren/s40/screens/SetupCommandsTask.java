/*
 * Runnable that updates the setup screen's commands and then empties its phone field. With
 * enableSearch set, it adds the change-server command to the existing ones. Otherwise it replaces
 * all commands with exactly Exit and Continue.
 */
package com.jalreren.s40.screens;

import javax.microedition.lcdui.Command;

final class SetupCommandsTask
implements Runnable
{
    private final SetupScreen setupScreen;
    private final boolean enableSearch;

    SetupCommandsTask(SetupScreen setupScreen, boolean enableSearch) {
        this.setupScreen = setupScreen;
        this.enableSearch = enableSearch;
    }

    public final void run() {
        if (this.enableSearch) {
            this.setupScreen.addCommand(SetupScreen.getChangeServerCommand(this.setupScreen));
        } else {
            Command[] cmds = new Command[]{SetupScreen.getExitCommand(this.setupScreen), SetupScreen.getContinueCommand(this.setupScreen)};
            this.setupScreen.setCommands(cmds);
        }
        // The phone field is cleared in both branches.
        SetupScreen.getPhoneField(this.setupScreen).setText("");
    }
}
