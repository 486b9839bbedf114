/*
 * Closes the picker once the conversation screen opened by openConversationWith fires its first
 * action event. The listener removes itself first, so later events from that screen do nothing
 * more.
 */
package com.jalreren.s40.contact.picker;

import com.ui.screen.ActionEvent;
import com.ui.listeners.ActionListener;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.chat.ConversationScreen;

final class ConversationReadyListener implements ActionListener {

    private final ContactScreenPresenter presenter;
    private final ConversationScreen screen;

    ConversationReadyListener(ContactScreenPresenter presenter, ConversationScreen screen) {
        this.presenter = presenter;
        this.screen = screen;
    }

    public final void onAction(ActionEvent event) {
        ((ScreenCanvas) screen).removeActionListener(this);
        ContactScreenPresenter.getView(presenter).close();
    }
}
