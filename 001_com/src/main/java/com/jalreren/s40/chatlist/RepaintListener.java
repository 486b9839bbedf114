/*
 * Contact listener for the main screen. A changed contact refreshes its matching item, disposes
 * the view and always repaints it. A sync start refreshes every item, then disposes the view once.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactListenerAdapter;

import javax.microedition.lcdui.Canvas;

final class RepaintListener extends ContactListenerAdapter {
	private final MainScreenPresenter owner;

	private RepaintListener(MainScreenPresenter mainscreenpresenter) {
		owner = mainscreenpresenter;
	}

	public final void onContactChanged(Contact contact) {
		ConversationItem conversation_item = MainScreenPresenter
				.findItemByContact(owner, contact);
		if (conversation_item != null) {
			conversation_item.refresh();
			MainScreenPresenter.getView(owner).dispose();
		}
		((Canvas) MainScreenPresenter.getView(owner)).repaint();
	}

	public final void onSyncStarted() {
		// With no item list, nothing is refreshed and the view is not disposed.
		if (MainScreenPresenter.getItems(owner) == null) {
			return;
		}
		int i = MainScreenPresenter.getItems(owner).size();
		for (int j = 0; j < i; j++) {
			ConversationItem conversation_item = (ConversationItem) MainScreenPresenter
					.getItems(owner).elementAt(j);
			conversation_item.refresh();
		}

		MainScreenPresenter.getView(owner).dispose();
	}

	/**
	 * The byte argument is ignored; it only delegates.
	 */
	RepaintListener(MainScreenPresenter mainscreenpresenter, byte byte0) {
		this(mainscreenpresenter);
	}
}
