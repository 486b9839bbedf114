/*
 * Follows the same flow as the contact task but passes code 8. The conversation view is closed and
 * a ContactScreen opens for the conversation and the callback's message.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.contact.picker.ContactScreen;

/**
 * Task that performs operations on group associated with the message.
 */
final class GroupActionTask implements Runnable {
	private final ItemActionCallback owner;
	
	GroupActionTask(ItemActionCallback owner) {
		this.owner = owner;		
	}
	
	public void run() {
		 ConversationPresenter presenter = ItemActionCallback.getPresenter(owner);
    	 ConversationPresenter.getView(presenter).close();
	     new ContactScreen(8, ConversationPresenter.getConversationFor(presenter), ItemActionCallback.getMessage(owner), false);
	}
}
