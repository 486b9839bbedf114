/*
 * Keeps one conversation's message history both in memory and in a private file whose name comes
 * from a SHA-1 hash of the conversation id. The constructor loads the file's records into a
 * sort-ordered message list, plus indexes for unread messages, undelivered messages by token and
 * sequence fingerprints used to reject duplicates. There are two kinds of record: one common
 * record with the draft and flags, and one record per message. Most changes update the in-memory
 * indexes and the record list together under one lock, then rewrite the whole file. Marking
 * messages read also sends one read notice per message to the server.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.digest.Sha1Digest;
import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.DataStringCreator;
import com.jalreren.s40.util.DataStringParser;
import com.jalreren.s40.util.DataVector;
import com.jalreren.s40.util.FileUtils;
import com.jalreren.s40.util.IComparator;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.SimpleSortingVector;
import com.jalreren.s40.viberapi.ViberAPIFactory;

import java.util.Hashtable;
import java.util.Vector;

class ConversationHistoryMgr {

    /**
     * Prefix hashed together with the id, so the file key depends on both; changing it points
     * every conversation at a different file name.
     */
    private static final String NUMBER_HASH_BASE = "com.jalreren.bb.data.ConversationHistory";

    /**
     * Version stamped on new record lists and on the common record; saveCommonData raises an older
     * common record to this value.
     */
    private static final int HISTORY_VERSION = 1;

    /**
     * Record type tags: type 0 holds the draft and the two flags, and type 1 holds one serialized
     * message; records of any other type are skipped on load.
     */
    private static final int COMMON_DATA = 0;
    private static final int MESSAGE_DATA = 1;

    /**
     * Keys inside the common record's key-value data.
     */
    private static final String DRAFT_MESSAGE = "draft_message";
    private static final String LOCATION = "location";
    private static final String IS_SYSTEM = "is_system";

    /**
     * The file's records in order, common and message records together; save writes this whole
     * list.
     */
    private Vector savedHistory = null;

    private String draftMessage = null;
    private boolean isLocationEnabled = false;
    private boolean isSystem = false;

    /**
     * Every loaded or added message, kept ordered by SortedVector's comparator, so index 0 holds
     * the latest send time.
     */
    private SortedVector messages = new SortedVector(this);
    /**
     * Direction 0 messages not yet read, in the same order; setIsReadForAll empties it.
     */
    private SortedVector unreadMessages = new SortedVector(this);

    /**
     * Messages with status 2, keyed by token; findMessageByToken searches only this table.
     */
    private Hashtable undeliveredMessages = new Hashtable();
    // prevents adding of duplicated messages
    private Hashtable messageSequences = new Hashtable();
    /**
     * The conversation id from which the file name is derived.
     */
    private String id = null;

    /**
     * Held in memory only: it is never written to the file and is not guarded by syncObj.
     */
    private String lastUnsentMessage = null;

    /**
     * The loaded or created type 0 record, null until one exists; after that, saveCommonData
     * updates it in place instead of appending another.
     */
    private DataString commonData = null;

	/**
	 * Single lock for all lists, tables and flags; save and saveCommonData take it again from
	 * inside other locked methods, which Java's reentrant monitors allow.
	 */
	private Object syncObj = new Object();

    /**
     * Private-storage directory plus the decimal hash key; fixed for the life of this instance.
     */
    private String fname;

	/**
	 * Internal debug printout method
	 * @param msg 
	 */
	private static void out(String msg) {
		Logger.print(msg);
	}

    /**
     * Loads the file if it has any lines; otherwise it starts an empty record list and writes it
     * at once so the file exists.
     */
    public ConversationHistoryMgr(String phNumber){

        id = phNumber;
        long key = getKeyFromNumber(phNumber);
        fname = System.getProperty("fileconn.dir.private") + key;
        Vector lines = FileUtils.readFromFile(fname);

        if (lines != null && lines.size() > 0)
        {
            savedHistory = lines;
            parseHistory();

        }
        if (savedHistory == null)
        {
            DataVector contents = new DataVector(HISTORY_VERSION);
            savedHistory = contents.getData();
            try {
                save();
            } catch (Exception e) {
                out("ConversationHistoryMgr: failed to init storage: " + e);
            }
        }
    }

    /**
     * SHA-1 of prefix plus id, with the first 8 hash bytes packed into a long, byte 0 lowest:
     * bytes 01 02 then zeros give 0x0201 = 513. If byte 7 has its top bit set the long is
     * negative, so the file name gets a minus sign.
     */
    private long getKeyFromNumber(String phNumber){
        String strToConvert = NUMBER_HASH_BASE + phNumber;
        Sha1Digest sha1Digest = new Sha1Digest();

        byte tmp[] = strToConvert.getBytes();
        sha1Digest.update(tmp,0,tmp.length);

        // Only the first 8 bytes of this buffer are read below.
        byte[] hashBytes = new byte[sha1Digest.getByteLength()];
        sha1Digest.doFinal(hashBytes, 0);

        // first 8 bytes of the hash, little-endian
        long longHash = 0;
        for (int i = 0; i < 8; i++)
            longHash |= (hashBytes[i] & 0xFFL) << (8*i);

        return longHash;
    }

    /**
     * Rewrites the whole file from savedHistory. A write failure is only logged, so memory and
     * file can differ until the next successful save.
     */
    private void save(){

 		synchronized (syncObj) {
            try {
                FileUtils.writeToFile(fname, savedHistory);
            } catch (Exception e) {
                out("ConversationHistoryMgr: failed to save changes: " + e);
            }
 		}
    }

    /**
     * Rebuilds the in-memory lists from savedHistory. Messages are inserted unsorted and sorted
     * once after the loop. A record that throws is logged and skipped, so one bad record does not
     * stop the load.
     */
    private void parseHistory(){

        synchronized (syncObj) {

            if (savedHistory != null) {
                for (int i = 0; i < savedHistory.size(); i++) {
                    try {
                        DataString settingsSet = (DataString)savedHistory.elementAt(i);
                        switch(settingsSet.getType()) {
                            case COMMON_DATA: {
                                commonData = settingsSet;
                                parseCommonData(settingsSet.getData());
                                break;
                            }
                            case MESSAGE_DATA: {
                                Message message = Message.parseMessage(settingsSet);
                                if(message != null) {
                                    messages.insertElementAt(message, 0);
                                    // Direction 0 messages feed the duplicate check and, if
                                    // unread, the unread list; other directions are indexed by
                                    // token only when their status is 2.
                                    if(message.getDirection() == 0) {
                                        addMessageSequence(message);
                                        if(!message.getIsRead()) {
                                            unreadMessages.insertElementAt(message, 0);
                                        }
                                    } else if(message.getMessageStatus() == 2) {
                                        undeliveredMessages.put(message.getToken(), message);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
 						out("exception while parse history: " + e.toString());
                    }
                }
                messages.reSort();
                unreadMessages.reSort();
            }
        }


    }

    /**
     * Reads the draft text and two 1/0 flags, where any value above 0 counts as true. A missing or
     * non-numeric flag is logged and keeps its current value. The separate try blocks stop one bad
     * flag from skipping the other.
     */
    private void parseCommonData(String data) {
        DataStringParser parser = new DataStringParser(data);
        draftMessage = parser.getValue(DRAFT_MESSAGE);
        try {
            isLocationEnabled = (Integer.parseInt(parser.getValue(LOCATION)))>0;
        } catch (Exception e) {
            out("ConversationHistoryMgr: parseCommonData: " + e);
        }
        try {
            isSystem = (Integer.parseInt(parser.getValue(IS_SYSTEM)))>0;
        } catch (Exception e) {
            out("ConversationHistoryMgr: pareseCommonData: " + e);
        }
    }

    /**
     * Writes the draft and both flags as key-value data into the single common record, creating
     * and appending it on first use, then saves the whole file.
     */
    private void saveCommonData() {
        synchronized (syncObj) {
            DataStringCreator creator = new DataStringCreator();
            creator.append(DRAFT_MESSAGE, draftMessage);
            creator.append(LOCATION, String.valueOf(isLocationEnabled ? 1 : 0));
            creator.append(IS_SYSTEM, String.valueOf(isSystem ? 1 : 0));
            if(commonData == null) {
                if(savedHistory != null) {
                    commonData = new DataString(COMMON_DATA, HISTORY_VERSION, creator.getData());
                    savedHistory.addElement(commonData);
                }
            } else {
                commonData.setData(creator.getData());
                if (commonData.getVersion() != HISTORY_VERSION) {
                    commonData.setVersion(HISTORY_VERSION);
                }
            }
            save();
        }
    }

    /**
     * Only direction 0 messages can be duplicates: the sequence must already be recorded with the
     * same fingerprint, which is the text for type 0 or bucket name plus download id for type 1.
     * For example, with sequence 42 stored as 'hi', another 42 with 'hi' is a duplicate, while 42
     * with 'yo' is not.
     */
    private boolean isDuplicatedMessage(Message msg) throws IllegalArgumentException {
        if(msg == null) {
            throw new IllegalArgumentException("Message cannot be null");
        }

        String messageData = null;

        synchronized (syncObj) {
            if(msg.getDirection() == 0) {
                messageData = (String)messageSequences.get(new Long(msg.getSequence()));
            }
        }
        boolean isDuplicated = false;
        if (messageData != null) {
            try {
                switch(msg.getMessageType()) {
                    case 0: {
                        if(messageData.equals(((TextMessage)msg).getText())) {
                            isDuplicated = true;                
                        }
                        break;
                    }
                    case 1: {
                        if(messageData.equals(((IncomingPictureMessage)msg).getBucketName() + "" + ((IncomingPictureMessage)msg).getDownloadId())) {
                            isDuplicated = true;                
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                out("ConversationHistoryMgr: isDuplicatedMessage: " + e);
            }
        }

        return isDuplicated;
    }

    /**
     * Records the sequence with the fingerprint that isDuplicatedMessage compares; a later message
     * with the same sequence replaces the entry.
     */
    private void addMessageSequence(Message message) {
        if(message == null) {
            return;
        }
        if(message.getDirection() == 0) {
            synchronized (syncObj) {
                try {
                    switch(message.getMessageType()) {
                        case 0: {
                            messageSequences.put(new Long(message.getSequence()), ((TextMessage)message).getText());
                            break;
                        }
                        case 1: {
                            messageSequences.put(new Long(message.getSequence()), ((IncomingPictureMessage)message).getBucketName() + "" + ((IncomingPictureMessage)message).getDownloadId());
                            break;
                        }
                    }
                } catch (Exception e) {
                     out("ConversationHistoryMgr: addMessageSequence: " + e);
                }
            }
        }
    }

    /**
     * Rejects null, duplicates and messages already held, then updates the system flag, indexes
     * the message and appends its serialized record to the file. Returns true only when the
     * message was added.
     */
    public boolean addMessage(Message message){

        boolean added = false;

        synchronized (syncObj) {
            if(message != null && !isDuplicatedMessage(message) && !messages.contains(message)) {
                // The system flag becomes true only when a system message opens an empty history,
                // and any non-system message clears it. A system message into an empty history
                // gives true, a normal one then gives false, and a later system message leaves it
                // false because the list is no longer empty. This runs before addElement because
                // it tests emptiness.
                if(message.getIsSystem()) {
                    if(messages.isEmpty() && !isSystem) {
                        isSystem = true;
                        saveCommonData();
                    }
                } else {
                    if(isSystem) {
                        isSystem = false;
                        saveCommonData();
                    }
                }

                messages.addElement(message);
                if(message.getDirection() == 0) {
                    addMessageSequence(message);
                    if(!message.getIsRead()) {
                        unreadMessages.insertElementAt(message, 0);
                        unreadMessages.reSort();
                    }
                }

                // A message with no serialized record stays in memory only, yet addMessage still
                // returns true.
                DataString serializedMessage = message.createSerializedMessage(MESSAGE_DATA);
                if(serializedMessage != null && savedHistory != null) {
                    savedHistory.addElement(serializedMessage);
                    save();
                }
                added = true;
            }
        }

        return added;
    }

    /**
     * Removes the message from every index and removes its serialized record from the file; a
     * message that is not held is ignored.
     */
    public void deleteMessage(Message message) {
        synchronized (syncObj) {
            if(!(message == null || !messages.contains(message))) {
                messages.removeElement(message);
                unreadMessages.removeElement(message);
                if(message.getDirection() == 0) {
                    messageSequences.remove(new Long(message.getSequence()));
                }
                if(message.getMessageStatus() == 2) {
                    undeliveredMessages.remove(message.getToken());
                }
                if(savedHistory != null) {
                    savedHistory.removeElement(message.getSerializedMessage());
                    save();
                }
            }
        }
    }

    /**
     * Marks each unread message read, refreshes its serialized record and sends one read notice
     * per message with the current time, then saves once. Returns false, without saving, when
     * nothing was unread.
     */
    public boolean setIsReadForAll() {
        boolean updated = false;
        synchronized (syncObj) {
            if(!unreadMessages.isEmpty()) {
                for(int i=0; i<unreadMessages.size(); i++) {
                    Message message = (Message)unreadMessages.elementAt(i);
                    if(message != null) {
                        message.setIsRead(true);
                        message.updateSerializedMessage();

                        // notify the server that the message was read
                        ViberAPIFactory.getViberAPI().sendReadMessage(message.getToken(), System.currentTimeMillis());
                    }
                }
                unreadMessages.removeAllElements();
                save();
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Returns up to requestSize messages older than lastMessage, oldest first, or null when there
     * are none. With [m0 newest, m1, m2, m3, m4], lastMessage m1 and requestSize 2, startIndex is
     * 2 and size is min(2, 3) = 2, so the result is [m3, m2]. A lastMessage that is null or not in
     * the list starts from the newest.
     */
    public Message[] getSpecifiedCountOfMessages(int requestSize, Message lastMessage){
        Message[] messagesArr;

        synchronized (syncObj) {

            int startIndex = 0;
            if (lastMessage != null) {
                int index = messages.indexOf(lastMessage);
                if (index != -1)
                    startIndex = index + 1;
            }

            int size = Math.min(requestSize, (getMessagesCount() - startIndex));
            messagesArr = null;

            if (size > 0) {
                messagesArr = new Message[size];

                for (int i = 0; i < messagesArr.length; i++)
                    messagesArr[messagesArr.length - 1 - i] = (Message)messages.elementAt(startIndex + i);

            }
        }
        return messagesArr;
    }

    /**
     * True when messages exist and lastMessage is not the oldest one; a lastMessage that is null
     * or not in the list (index -1) counts as having more.
     */
    public boolean hasMoreMessages(Message lastMessage){
        boolean res = false;

        synchronized (syncObj) {
            int size = getMessagesCount();
            res = (size > 0);
            if (res && lastMessage != null) {
                int index = messages.indexOf(lastMessage);
                if (index >= (size - 1))
                    res = false;
            }
        }
        return res;
    }

    /**
     * The newest message, because index 0 of the sorted list holds the latest send time.
     */
    public Message getLastMessage(){
        Message res = null;
        synchronized (syncObj) {
            if (!messages.isEmpty()) {
                res = (Message)messages.firstElement();
            }
        }
        return res;
    }

    /**
     * Finds only messages held in undeliveredMessages, that is status 2 messages; any other token
     * yields null.
     */
    public Message findMessageByToken(String token){

        Message message = null;

        if(token != null) {
            synchronized (syncObj) {
                message = (Message)undeliveredMessages.get(token);
            }
        }

        return message;
    }

    /**
     * Case-insensitive substring search over text messages, newest first, returning the first and
     * therefore the newest match; null or empty text returns null.
     */
    public Message findMessageByText(String text) {
        Message message = null;

        if(!(text == null || text.length() == 0)) {
            text = text.toLowerCase();
            synchronized (syncObj) {
                for(int i=0; i<messages.size(); i++) {
                    Message curMessage = (Message)messages.elementAt(i);
                    if(curMessage instanceof TextMessage) {
                        String curText = ((TextMessage)curMessage).getText().toLowerCase();
                        if(curText != null && curText.indexOf(text) != -1) {
                            message = curMessage;
                            break;
                        }
                    }
                }
            }
        }
        return message;
    }
    
    /**
     * Like findMessageByText, but collects every match, newest first; null or empty text returns
     * all text messages instead.
     */
    public Vector findMessagesByText(String text) {
        Vector result = new Vector();
        
        if(!(text == null || text.length() == 0)) {
            text = text.toLowerCase();
            synchronized (syncObj) {
                for(int i=0; i<messages.size(); i++) {
                    Message curMessage = (Message)messages.elementAt(i);
                    if(curMessage instanceof TextMessage) {
                        String curText = ((TextMessage)curMessage).getText().toLowerCase();
                        if(curText != null && curText.indexOf(text) != -1) {
                            result.addElement(curMessage);
                        }
                    }
                }
            }
        } else {
            for(int i=0; i<messages.size(); i++) {
                Message curMessage = (Message)messages.elementAt(i);
                if(curMessage instanceof TextMessage) {
                    result.addElement(curMessage);
                }
            }
        }
        return result;
    }
    
    /**
     * Sets status 3, drops the token from undeliveredMessages and saves; the message does not have
     * to be in this history.
     */
    public void setMessageDelivered(Message message) {
        if(message == null) {
            return;
        }

        synchronized (syncObj) {
            message.setMessageStatus(3);
            message.updateSerializedMessage();
            undeliveredMessages.remove(message.getToken());
            save();
        }
    }

    /**
     * Acts only on a message still in the unread list: it marks it read, sends one read notice,
     * removes it from the list and saves.
     */
    public void setMessageRead(Message message) {

        synchronized (syncObj) {
            if(message != null && !message.getIsRead() && unreadMessages.contains(message)) {
                message.setIsRead(true);
                message.updateSerializedMessage();

                // notify the server that the message was read
                ViberAPIFactory.getViberAPI().sendReadMessage(message.getToken(), System.currentTimeMillis());
                unreadMessages.removeElement(message);
                unreadMessages.reSort();
                save();
            }
        }
    }

    /**
     * Sets the status of a held message and persists it. Status 1 also stamps the send time with
     * now and re-sorts, since the order depends on send time. Status 2 adds the message to
     * undeliveredMessages. A message that is not held is ignored.
     */
    public void updateMessageStatus(Message message, int status){

        synchronized (syncObj) {

            if(message != null && messages.contains(message)) {
                message.setMessageStatus(status);

                switch(status) {
                    case 1: {
                        message.setTimeSent(System.currentTimeMillis());
                        messages.reSort();
                        break;
                    }
                    case 2: {
                        undeliveredMessages.put(message.getToken(), message);
                        messages.reSort();
                        break;	
                    }
                }

                message.updateSerializedMessage();

                save();
            }

        }

    }

    /**
     * Stores the coordinates on a held message and saves; null or unknown messages are ignored.
     */
    protected void updateMessageLocation(Message message, float longitude, float latitude) {
        synchronized (syncObj) {
            if (message == null)
                return;
            if (messages.contains(message))
            {
                message.setLongitude(longitude);
                message.setLatitude(latitude);
                message.updateSerializedMessage();

                save();
            }
        }
    }

    /**
     * Resets flags, lists and tables and empties the file. Because commonData is now null, the
     * next saveCommonData appends a fresh common record.
     */
    public void clear(){

        synchronized (syncObj) {
            draftMessage = null;
            isLocationEnabled = false;
            isSystem = false;
            commonData = null;

            messages.removeAllElements();

            if(savedHistory != null) {
                savedHistory.removeAllElements();

                save();
            }

            unreadMessages.removeAllElements();
            messageSequences.clear();
            undeliveredMessages.clear();
            lastUnsentMessage = null;

        }

    }

    public int getUnreadMessagesCount() {
        synchronized (syncObj) {
            return unreadMessages.size();
        }
    }

    public String getNumber(){
        return id;
    }

    public int getMessagesCount(){
        synchronized (syncObj) {
            return messages.size();
        }
    }

    public String getDraftMessage() {
        synchronized (syncObj) {
            return draftMessage;
        }
    }

    /**
     * Saves on every call, even when the draft is unchanged.
     */
    public void setDraftMessage(String draftMessage) {
        synchronized (syncObj) {
            this.draftMessage = draftMessage;
            saveCommonData();
        }
    }

    /**
     * Saves only when the state actually changes.
     */
    public void setLocationState(boolean state) {
        synchronized (syncObj) {
            if(isLocationEnabled != state) {
                isLocationEnabled = state;
                saveCommonData();
            }
        }
    }

    public boolean getLocationState() {
        synchronized (syncObj) {
            return isLocationEnabled;
        }
    }

    public boolean getIsSystem() {
        synchronized (syncObj) {
            return isSystem;
        }
    }

    public String getLastUnsentMessage() {
        return lastUnsentMessage;
    }

    public void setLastUnsentMessage(String lastUnsentMessage) {
        this.lastUnsentMessage = lastUnsentMessage;
    }

    /**
     * Ordering shared by both messages and unreadMessages.
     */
    static class SortedVector extends SimpleSortingVector {

        final ConversationHistoryMgr owner;

        public SortedVector(ConversationHistoryMgr mgr) {
            owner = mgr;
            setSort(true);
            // newest first; ties broken by sequence when the direction matches
            setSortComparator(new IComparator() {

                // Returns 1 when o1 was sent earlier, so it sorts after o2: send times 100 and 200
                // give 1. Equal times fall back to sequence only when the directions match, with
                // the higher sequence first; equal times with different directions compare as 0. A
                // null argument throws ClassCastException.
                public int compare(Object o1, Object o2) {
                    if(o1 == null || o2 == null) {
                        throw new ClassCastException();
                    }
                    Message message1 = (Message)o1;
                    Message message2 = (Message)o2;
                    long difference = (message1.getTimeSent() - message2.getTimeSent());
                    int compareValue = 0;
                    if(difference < 0) {
                        compareValue = 1;
                    } else if(difference > 0) {
                        compareValue = -1;
                    } else {
                        if(message1.getDirection() == message2.getDirection()) {
                            long sequenceDifference = (message1.getSequence() - message2.getSequence());
                            if(sequenceDifference < 0) {
                                compareValue = 1;
                            } else if(sequenceDifference > 0) {
                                compareValue = -1;
                            } 
                        }
                    }
                    return compareValue;
                }
            });
        }
    } 

}
