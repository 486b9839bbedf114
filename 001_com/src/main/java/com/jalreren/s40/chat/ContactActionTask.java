/*
 * Closes the conversation view, then opens a ContactScreen with code 7 for the presenter's
 * conversation and the message held by the popup callback that created this task.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.contact.picker.ContactScreen;

/**
 * Task that performs operations on contact associated with the message.
 */
final class ContactActionTask implements Runnable {
	private final ItemActionCallback owner;
	
	ContactActionTask(ItemActionCallback owner) {
		this.owner = owner;
	}
	
	public void run() {
		 ConversationPresenter presenter = ItemActionCallback.getPresenter(owner);
    	 ConversationPresenter.getView(presenter).close(); 
	     new ContactScreen(7, ConversationPresenter.getConversationFor(presenter), ItemActionCallback.getMessage(owner), false);
	}
}
