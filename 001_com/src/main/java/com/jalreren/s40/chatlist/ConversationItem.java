package com.jalreren.s40.chatlist;

import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.DataManager;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.util.MediaContentHelper;

import javax.microedition.lcdui.Image;

/**
 * Row model for one conversation: title, photo, latest event and unread count, all filled in by
 * refresh().
 */
public final class ConversationItem {
	private Conversation contact;
	private Message contactInfo;
	private Object target;
	private String title;
	private String displayName;
	private Contact message;
	private int unreadCount;
	private Image image;

	private ConversationItem(Conversation conversation) {
		this(conversation, (byte) 0);
	}

	private ConversationItem(Conversation conversation, byte byte0) {
		unreadCount = 0;
		contact = conversation;
		// The result of getType() is thrown away.
		contact.getType();
		refresh();
	}

	/**
	 * Any exception is printed and swallowed, so a failed refresh leaves the fields as they were
	 * before the call.
	 */
	public final void refresh() {
		try {
			GroupNotification incoming = DataManager.getInstance()
					.getLatestIncoming(contact);
			GroupNotification outgoing = DataManager.getInstance()
					.getLatestOutgoing(contact);

			Message lastMessage = DataManager.getInstance().getLastMessage(
					contact);
			String number = contact.getNumber();

			message = ContactManager.getInstance().getContact(number);
			if (message != null) {
				title = message.getName();
				image = message.getPhoto();

				// With no stored photo, a photo looked up by the contact's name is tried, then one
				// by the name of the last message's sender.
				if (image == null) {
					Image photo;
					if (((photo = MediaContentHelper
							.getPhotoImage(message.getName())) == null || message
							.getName().length() <= 0)) {
						
						
						if (lastMessage != null) {
							Contact message = ContactManager.getInstance().getContact(
									lastMessage.getPhoneNumber());
							Image photo2;
							if ((message != null)
									&& ((photo2 = MediaContentHelper
											.getPhotoImage(message.getName())) != null)) {
								// The found photo is stored on both the sender and the row's
								// contact so later refreshes find it directly.
								message.setPhoto(photo2);
								message.setPhotoUrl(MediaContentHelper
										.getPhotoPath(message.getName()));

								this.message.setPhoto(photo2);
								this.message.setPhotoUrl(MediaContentHelper
										.getPhotoPath(message.getName()));
								image = photo2;
							}
						} else {
							System.out.println("have no message");
						}
					} else {
						message.setPhoto(photo);
						message.setPhotoUrl(MediaContentHelper.getPhotoPath(message
								.getName()));
						image = photo;
					}
				}
			}
			// From here on the number is the last sender's number, not the conversation's number.
			if (lastMessage != null) {
				contactInfo = lastMessage;
				number = contactInfo.getPhoneNumber();
			}

			// The newest of incoming notification, outgoing notification and last message becomes
			// the target; a tie goes to the message.
			if ((incoming != null)
					&& (incoming.getTimestamp() > contactInfo.getTimeSent())) {
				target = incoming;
			} else if ((outgoing != null)
					&& (outgoing.getTimestamp() > contactInfo.getTimeSent())) {
				target = outgoing;
			} else {
				target = contactInfo;
			}

			// The display name defaults to the raw number and is replaced by the contact name when
			// a contact is found.
			if ((number != null) && (number.length() > 0)) {
				Contact contact = ContactManager.getInstance().findContact(
						number, true);

				displayName = number;
				if (contact != null) {
					displayName = contact.getName();
				}
			}
			unreadCount = DataManager.getInstance().countMessages(
					this.contact);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	public final Conversation getConversation() {
		return contact;
	}

	public final Object getTarget() {
		return target;
	}

	public final String getTitle() {
		return title;
	}

	/**
	 * Falls back to the title when no display name was set.
	 */
	public final String getDisplayName() {
		if (displayName == null)
			return title;

		return displayName;
	}

	public final Contact getContact() {
		return message;
	}

	public final int getUnreadCount() {
		return unreadCount;
	}

	ConversationItem(Conversation conversation, char c) {
		this(conversation);
	}

	/**
	 * lastMessage is ignored; refresh() loads the last message itself.
	 */
	ConversationItem(Conversation conversation, Message lastMessage) {
		this(conversation, (byte) 0);
	}

	
}
