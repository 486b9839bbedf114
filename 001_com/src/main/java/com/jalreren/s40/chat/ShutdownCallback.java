package com.jalreren.s40.chat;

import com.ui.screen.ActionEvent;
import com.ui.listeners.ActionListener;

final class ShutdownCallback implements ActionListener {
	private final ConversationScreen presenter;
	
	ShutdownCallback(ConversationScreen presenter) {
		this.presenter = presenter;
	}
	
	/**
	 * Loads the messages before the oldest one shown, on any action.
	 */
	public void onAction(ActionEvent aEvent) {
		ConversationScreen.requestEarlierMessages(presenter);
	}
}
