/*
 * Command listener for the downloading screen that reacts only to the Back command it was built
 * with, handing the screen and conversation to DownloadingScreen.runInBackground.
 */
package com.jalreren.s40.screens;

import com.ui.listeners.ActionListener;
import com.ui.screen.ActionEvent;
import com.jalreren.s40.data.Conversation;

import javax.microedition.lcdui.Command;

final class BackCommandListener implements ActionListener {

    private final DownloadingScreen screen;
    private final Command backCommand;
    private final Conversation callback;


    BackCommandListener(DownloadingScreen screen, Command backCommand, Conversation callback) {
        this.screen = screen;
        this.backCommand = backCommand;
        this.callback = callback;
    }

    public void onAction(ActionEvent event) {
        // Matching is by identity with the Back instance created in the DownloadingScreen
        // constructor; a null command is skipped.
        if (event.getCommand() != null && event.getCommand() == this.backCommand) {
            DownloadingScreen.runInBackground(screen, callback);
        }
    }
}
