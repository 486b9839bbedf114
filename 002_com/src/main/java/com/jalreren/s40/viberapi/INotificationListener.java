package com.jalreren.s40.viberapi;

import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.ViberNotification;
import com.jalreren.s40.data.contacts.ContactPhoneNumber;

/**
 * Callbacks from the API about messages, confirmations, downloads and group changes.
 */
public interface INotificationListener 
{
    public void onMessageReceived(Message aMessage);
    
    public void onMessageSent(Message aMessage);
    
    /**
     * aReason is one of the REASON_ constants in IViberAPI.
     */
    public void onMessageFailed(Message aMessage, int aReason);
    
    public void onNotificationReceived(ViberNotification aNotification);
    
    public void onDeliveredConfirmationSent(String aNumber);
    
    public void onDeliveredConfirmationFailed(String aNumber, long aMsgToken);
    
    /**
     * A received confirmation has been sent to the server
     * 
     * @param aNumber The number to which the confirmation has been sent
     */
    public void onReceivedConfirmationSent(String aNumber);
    
    /**
     * Sending a received confirmation to the server has failed
     * 
     * @param aNumber The number to which the confirmation has been sent
     * @param aMsgToken 
     */
    public void onReceivedConfirmationFailed(String aNumber, long aMsgToken);
    
    public void onDownloadComplete(Message aMessage);

    /**
     * aReason is one of the REASON_ constants in IViberAPI.
     */
    public void onDownloadFailed(Message aMessage, int aReason);
    
    public void onPushConnected();
    
    public void onNumberRegistered(ContactPhoneNumber aPhoneNumber);
    
    public void onUserIsTyping(String from, boolean is_typing);
    
    /**
     * token identifies the message that was delivered.
     */
    public void onMessageDelivered(String from ,long token);
	
    public void onMessageReadFailed(String aNumber, long aMsgToken);
    
    public void onMessageReadSent(String aNumber);
    
    /**
     * Notifies that the group has been changed somehow
     * 
     * @param aNotification The group notification
     */
    public void onGroupChanged(GroupNotification aNotification);
}
