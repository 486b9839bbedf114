/*
 * Rebuilds the conversation screen's title container each time it is run.
 */
package com.jalreren.s40.chat;

final class RedrawTask implements Runnable {

    private final ConversationScreen screen;

    RedrawTask(final ConversationScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        screen.createNewTitleContainer();
    }
}
