/*
 * Runnable that updates one message field when run; the conversation passed in is unused.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.bubble.MessageField;

final class ReloadViewRunnable implements Runnable {

    private final MessageField view;

    ReloadViewRunnable(ConversationScreen conversation, MessageField field) {
        view = field;
    }

    public final void run() {
        view.update();
    }

}
