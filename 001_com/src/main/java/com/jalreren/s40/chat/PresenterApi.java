package com.jalreren.s40.chat;

import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.bubble.BaseField;
import com.jalreren.s40.bubble.MessageField;

import java.util.Vector;

/**
 * Operations of the conversation presenter used by the screen, tasks and listeners.
 */
public interface PresenterApi {
	
	void initializePresenter();
	String getDisplayName();
	boolean isRegistered(String number);
	void release();
	MessageField createMessageView(Message message);
	BaseField createItemView(GroupNotification notification);
	void clearState();
	boolean sendPicture(String imageUrl);
	boolean hasParticipants();
	Conversation getConversation();
	void updatePresence(boolean active);
	String getConversationId();
	void setConversationName(Conversation chat, String name);
	void setConversationFlag(Conversation chat, boolean flag);
	boolean isValidConversation(Conversation chat);
	void setMuted(boolean muted);
	void deleteConversation();
	void renameGroup(String name);	
    void openForwardScreen();
    void showForwardMenu(Message message);
	void createConversation(String address);
	boolean isMuted();
	void toggleMute();
	void setMode(int mode);
	void sendInBackground(Message message);
	void openMessage(Message message, boolean flag);
	int getParticipantCount();
	boolean canSendMessage(Conversation chat, Message message);
	void loadEarlierMessages();
	void markAllAsRead();
	Vector getParticipants();
}
