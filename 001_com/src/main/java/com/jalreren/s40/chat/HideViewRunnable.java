/*
 * Runnable that calls update on one message field; the conversation passed in is not kept.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.bubble.MessageField;

final class HideViewRunnable implements Runnable {

    private final MessageField view;

    HideViewRunnable(ConversationScreen conversation, MessageField field) {
        view = field;
    }

    public final void run() {
        view.update();
    }

}
