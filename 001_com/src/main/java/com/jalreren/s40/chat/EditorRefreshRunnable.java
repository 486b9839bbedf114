/*
 * Runnable wrapper that calls refreshTapToReply on the owning conversation screen when run.
 */
package com.jalreren.s40.chat;

final class EditorRefreshRunnable implements Runnable {

    private final ConversationScreen editor;

    EditorRefreshRunnable(ConversationScreen conversation) {
        editor = conversation;
    }

    public final void run() {
        editor.refreshTapToReply();
    }

}
