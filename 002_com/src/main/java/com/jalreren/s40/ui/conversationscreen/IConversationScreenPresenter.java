/*
 * The contract between the conversation screen and its presenter, seen from the presenter side.
 * The screen calls it to send text or pictures, read and save the draft and location state, and
 * run menu jobs such as renaming or deleting. The presenter also builds the widgets the screen
 * shows, through createMessageField and createGroupNotification.
 */
package com.jalreren.s40.ui.conversationscreen;

import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.ui.components.MessageField;
import com.jalreren.s40.ui.components.MessageFieldBase;

/**
 * What the conversation screen asks of its presenter: sending, the conversation's state and the
 * jobs of its menu.
 */
public interface IConversationScreenPresenter {

	void initializePresenter();

	Conversation getCurConversation();

	String getTitleTextForConversationScreen();

	String getShortContactName();

	/**
	 * Messages and group notifications come back as different types: MessageField here, and only
	 * the base type MessageFieldBase for notifications.
	 */
	MessageField createMessageField(Message message);

	MessageFieldBase createGroupNotification(GroupNotification notif);

	boolean sendTextMessage(String text);

	boolean sendPictureMessage(String path);

	void createPictureMessage();

	void sendMessageTo(String phoneNumber);

	void forwardViaViber(Message message);

	void sendIsTyping(boolean isTyping);

	boolean isUserTyping();

	boolean isSmartNotificationOn();

	void changeSmartNotificationOn();

	void setMutingForConversation(boolean isMuted);

	/**
	 * Takes no conversation, while the matching save method names one explicitly, so reading and
	 * saving a draft are not symmetric.
	 */
	String getDraftMessageForConversation();

	void saveDraftMessageForConversation(Conversation conversation, String text);

	boolean getLocationStateForConversation(Conversation conversation);

	void saveLocationStateForConversation(Conversation conversation, boolean state);

	void renameGroup(String newName);

	void addParticipants();

	void deleteConversation();

	void release();
}
