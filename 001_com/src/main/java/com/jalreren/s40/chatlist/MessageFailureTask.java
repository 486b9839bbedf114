/*
 * Runs after the group dialog is confirmed. It closes the main view, hides the category bar, then
 * opens a ConversationScreen for the stored conversation with true.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.chat.ConversationScreen;

final class MessageFailureTask implements Runnable {
	private final MessageFailureListener parent;

	MessageFailureTask(MessageFailureListener parent) {
		this.parent = parent;
	}

	public final void run() {
		MainScreenPresenter.getView(
				ConversationListener.getOwner(MessageFailureListener
						.getParent(parent))).close();
		CategoryBarManager.hide();

		// The new screen is not stored; constructing it is the whole step.
		new ConversationScreen(MessageFailureListener.getItem(parent), true);
	}
}
