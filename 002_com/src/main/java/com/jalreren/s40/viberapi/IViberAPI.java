package com.jalreren.s40.viberapi;

import com.jalreren.s40.data.IncomingPictureMessage;
import com.jalreren.s40.data.OutgoingPictureMessage;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.contacts.ContactPhoneNumber;
import com.jalreren.s40.data.contacts.IViberContact;
import com.jalreren.s40.util.Country;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Client-side Viber API: registration, sending messages and media, confirmations, streaming and
 * groups. Results of the asynchronous calls arrive through INotificationListener.
 */
public interface IViberAPI 
{
    /**
     * Constant to represent cases wem message timed out due to unknown reason
     */
    public static final int REASON_UNKNOWN = 0;
    /**
     * Constant to represent cases wem message timed out due to data service is
     * unavailable
     */
    public static final int REASON_NO_INTERNET = 1;
    /**
     * Constant to represent cases wem message timed out due to there is no Viber service
     */
    public static final int REASON_NO_VIBER_SERVICE = 2;
    /**
     * Constant to represent cases wem message timedout due to content unavailable
     */
    public static final int REASON_CONTENT_UNAVAILABLE = 3;
    
    public void getRecentMessages();
    
    /**
     * Check whether the given number is registered
     * 
     * @return True if the number is registered
     * 
     * @throws ViberRequestFailedException The server app returned error as the response
     * @throws ViberIOException an error occurred during data transfer
     * @throws IOException an error occurred during data transfer
     */
    public boolean isRegisteredNumber(final String aNumber) throws ViberRequestFailedException, ViberIOException, IOException;

    /**
     * Adds an INotificationListener to the APIs listener vector
     * @param aListener Listener to be added to the API
     */
    public void registerNotificationListener(INotificationListener aListener);
    
    /**
     * Makes reactivation request to the server
     * @param aNumber The phone number associated with the receive Viber messages
     * @throws ViberIOException Throws this if the HTTP request fails (some streams
     * are involved in the process flow)
     * @throws ViberRequestFailedException {@link IOException}
     */
    public void sendActivateRequest(final String aNumber) throws IOException, ViberIOException, ViberRequestFailedException;
    
    /**
     * Sends deactivate request to the server.
     * 
     * @throws ViberRequestFailedException The request to the server failed
     * @throws ViberIOException The HTTP request failed (some streams are involved
     * in the process flow)
     * @throws IOException The HTTP request failed (some streams are involved in the
     * process flow)
     */
    public void sendDeactivateRequest() throws ViberRequestFailedException, ViberIOException, IOException;
    
    /**
     * Sends delivered confirmation
     * 
     * @param aNumber number to send the confirmation
     * 
     * @param aMsgToken The message token which is being received, maybe 0
     * 
     * @throws IllegalArgumentException Thrown when the arguments used to
     * call the method are invalid or in case of invalid internal state of
     * the API itself
     */
    public void sendDeliveredConfirmation(final String aNumber, final long aMsgToken)
        throws IllegalArgumentException;
    
    /**
     * Sends received confirmation to the server.
     * 
     * @param aNumber The phone number which should receive the confirmation
     * 
     * @param aMsgToken The message token which is being received, maybe 0
     * 
     * @throws IllegalArgumentException Thrown when the arguments used to
     * call the method are invalid or in case of invalid internal state of
     * the API itself
     */
    public void sendReceivedConfirmation(final String aNumber, final long aMsgToken)
        throws IllegalArgumentException;
    
    /**
     * Sends request to the server to receive unique registration key
     * 
     * @param aNumber The phone number which should be registered
     * 
     * @param aDeviceToken Data to represent the device/mobile user whom to
     * send messages will be registered in the Viber server application
     * 
     * @param aDisplayName Text to represent the user to its handheld application
     * and other users/handhelds
     * 
     * @param aCity City of the user
     * 
     * @throws IOException An error occurred during HTTP request
     * 
     * @throws ViberIOException An error occurred during HTTP request
     * 
     * @throws ViberRequestFailedException An error occurred at the response that 
     * was received from the server
     */
    public void sendRegisterRequest(final String aNumber, final String aDeviceToken, 
        final String aDisplayName, final String aCity) throws IOException, ViberIOException, ViberRequestFailedException;
    
    /**
     * Sends text (string) message
     * 
     * @param aMessage A message object to be sent
     * 
     * @throws IllegalArgumentException Thrown when the arguments used to
     * call the method are invalid or in case of invalid internal state of
     * the API itself
     */
    public void sendText(final TextMessage aMessage) throws IllegalArgumentException;

    /**
     * Cancels a pending message if it has been queued
     * 
     * @param aMessage The message which is queued and to be cancelled.
     */
    public void cancelText(final TextMessage aMessage);
    
    /**
     * Sends picture message
     * 
     * @param aMessage {@link OutgoingPictureMessage} ready for sending
     * 
     * @throws IllegalArgumentException Thrown when the arguments used to
     * call the method are invalid or in case of invalid internal state of
     * the API itself
     */
    public void sendMedia(final OutgoingPictureMessage aMessage) throws IllegalArgumentException;
    
    /**
     * Cancels a pending media message if it has been queued
     * 
     * @param aMessage The message which is queued and to be cancelled.
     */
    public void cancelMedia(final OutgoingPictureMessage aMessage);
    
    /**
     * Download full media image from the server for the given incoming picture message
     * 
     * @param aMsgToken The incoming picture message
     * 
     * @throws IllegalArgumentException Thrown when the arguments used to
     * call the method are invalid or in case of invalid internal state of
     * the API itself
     */
    void downloadMedia(final IncomingPictureMessage aMsgToken) throws IllegalArgumentException;
    
    /**
     * Upload user's contact list to the server
     * 
     * @param aNumbers List of {@link IViberContact} to upload to the server
     * 
     * @return {@link ContactPhoneNumber} if the request was performed successfully
     * 
     * @throws IllegalArgumentException {@link IllegalArgumentException}
     * @throws ViberRequestFailedException {@link ViberRequestFailedException}
     * @throws ViberIOException {@link ViberIOException}
     * @throws IOException {@link IOException}
     */
    ContactPhoneNumber[] shareAddressBook(final long aLastSyncToken, final IViberContact[] aNumbers) 
        throws IllegalArgumentException, ViberIOException, IOException, ViberRequestFailedException;
    
    /**
     * Remove from the listener list the aListener
     * @param aListener Listener to be removed from the list
     */
    public void unregisterNotificationListener(INotificationListener aListener);
    
    /**
     * Detect country
     * 
     * @return Country depending on the network settings and SIM card
     */
    Country getCountryForDevice();
    
    /**
     * Start to listen for incoming data streaming data
     */
    void startStreaming();
    
    /**
     * Stop listening for incoming streaming data
     */
    void stopStreaming();
    
    /**
     * End user to know whether the streaming is active or not
     * @return True is streaming is currently active
     */
    boolean isStreamingActive();
    
    /**
     * Get URL for loading the vmsg.
     * @return URL to download the audio from
     */
    String getVoiceActivationURL();
    
    /**
     * Stop the API and close any opened connections
     */
    void stop();
    
    /**
     * Send notification that the user is typing or has typed before entered some time period
     * 
     * @param aNumber Send to number.
     * @param aIsTyping False means the user didn't start to type but has written
     * something and then it has been left.
     * @param aLastSyncToken The sync token that is received from the server.
     */
    void sendIsTyping(final String aNumber, final boolean aIsTyping, final long aLastSyncToken);
    
    /**
     * Checks whether there are any "connections" or processes that are currently active
     * even if as pending.
     * 
     * @return True if there has been at least one process/connection that is yet
     * not finished.
     */
    boolean isProcessing();
    
    /**
     * Create a new group in application's database.
     * 
     * @param aGroupName Name to be as group name.
     * @param aMembers List of {@link ContactPhoneNumber} as group members.
     * @return id of the group which has been created or null in case of any error.
     * @throws ViberRequestFailedException 
     */
    String createGroup(final String aGroupName, final Vector aMembers) throws ViberRequestFailedException;
    
    /**
     * Get a group information fro application's database.
     * 
     * @param aGroupId id of the group.
     * @return GroupInfo {@link ContactManager.GroupInfo}.
     */
    ContactManager.GroupInfo getGroupInfo(final String aGroupId);
    
    /**
     * Add a member to an existing group in application's database.
     * 
     * @param aGroupId id of the group to be modified.
     * @param aPhoneNumber number of the member that will be added.
     * @return True if the action was successful.
     */
    boolean addMemberToGroup(final String aGroupId, final String aPhoneNumber);
    
    /**
     * Returns true if the user left the group.
     */
    boolean leaveGroup(final String aGroupId);
    
    /**
     * Modify the name of an existing group in application's database.
     * 
     * @param aGroupId id of the group to be modified.
     * @param aNewName new name that will be applied to the group.
     * @return True if the action was successful.
     */
    boolean renameGroup(final String aGroupId, final String aNewName);
    
    /**
     * Sends name update notification to the server about the user name change
     * @param aName New name that will be set to the user
     */
    void sendUpdateUserName(final String aName);
    
    /**
     * Sends picture update notification to the server about the user photo change
     * @param aPicPath New photo which represents the user from now on
     */
    void sendUpdateUserPhoto(final String aPicPath);
    
    /**
     * Sends phone number update notification to the server about the user phone change
     * @param aPhone New phone that will be set from now on
     */
    boolean sendUpdatePhoneRequest(final String aPhone);
    
    /**
     * Sends notification to the server that the user has read a message(s).
     * @param aNumber
     * @param aSyncToken
     * @throws IllegalArgumentException 
     */
    void sendReadMessage(final String aNumber, final long aSyncToken) throws IllegalArgumentException;
    
    /**
     * Download contact's image using its Viber number itself
     * @param aNumber Uniquely identifies the Viber contact
     * @param aPhotoUrl URL that must be used to get the photo
     */
    void downloadContactPhoto(final String aNumber, final String aPhotoUrl);
    
    /**
     * The keys and values in the returned table are set by the implementation.
     */
    Hashtable checkForContactDetails();
}
