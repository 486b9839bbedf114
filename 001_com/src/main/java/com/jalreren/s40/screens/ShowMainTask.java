/*
 * UI-thread task for Back on DownloadingScreen: it creates a ConversationScreen for the
 * conversation, then refreshes the downloading screen's root and clears its commands.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.chat.ConversationScreen;
import com.jalreren.s40.util.Logger;

final class ShowMainTask implements Runnable {

    private final DownloadingScreen screen;
    private final Conversation callback;


    ShowMainTask(DownloadingScreen screen, Conversation callback) {
        this.screen = screen;
        this.callback = callback;
    }

    public void run() {
        try {
            new ConversationScreen(callback, true);
            screen.refreshRoot();
            screen.clearCommands();
        } catch (Throwable ex) {
            // Any Throwable is rethrown as a RuntimeException whose message comes from
            // Logger.describeError.
            throw new RuntimeException(Logger.describeError(ex, "DownloadingScreen", "actionPerformed()",
                    "Unhandled Excpetion occured during run ConversationScreen() in callSerially thread."));
        }
    }
}
