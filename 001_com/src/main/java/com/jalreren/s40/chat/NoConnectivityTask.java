package com.jalreren.s40.chat;

/**
 * Task that reacts of messages that cannot be
 * sent because of the lack of connectivity.
 */
final class NoConnectivityTask implements Runnable {
	private final MessageEventListener owner;
	
	NoConnectivityTask(MessageEventListener owner) {
		this.owner = owner;
	}
	
	/**
	 * Shows the no-connectivity alert using the presenter's localized strings.
	 */
	public void run() {
        ConversationPresenter.getView(MessageEventListener.getPresenter(owner)).showAlert(ConversationPresenter.getStrings(MessageEventListener.getPresenter(owner)).getString("NO_CONNECTIVITY"), ConversationPresenter.getStrings(MessageEventListener.getPresenter(owner)).getString("NO_INTERNET_CONNECTION"));
	}
}
