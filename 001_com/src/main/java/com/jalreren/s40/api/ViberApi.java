/*
 * Declares the client operations: registration and activation with country and phone data and a
 * push token, and unregistering. It also covers adding and removing ContentListeners, sending and
 * cancelling text and picture messages, sharing the address book, and starting and stopping
 * contact sync. Typing status, group creation, info, membership, renaming and muting, profile name
 * and photo updates, and push registration complete the set. isRegisteredNumber, activate,
 * unregister, activateAccount and shareAddressBook declare ContentException, StorageException and
 * IOException. createGroup declares only ContentException, and the rest declare no checked
 * exceptions.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.data.IncomingPictureMessage;
import com.jalreren.s40.data.OutgoingPictureMessage;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.GroupRecord;
import com.jalreren.s40.sync.PhoneNumber;
import com.jalreren.s40.util.Country;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public interface ViberApi {

    void getRecentMessages();

    // ESTABLISHING CONNECTION {

    boolean isRegisteredNumber(String number) throws StorageException, ContentException, IOException;

    void addListener(ContentListener listener);

    void activate(String activationCode) throws ContentException, StorageException, IOException;

    // } ESTABLISHING CONNECTION

    void unregister() throws ContentException, StorageException, IOException;

    /**
     * Each Reverse variant takes the same arguments as its plain counterpart.
     */
    void sendMessageById(String id, long sequence);

    void sendMessageByIdReverse(String id, long sequence);

    void activateAccount(String countryIddCode, String countryCode, String phoneNumber, String pushToken) throws ContentException, StorageException, IOException;

    // PHONE BOOK SUPPORT {

    void sendTextMessage(TextMessage message);

    void cancelTextMessage(TextMessage message);

    void sendPictureMessage(OutgoingPictureMessage pic);
    
    void cancelPictureMessage(OutgoingPictureMessage pic);

    void sendComposedMessage(IncomingPictureMessage composedMessage);

    /**
     * Shares the given contacts and returns the numbers the server knows as an array.
     */
    PhoneNumber[] shareAddressBook(long genNum, Contact[] contacts) throws ContentException, StorageException, IOException;

    // } PHONE BOOK SUPPORT

    void removeListener(ContentListener listener);

    Country getCountryForDevice();

    void startContactSync();

    void stopContactSync();

    boolean isConnected();

    String getCountryUrl();

    void sendTypingStatus(String target, boolean typing, long sequence, int kind);

    /**
     * Creates a group of the given members and returns its id.
     */
    String createGroup(String name, Vector members) throws ContentException;

    GroupRecord getGroupInfo(String groupId);

    boolean addMemberToGroup(String groupId, String member);

    boolean leaveGroup(String groupId);

    boolean renameGroup(String groupId, String newName);

    String[] getNotFoundMembers();

    void clearNotFoundMembers();

    boolean changeMute(String groupId, boolean mute);

    void updateUserName(String name);

    void updateUserPhoto(String photoPath);

    boolean registerPushNotifications(String pushToken);

    void sendMessageWithText(String id, long sequence, String text);

    void sendMessageWithTextReverse(String id, long sequence, String text);

    void downloadContactPhoto(String contact, String photoUrl);

    Hashtable takeContactNames();

    boolean hasPendingMessages();

    void sendGroupMessage(String groupId, String text);
}
