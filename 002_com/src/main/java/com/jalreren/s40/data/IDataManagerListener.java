/*
 * Declares the callbacks a data manager delivers to registered listeners, covering message
 * delivery and sending, downloads, notifications, typing, location failures, picture resizing and
 * group changes.
 */
package com.jalreren.s40.data;

public interface IDataManagerListener
{
	public void onMessageDelivered(Conversation conversation, Message message);
	
	/**
	 * This and onMessageUnsent are the two callbacks that return a boolean to the caller.
	 */
	public boolean onMessageReceived(Conversation conversation, Message message);
	
	public void onMessageSent(Conversation conversation, Message message);
	
	public boolean onMessageUnsent(Conversation conversation, Message message, int errorCode);
	
	public void onNotificationReceived(ViberNotification notification);
	
	public void onDownloadingFailed(Conversation conversation, Message message, int errorCode);
	
	public void onDownloadingComplete(Conversation conversation, Message message);
	
	public void onMessageUnsentNotification(Message message);
	
	public void onNotificationsUpdated();
	
	public void onConversationsUpdated();
	
	public void onUserIsTyping(Conversation conversation, boolean isNewTyper);
	
	public void onLocationFailed(Conversation conversation);
	
	public void onMessagePictureResized(Message message);
	
	/**
	 * Receives the conversation together with the GroupNotification describing what changed in the
	 * group.
	 */
	public void onGroupChanged(Conversation conversation, GroupNotification notif);
}
