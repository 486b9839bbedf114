/*
 * Collapses the conversation screen's message bubbles each time it is run, with no other work.
 */
package com.jalreren.s40.chat;

final class RefreshTask implements Runnable {

    private final ConversationScreen screen;

    RefreshTask(final ConversationScreen screen) {
        this.screen = screen;
    }

    public final void run() {
    	ConversationScreen.collapseBubbles(screen);
    }
}
