/*
 * Closes the main view, hides the category bar and opens a ConversationScreen for a conversation
 * built from the stored title.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.chat.ConversationScreen;
import com.jalreren.s40.data.Conversation;

final class OpenFailureTask implements Runnable {
	private final OpenFailureListener parent;

	OpenFailureTask(OpenFailureListener parent) {
		this.parent = parent;
	}

	public final void run() {
		MainScreenPresenter.getView(
				ConversationOpenTask.getOwner(OpenFailureListener
						.getParent(parent))).close();
		CategoryBarManager.hide();
		// The conversation is created from the title with 0 as the second argument, not looked up.
		new ConversationScreen(Conversation.create(
				ConversationOpenTask.getTitle(OpenFailureListener
						.getParent(parent)), 0), true);
	}
}
