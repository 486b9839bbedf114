/*
 * Bridges the text edit field to the conversation screen: submitted text goes to submitText, and
 * every change refreshes the tap-to-reply state.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.bubble.TextEditField;

final class InputListener extends TextEditField {
	private final ConversationScreen presenter;
	
	InputListener(ConversationScreen presenter) {
		this.presenter = presenter;
	}
	
	public void setTextAndNotify(String text) {
		presenter.submitText(text);
	}
	
	public void notifyChanged(String text) {
		presenter.refreshTapToReply();
	}
}
