package com.jalreren.s40.chat;

import com.ui.listeners.ActionListener;
import com.ui.screen.ActionEvent;

/**
 * Fits the message bubbles once the conversation screen has been shown.
 */
final class ConversationListenerAdapter implements ActionListener {

    private final ConversationScreen screen;

    ConversationListenerAdapter(final ConversationScreen screen) {
        this.screen = screen;
    }

    /**
     * The event itself is not looked at; any action fits the bubbles.
     */
    public final void onAction(final ActionEvent event) {
        ConversationScreen.collapseBubbles(screen);
    }
}
