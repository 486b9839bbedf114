package com.jalreren.s40.chat;

import com.ui.screen.ActionEvent;
import com.ui.listeners.ActionListener;

/**
 * On any action event, loads the messages before the oldest one shown.
 */
final class EventForwarder implements ActionListener {

    private final ConversationScreen screen;

    EventForwarder(final ConversationScreen owner) {
        this.screen = owner;
    }

    public final void onAction(final ActionEvent event) {
    	ConversationScreen.requestEarlierMessages(screen);
    }
}
