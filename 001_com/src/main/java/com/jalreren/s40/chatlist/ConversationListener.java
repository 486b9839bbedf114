/*
 * Listens to history events for the main screen presenter. Most changes, refreshes and non-null
 * message updates just ask the presenter for an update. Received records go to the presenter's
 * handleNotification. A type-1 group notification with status 1 instead shows a dialog whose
 * MessageFailureListener can open the conversation.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.ViberNotification;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.HistoryListener;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.sync.ContactGroup;
import com.jalreren.s40.sync.ContactManager;

final class ConversationListener extends HistoryListener {
	private final MainScreenPresenter owner;

	/**
	 * Private. Other classes build this through the byte-taking constructor below.
	 */
	private ConversationListener(MainScreenPresenter mainscreenpresenter) {
		owner = mainscreenpresenter;
	}

	public final void onChanged() {
		MainScreenPresenter.scheduleUpdate(owner, 1);
	}

	/**
	 * Always returns false. A non-null message only schedules an update.
	 */
	public final boolean onMessageRejected(Message message) {
		if (message != null) {
			MainScreenPresenter.scheduleUpdate(owner, 1);
		}
		return false;
	}

	public final void onMessageUpdated(Message message) {
		if (message != null) {
			MainScreenPresenter.scheduleUpdate(owner, 1);
		}
	}

	public final void onNotificationAdded(Conversation conversation,
			GroupNotification groupnotification) {
		// Notification types other than 0 and 1 are ignored.
		switch (groupnotification.getType()) {
		case 0:
			MainScreenPresenter.scheduleUpdate(owner, 1);
			break;

		case 1:
			// Status 1 builds a dialog from the group and the notification text, then clears its
			// busy state so it accepts commands. Any other status just refreshes.
			if (groupnotification.getStatus() == 1) {
				ContactGroup group = ContactManager.getInstance().getGroup(
						groupnotification.getGroupId());

				CommandScreen item = MainScreenPresenter.getView(owner)
						.createItem(group, groupnotification.getText());
				item.setCommandListener(new MessageFailureListener(this, item,
						conversation));
				item.setBusy(false);
			} else {
				MainScreenPresenter.scheduleUpdate(owner, 1);
			}
			break;

		}
	}

	/**
	 * Deleted messages trigger nothing here.
	 */
	public final void onMessageDeleted(Message message) {
	}

	public final void onRecordReceived(ViberNotification fileinfo) {
		MainScreenPresenter.handleNotification(owner, fileinfo);
	}

	public final void onMessageRead(Message message) {
		if (message != null) {
			// A non-null read message queues an EmptyTask through runSerially with empty strings
			// and the presenter.
			Viber.runSerially(new EmptyTask(this), "", "", owner);
		}
	}

	public final void onRefresh() {
		MainScreenPresenter.scheduleUpdate(owner, 1);
	}

	static MainScreenPresenter getOwner(ConversationListener mainscreendatalistener) {
		return mainscreendatalistener.owner;
	}

	/**
	 * The byte argument is ignored. This only delegates to the private constructor.
	 */
	ConversationListener(MainScreenPresenter mainscreenpresenter, byte byte0) {
		this(mainscreenpresenter);
	}
}
