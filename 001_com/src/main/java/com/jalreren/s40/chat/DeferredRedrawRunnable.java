/*
 * Runnable that refreshes the conversation's message list and then collapses its bubbles, in that
 * order.
 */
package com.jalreren.s40.chat;

final class DeferredRedrawRunnable implements Runnable {

    private final ConversationScreen editor;

    DeferredRedrawRunnable(ConversationScreen conversation) {
        editor = conversation;
    }

    public final void run() {
        editor.refreshMessageList();
        ConversationScreen.collapseBubbles(editor);
    }

}
