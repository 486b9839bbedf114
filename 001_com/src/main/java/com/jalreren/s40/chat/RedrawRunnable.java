/*
 * Runnable that collapses the bubbles of the owning conversation screen, with no other work.
 */
package com.jalreren.s40.chat;

final class RedrawRunnable implements Runnable {

    private final ConversationScreen editor;

    RedrawRunnable(ConversationScreen conversation) {
        editor = conversation;
    }

    public final void run() {
        ConversationScreen.collapseBubbles(editor);
    }

}
