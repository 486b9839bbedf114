package com.jalreren.s40.chat;

import com.jalreren.s40.sync.ContactGroup;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.util.Logger;

/**
 * Thread that renames the group of the conversation.
 */
final class RenameGroupThread extends Thread {
	private final ConversationPresenter presenter;
	private final String name;
	
	RenameGroupThread(ConversationPresenter presenter, String name) {
		this.presenter = presenter;
		this.name = name;
	}
	
	/**
	 * Looks up the group by the conversation number. Once renaming succeeds, the group is handed
	 * to the conversation listener, which shows the new name. A null group fails here and is
	 * rethrown unchecked.
	 */
	public void run() {
        try {
	        ContactGroup group = ContactManager.getInstance().getGroup(presenter.getConversation().getNumber());
	        if(group.renameGroup(this.name)) {
	        	ConversationPresenter.getConversationListener(presenter).onContactChanged(group);
	        }
        } catch(Throwable t) {
            throw new RuntimeException(
                    Logger.describeError(
                            t,
                            "ConversationScreenPresenter",
                            "renameGroup - in new Thread",
                            "Unhandled Excpetion occured during rename group."));
        }
    }
}
