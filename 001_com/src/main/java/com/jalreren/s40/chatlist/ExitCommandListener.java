package com.jalreren.s40.chatlist;

import com.ui.screen.ScreenManager;
import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.util.Logger;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ExitCommandListener implements CommandListener {

    private final CommandScreen screen;

    private final Command exitCommand;

    private final MainScreenView mainScreen;

    /**
     * Create an commandAction listener for the menu buttons.
     * 
     * @param listener the owning screen
     * @param exitB3 the menu screen that is dismissed on any command
     * @param message the exit command
     */
    ExitCommandListener(MainScreenView listener, CommandScreen exitB3, Command message) {
        mainScreen = listener;
        screen = exitB3;
        exitCommand = message;
    }

    /**
     * The menu is dismissed for every command, and only exit is acted on.
     */
    public final void commandAction(Command cmd, Displayable dsp) {
        screen.dispose();

        if (cmd.equals(exitCommand)) {
            // Any failure while closing is logged and rethrown unchecked, so the exit never fails
            // silently.
            try {
                mainScreen.close();
                CategoryBarManager.hide();
                ScreenManager.getInstance().exitApp();
            } catch (Throwable t) {
                throw new RuntimeException(Logger.describeError(t, "MainScreen", "exit", "Unhandled Exception"));
            }
        }
    }

}
