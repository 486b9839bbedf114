package com.jalreren.s40.api;

import com.jalreren.s40.data.ComposedMessage;
import com.jalreren.s40.data.OutgoingPictureMessage;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.GroupRecord;
import com.jalreren.s40.sync.PhoneNumber;
import com.jalreren.s40.util.Country;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Operations of the client API: connection, content and file requests, sending messages, contact
 * lookup and group handling.
 */
public interface ViberApi {

    void start();

    // ESTABLISHING CONNECTION {

    boolean verifyToken(String statusPage) throws StorageException, ContentException, IOException;

    void setContentListener(ContentListener listener);

    void deleteContent(String uri) throws ContentException;

    // } ESTABLISHING CONNECTION

    void stop();

    void requestName(String rootNode,long lastModified);

    void requestParams(String path, long requestId);

    void uploadFile(String path, String destPath, String appNodeId, String appInfo);

    // PHONE BOOK SUPPORT {

    void sendText(TextMessage message);

    void cancelText(TextMessage message);

    void sendPicture(OutgoingPictureMessage pic);
    
    void cancelPicture(OutgoingPictureMessage pic);

    void sendComposed(ComposedMessage composedMessage);

    /**
     * Looks up phone numbers for the given contacts and returns them as an array.
     */
    PhoneNumber[] lookupNumbers(long requestId, Contact[] contacts) throws ContentException, IOException;

    // } PHONE BOOK SUPPORT

    void removeContentListener(ContentListener listener);

    Country getCountry();

    void clearSession();

    void flush();

    boolean isConnected();

    String getSessionId();

    void updateStatus(String path, boolean isContainer, long id, int statusCode);

    /**
     * Sends the command with the given parameters and returns the reply as a string.
     */
    String requestWithParams(String command, Vector params) throws ContentException;

    GroupRecord getGroup(String groupId);

    boolean checkPair(String clientId, String appId);

    boolean isValidId(String groupId);

    boolean hasAccess(String clientId, String appId);

    String[] listIds();

    void resume();

    boolean setFlag(String param, boolean value);

    void removeGroup(String groupId);

    void leaveGroup(String groupId);

    boolean isMember(String groupId);

    void notifyChange(String node, long revision, String type);

    void notifyUpdate(String node, long revision, String type);

    void renameItem(String uri, String name);

    Hashtable getParams();

    boolean isReady();

    void setProperty(String param, String value);
}
