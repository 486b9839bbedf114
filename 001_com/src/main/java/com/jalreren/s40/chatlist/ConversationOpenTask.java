/*
 * Finds the view's dialog item for a conversation name, attaches an OpenFailureListener and clears
 * its busy state. The stored title is read later by OpenFailureTask, through the static accessor,
 * to build a conversation.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.bubble.CommandScreen;

final class ConversationOpenTask implements Runnable {
	private final String title;
	private final MainScreenPresenter owner;
	private final String conversationName;

	ConversationOpenTask(MainScreenPresenter owner, String conversationName,
			String title) {
		this.owner = owner;
		this.conversationName = conversationName;
		this.title = title;
	}

	public final void run() {
		CommandScreen item = MainScreenPresenter.getView(owner).findItem(
				conversationName);
		item.setCommandListener(new OpenFailureListener(this, item));
		item.setBusy(false);
	}

	static MainScreenPresenter getOwner(ConversationOpenTask task) {
		return task.owner;
	}

	/**
	 * Static accessor for the title, used by OpenFailureTask.
	 */
	static String getTitle(ConversationOpenTask task) {
		return task.title;
	}

}
