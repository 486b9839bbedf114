/*
 * Declares the operations of a conversation presenter. They cover building message and
 * notification fields, sending text and pictures, and drafts and location settings per
 * conversation. They also cover muting and smart notifications, group renaming and participants,
 * forwarding, and loading earlier messages.
 */
package com.jalreren.s40.chat;

import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.bubble.BaseField;
import com.jalreren.s40.bubble.MessageField;

import java.util.Vector;

public interface PresenterApi {
	
	void initializePresenter();
	String getTitle();
	boolean sendText(String text);
	void release();
	MessageField createMessageField(Message message);
	/**
	 * Notification fields are typed as BaseField rather than MessageField, so they need not be
	 * message fields.
	 */
	BaseField createNotificationField(GroupNotification notification);
	void onPictureCommand();
	boolean sendPicture(String imageUrl);
	boolean hasTypingInfo();
	Conversation getConversation();
	void setReplying(boolean active);
	String getDraft();
	void saveDraft(Conversation chat, String draft);
	void saveLocationSetting(Conversation chat, boolean flag);
	boolean isLocationEnabled(Conversation chat);
	void setMuted(boolean muted);
	void deleteConversation();
	void renameGroup(String name);	
    void addParticipants();
    void showForwardMenu(Message message);
	void openConversation(String address);
	boolean isSmartNotificationsOn();
	void toggleSmartNotifications();
	void setMode(int mode);
	void fetch(Message message);
	void openMessage(Message message, boolean flag);
	int getParticipantCount();
	boolean hasEarlierMessages(Conversation chat, Message message);
	void loadEarlierMessages();
	void onShowCompleted();
	Vector getTypingParticipants();
}
