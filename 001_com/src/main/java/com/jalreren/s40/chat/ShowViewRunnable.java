/*
 * Runnable that calls update on the given message field; the conversation argument is ignored.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.bubble.MessageField;

final class ShowViewRunnable implements Runnable {

    private final MessageField view;

    ShowViewRunnable(ConversationScreen conversation, MessageField field) {
        view = field;
    }

    public final void run() {
        view.update();
    }

}
