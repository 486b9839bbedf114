package com.jalreren.s40.chat;

import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.DataManager;
import com.jalreren.s40.util.BackgroundTask;

/**
 * Background task that hands the conversation
 * over to the data manager.
 */
final class ChatRemovalTask extends BackgroundTask {
	private final Conversation chat;
	
	ChatRemovalTask(ConversationPresenter presenter, String threadName, String errorMessage, Object lock, Conversation chat) {
		super(threadName, errorMessage, lock);
		this.chat = chat;
	}
	
	/**
	 * Only notifies the data manager's listeners with the conversation. The presenter passed to
	 * the constructor is not kept.
	 */
	public void run() {
		DataManager.getInstance().notifyListeners(chat);
	}
}
