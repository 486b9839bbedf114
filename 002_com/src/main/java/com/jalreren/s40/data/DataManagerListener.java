/*
 * Gives an empty or false-returning default for every IDataManagerListener callback except
 * onMessagePictureResized. A subclass overrides only the events it handles, but it must still
 * implement that one abstract method.
 */
package com.jalreren.s40.data;

public abstract class DataManagerListener implements IDataManagerListener
{
	
	public void onMessageDelivered(Conversation conversation, Message message)
	{
		
	}
	
	public boolean onMessageReceived(Conversation conversation, Message message)
	{
		// The default is false, so a listener returns true here only by overriding this method.
		return false;
	}
	
	public void onMessageSent(Conversation conversation, Message message)
	{
		
	}
	
		
	public boolean onMessageUnsent(Conversation conversation, Message message, int errorCode)
	{
		// Uses the same false default as onMessageReceived.
		return false;
	}
	
	public void onNotificationReceived(ViberNotification notification)
	{
		
	}
	
	public void onDownloadingFailed(Conversation conversation, Message message, int error)
	{
		
	}
	
	public void onDownloadingComplete(Conversation conversation, Message message)
	{
		

	}
	
	public void onMessageUnsentNotification(Message message)
	{
		
	}

	public void onNotificationsUpdated()
	{
		
	}
	
	public void onConversationsUpdated()
	{
		
	}
	
	public void onUserIsTyping(Conversation conversation,boolean isNewTyper)
	{

	}

	public void onLocationFailed(Conversation conversation)
	{

		
	}
	
	public abstract void onMessagePictureResized(Message message);
	
	public void onGroupChanged(Conversation conversation, GroupNotification notif)
	{

	}	
}
