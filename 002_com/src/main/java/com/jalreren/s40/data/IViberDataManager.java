/*
 * Declares the operations a data manager offers: sending and resending text and picture messages
 * to a contact or a group, per-conversation drafts and location state, reading and deleting
 * conversations, messages and notifications, read marks, and listener registration through
 * IDataManagerListener.
 */
package com.jalreren.s40.data;

import java.util.Vector;

public interface IViberDataManager
{
	/**
	 * Each send method takes the user's latitude and longitude along with an enableLocation flag.
	 * The group variants address a group ID instead of a destination.
	 */
	public TextMessage sendTextMessage(String destination, String text, float userLatitude, float userLongitude, boolean enableLocation);

	public TextMessage sendGroupTextMessage(String groupID, String text, float userLatitude, float userLongitude, boolean enableLocation);
	
	public PictureMessage sendPictureMessage(String destination, String thumbnailPath, float userLatitude, float userLongitude, boolean enableLocation);
	
	public PictureMessage sendGroupPictureMessage(String groupID, String thumbnailPath, float userLatitude, float userLongitude, boolean enableLocation);
	
	public void resendMessage(Message msg);
	
	public void cancelMessage(Message msg);
	
	public void downloadMedia(Message msg);
	
	public void deleteMessage(Message msg);

	public void saveDraftMessageForConversation(Conversation conv, String draftMessage);

	public String getDraftMessageForConversation(Conversation conv);
	
	public void saveLocationStateForConversation(Conversation conv, boolean state);
	
	public boolean getLocationStateForConversation(Conversation conv);
	
	public void clearLastUnsentMessageForConversation(Conversation conv);

	public String getLastUnsentMessageForConversation(Conversation conv);
	
	/**
	 * isGroup is an int rather than a boolean, and the method declares IllegalArgumentException
	 * for inputs it rejects.
	 */
	public Conversation createConversation(String phone, int isGroup) throws IllegalArgumentException;
	
	public void deleteAllHistory();
	
	public void deleteNotification(ViberNotification notification);
	
	public void deleteNotifications();
	
	public void deleteConversation(Conversation conv);
	
	public Vector getConversations();
	
	public Message getLatestMessageForConversation(Conversation conversation);
	
	public ViberUpdateNotification getUpdateNotification();
	
	/**
	 * This and hasMoreMessagesForConversation both take a reference message alongside the
	 * conversation.
	 */
	public Message[] getMessagesForConversation(Conversation conversation, Message reference);
	
	/**
	 * Returns a raw Vector, so callers must cast its elements.
	 */
	public Vector getGroupNotifications(Conversation conversation);
	
	public boolean hasMoreMessagesForConversation(Conversation conversation, Message reference);
	
	public ViberNotification[] getNotifications();
	
	public int getUnreadMessagesCountForConversation(Conversation conversation);
	
	/**
	 * Accepts any IDataManagerListener, including a DataManagerListener subclass that overrides
	 * only the callbacks it needs.
	 */
	public void registerListener(IDataManagerListener listener);
	
	public void setIsReadForAllConversationMessages(Conversation conversation);
	
	public void setIsReadForMessage(Message msg);
	
	public void unregisterListener(IDataManagerListener listener);
	
	public TextMessage createIncomingTxtMessage(String destination);
	
	public PictureMessage createIncomingPicMessage(String bucketName, String fileID);
	
	public String stopMessageSending(String file);
	
	public void close();
	
	/**
	 * Used to delete a JoinGroupConversation
	 */
	public void deleteJoinNotification(String phone);
	
	public void setIsReadForJoinNotification(String phone);
	
	public void clearData();
	
	/**
	 * Returns true if converversation is system conversation
	 * and false otherwise
	 */
	public boolean isSystemConversation(Conversation conversation);
	
	public Message findMessage(Conversation conversation,String messageId);
	
	/**
	 * Takes the same arguments as findMessage but returns a Vector of matches instead of a single
	 * Message.
	 */
	public Vector findMessages(Conversation conversation,String messageId);
	
	public void messageUpdated(Message message);
}
