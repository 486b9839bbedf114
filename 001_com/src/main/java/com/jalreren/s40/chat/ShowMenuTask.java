/*
 * Shows the invite dialog that the view builds for the given title and attaches a
 * MenuCommandListener, which reaches the presenter through getPresenter. It then clears the
 * dialog's busy state.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.bubble.CommandScreen;

/**
 * Task that displays a command screen
 * with the given title.
 */
final class ShowMenuTask implements Runnable {
	private final ConversationPresenter presenter;
	private final String title;
	
	ShowMenuTask(ConversationPresenter presenter, String title) {
		this.presenter = presenter;
		this.title = title;
	}
	
	public void run() {
		CommandScreen menu= ConversationPresenter.getView(presenter).createInviteDialog(title);
    	menu.setCommandListener(new MenuCommandListener(this, menu));
    	menu.setBusy(false);
	}
	
	static ConversationPresenter getPresenter(ShowMenuTask task) {
		return task.presenter;
	}
}
