/*
 * Handles a choice in the message popup menu. The menu is hidden; if the chosen label matches the
 * contact or group name, the matching task is run serially with the presenter. The static
 * accessors let those tasks reach the presenter and the message.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.Viber;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.bubble.ItemSelectListener;
import com.jalreren.s40.bubble.PopupMenu;

/**
 * Implementation of ItemSelectListener interface
 * that responds when user choices some item in
 * popup menu.
 */
final class ItemActionCallback implements ItemSelectListener {
	private final ConversationPresenter presenter;
	private final PopupMenu view;
	private final Message message;
	private final String contactName;
	private final String groupName;
	
	ItemActionCallback(ConversationPresenter presenter, PopupMenu view, String contactName, Message message, String groupName) { 
		this.presenter = presenter;
		this.view = view;
		this.contactName = contactName;
		this.message = message;
		this.groupName = groupName;
	}
				
	public void onItemSelected(String item) {
		view.hide();
		// The contact name is checked first, so if both names are equal the contact task wins;
		// labels that match neither are ignored.
		if (item.equals(contactName)) {
			Viber.runSerially(new ContactActionTask(this), "actionOnItemPerformed", "Unhandled Excpetion occured during action on contact.", presenter);
	    } else if (item.equals(groupName)) {
	    	Viber.runSerially(new GroupActionTask(this), "actionOnItemPerformed", "Unhandled Excpetion occured during action on group.", presenter);
		}
	}
	
	static ConversationPresenter getPresenter(ItemActionCallback callback) {
		return callback.presenter;
	}
	
	static Message getMessage(ItemActionCallback callback) {
		return callback.message;
	}
}
