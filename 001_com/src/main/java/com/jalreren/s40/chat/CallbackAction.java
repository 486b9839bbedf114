package com.jalreren.s40.chat;

import com.jalreren.s40.bubble.MessageField;

/**
 * Action that hands the message field over
 * to the presenter for sending.
 */
final class CallbackAction implements Action {
	private final ConversationPresenter presenter;
	private final MessageField item;
			
	CallbackAction(ConversationPresenter presenter, MessageField item) {
		this.presenter = presenter;
		this.item = item;
	}
	
	/**
	 * Hands the stored field to the presenter for sending once connected.
	 */
	public void execute() {
		ConversationPresenter.sendWhenConnectedFor(presenter, item);
	}
}
