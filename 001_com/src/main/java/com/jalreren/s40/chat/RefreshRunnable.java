/*
 * Runnable that scrolls the message list to its end, then refreshes it and collapses bubbles, in
 * that order.
 */
package com.jalreren.s40.chat;

final class RefreshRunnable implements Runnable {

    private final ConversationScreen editor;

    RefreshRunnable(ConversationScreen editor) {
        this.editor = editor;
    }

    public final void run() {
        ((ScrollDownList) editor.messageList).scrollToEnd();
        editor.refreshMessageList();
        ConversationScreen.collapseBubbles(editor);
    }

}
