/*
 * Runnable wrapper that only calls collapseBubbles on the owning conversation screen when run.
 */
package com.jalreren.s40.chat;

final class FlushRunnable implements Runnable {

    private final ConversationScreen editor;

    FlushRunnable(ConversationScreen conversation) {
        editor = conversation;
    }

    public final void run() {
        ConversationScreen.collapseBubbles(editor);
    }

}
