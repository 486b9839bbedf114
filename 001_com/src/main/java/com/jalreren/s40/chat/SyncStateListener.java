/*
 * Refreshes the presenter's contact info when a contact changes or a contact sync starts, unless
 * the presenter is already closed.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactListenerAdapter;

/**
 * Listener of contact sync events.
 */
final class SyncStateListener extends ContactListenerAdapter {
    	private final ConversationPresenter presenter;
    	
    	SyncStateListener(ConversationPresenter presenter) {
    		this.presenter = presenter;
    	}
    	
        public void onContactChanged(Contact contact) {
            // In both handlers the lock covers only the closed check; refreshContactInfo runs
            // after the lock is released.
            synchronized (ConversationPresenter.getLock(presenter)) {
                if (ConversationPresenter.isClosedFor(presenter)) {
                    return;
                }
            }
            ConversationPresenter.refreshContactInfo(presenter);
        }
        
        public void onSyncStarted() {
            synchronized (ConversationPresenter.getLock(presenter)) {
                if (ConversationPresenter.isClosedFor(presenter)) {
                    return;
                }
            }
            ConversationPresenter.refreshContactInfo(presenter);
        }
}
