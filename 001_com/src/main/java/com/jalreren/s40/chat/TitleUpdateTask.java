/*
 * Sets the conversation view's title to the stored name when run; the name is fixed when the task
 * is created.
 */
package com.jalreren.s40.chat;

/**
 * Task that updates the screen title.
 */
final class TitleUpdateTask implements Runnable {
	private final ConversationPresenter presenter;
	private final String name;
	
	TitleUpdateTask(ConversationPresenter presenter, String name) {
		this.presenter = presenter;
		this.name = name;
	}
	
	public void run() {
		ConversationPresenter.getView(presenter).setConversationTitle(name);		
	}
}
