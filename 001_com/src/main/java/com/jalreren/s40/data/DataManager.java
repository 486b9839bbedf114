/*
 * Keeps the app's message data in one place: a list of CodeEntry records written to a private
 * file, the contact list, a ConversationHistoryManager for each chat key, and queues for outgoing
 * messages, messages waiting for a location, and requested media downloads. Records are picked out
 * by getCode: 0 holds the last issued sequence number, 1 holds the serialized contacts, and 3
 * holds the pending numbers. API events arrive through the ContentListener methods at the end.
 * Each is forwarded to a handler that updates the histories and queues and then calls the
 * HistoryListener objects. The lock object guards the records, contacts, conversations and
 * sequence, while each queue vector is guarded by its own monitor. The one instance is reached
 * through getInstance.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.api.ContentListener;
import com.jalreren.s40.api.ViberApi;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.sync.PhoneNumber;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.CodeEntry;
import com.jalreren.s40.util.FileUtils;
import com.jalreren.s40.util.ItemList;
import com.jalreren.s40.util.KeyValueStore;
import com.jalreren.s40.util.LocationHelper;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.SoundPlayer;
import com.jalreren.s40.util.SortedVector;
import com.jalreren.s40.util.Utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

/**
 * Serves the UI as a HistoryProvider and receives API events as a ContentListener. Every
 * ContentListener callback at the bottom of the class only forwards to one of the handler methods
 * above it.
 */
public final class DataManager implements HistoryProvider, ContentListener
{
	/**
	 * Every CodeEntry in the storage file, written back as a whole by saveStorage. It is null only
	 * while the constructor runs. After that it holds either the lines read back or a fresh item
	 * vector.
	 */
	private Vector records = null;
    /**
     * Code-0 record whose label is the decimal text of the last issued sequence. nextSequence
     * creates it the first time it is needed.
     */
    private CodeEntry sequenceRecord = null;
    /**
     * Code-1 record whose label is the serialized contact list. persistContacts removes it from
     * records when no contacts remain.
     */
    private CodeEntry contactsRecord = null;
    /**
     * Code-3 record whose label is pendingNumbers joined with "\r;;\n". It is rewritten when a
     * type-2 notification removes a number.
     */
    private CodeEntry pendingIdsRecord = null;
	
    /**
     * API singleton. The constructor registers this object with it as a listener, and every send,
     * cancel and acknowledgement goes through it.
     */
    private ViberApi eventDispatcher = ViberApiImpl.getInstance();
    private NotificationsStorage notificationStore = NotificationsStorage.getInstance();
    /**
     * Conversation objects in insertion order. They are searched with contains, indexOf and
     * removeElement, and by their toString text compared with ContactManager.isSameNumber.
     */
    private Vector contacts = new Vector();
    /**
     * Number strings loaded from the code-3 record.
     */
    private Vector pendingNumbers = new Vector();
    /**
     * Maps a chat key (a number or a group id) to its history. It is filled by initConversations
     * and, on demand, by getConversation.
     */
    private Hashtable conversations = new Hashtable();
    /**
     * Maps the number text followed by the type digit to a MessageHeader, for example "12345" with
     * type 2 gives "123452". Queuing the same number and type again replaces the earlier header.
     */
    private Hashtable retryQueue = new Hashtable();
    
	/**
	 * Runs ConfirmationTimerTask every 60 000 ms, starting 60 000 ms after construction.
	 */
	private Timer scheduler = new Timer();
	/**
	 * Read and written only through the static getSyncThread and setSyncThread accessors below.
	 */
	private Thread syncThread = null;
	/**
	 * Starts at a random value from 0 up to Integer.MAX_VALUE - 1. loadStorage replaces it when
	 * the code-0 record parses. nextSequence increments before returning, so the first id issued
	 * is the start value plus one.
	 */
	private long sequence = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);

    /**
     * HistoryListener objects without duplicates. Callbacks run while this vector's monitor is
     * held.
     */
    private Vector listeners = new Vector();
    /**
     * Outgoing messages handed to the dispatcher and still awaiting delivery, a status change or a
     * cancel.
     */
    private Vector pendingMessages = new Vector();
    /**
     * Incoming picture messages whose download was requested by updateMessage. They leave this
     * vector in onMessageFailed or onMessageCanceled.
     */
    private Vector pendingMedia = new Vector();
    /**
     * Outgoing messages created with withLocation set. They are held unsent until
     * retryFailedMessages attaches coordinates and sends them.
     */
    private Vector failedMessages = new Vector();
    /**
     * Non-null while a retry pass is scheduled. queueFailedMessage schedules only when it is null,
     * and retryFailedMessages clears it before rescheduling.
     */
    private Timer retryTimer = null;

    private Object lock = new Object();
    private String storagePath;
    private GroupNotificationStorage cleaner;
    /**
     * Supplies the texts for the unavailable-image screen in updateMessage.
     */
    private Localizer localizer = AppContext.getInstance().getLocalizer();
	
    private static void logInfo(String msg) {
        Logger.log("INFO", "ViberDataManager: " + msg);
    }
    
    /**
     * Private. It is reached through DataManager(byte) from the holder class. Registering as a
     * listener comes first, then the file is loaded, then histories are built and the timer
     * starts.
     */
    private DataManager() {
        this.eventDispatcher.addListener(this);

        // StringBuffer.append(long) writes the constant as its decimal digits with a leading minus
        // sign. The file name under the private directory is therefore the same on every run.
        this.storagePath = new StringBuffer().append(System.getProperty("fileconn.dir.private")).append(
                                                                                                -8460398276075572593L).toString();

        try {
            // A non-empty result becomes the records list, and loadStorage parses it and starts
            // the SendThread. A null or empty result starts the SendThread with no group numbers.
            Vector savedRecords = FileUtils.readLines(this.storagePath, false);
            if (savedRecords != null && savedRecords.size() > 0) {
                logInfo("ViberDataManager: readed from file");
                this.records = savedRecords;
                loadStorage();
            } else {
                startWorker(new Vector(0));
            }
        } catch (Exception e) {
            logInfo("ViberDataManager: error: " + e.toString());
        }

        if (this.records == null) {
            logInfo("ViberDataManager: nothign red from file");
            // Starts from the item vector of a new ItemList and writes it immediately, so that a
            // later run reads a stored list back.
            this.records = new ItemList(1).getItems();

            try {
                saveStorage();
            } catch (Exception e) {
                logInfo("ViberDataManager: failed to init storage: " + e);
            }
        }

        // Builds one history per contact loaded from the file before the timer task can run.
        initConversations();
        this.cleaner = new GroupNotificationStorage();
        this.scheduler.schedule(new ConfirmationTimerTask(this), 60000L, 60000L);
    }
    
    public static DataManager getInstance() {
        return DataManagerHolder.instance;
    }
    
	/**
	 * Parses entries in the format persistContacts writes: number, type, muted and blocked,
	 * separated by "\r;\n". For example, "555\r;\n1\r;\ntrue\r;\nfalse" adds a muted, unblocked
	 * group 555 and returns "555" among the group numbers. An entry with fewer than four fields
	 * throws. loadStorage catches that, so contacts parsed before it stay in the list while the
	 * returned group numbers are lost.
	 */
	private Vector loadContacts(Vector entries) {
		Vector groupNumbers = new Vector();
		Enumeration e = entries.elements();
		while (e.hasMoreElements()) {
			String conversationRecord = (String) e.nextElement();
			String[] values = Utils.splitToArray(conversationRecord, "\r;\n");
			String number = values[0];
			int type = Integer.valueOf(values[1]);
			boolean muted = Utils.parseBoolean(values[2]);
			boolean blocked = Utils.parseBoolean(values[3]);
			this.contacts.addElement(Conversation.create(number, type, muted, blocked));
			if (type == 1)
				groupNumbers.addElement(number);
		}

		return groupNumbers;
	}
	
	/**
	 * Each call starts a new SendThread with the given number vector.
	 */
	private void startWorker(Vector contacts) {
		(new SendThread(this, contacts)).start();
	}
    
    /**
     * Walks every record under the lock and dispatches on its code. Codes other than 0, 1 and 3
     * are skipped. A failure inside one record is logged and the walk moves on to the next record.
     */
    private void loadStorage() {
        synchronized(this.lock) {
            Vector contactNumbers = new Vector();
            if (this.records != null) {
                for (int i = 0; i < this.records.size(); ++i) {
                    try {
                        CodeEntry record = (CodeEntry) this.records.elementAt(i);

                        switch(record.getCode()) {
                            case 0:
                                this.sequenceRecord = record;
                                try {
                                    // If the label does not parse, the random start value chosen
                                    // at field initialization is kept.
                                    this.sequence = Long.parseLong(record.getLabel());
                                } catch (Exception e) {
                                    logInfo("ViberDataManager: error while parsing seq: " + e.toString());
                                }
                                continue;
                            case 1:
                                Vector contacts = new Vector();
                                this.contactsRecord = record;
                                // Splits the label on the "\r;;\n" separator that ends each
                                // contact entry, then parses the resulting lines.
                                new KeyValueStore(this.contactsRecord.getLabel(), "\r;;\n", 1).copyLinesTo(contacts);
                                contactNumbers = loadContacts(contacts);
                                continue;
                            case 3:
                                this.pendingIdsRecord = record;
                                new KeyValueStore(this.pendingIdsRecord.getLabel(), "\r;;\n", 1).copyLinesTo(this.pendingNumbers);
                                continue;
                        }
                    } catch (Exception e) {
                        logInfo("ViberDataManager: error while parsing: " + e.toString());
                    }
                }
            }
            // Started after the walk with the group numbers from the code-1 record, or with an
            // empty vector when that record is absent or failed to parse.
            startWorker(contactNumbers);
        }
    }
    
	/**
	 * Increments, records and returns the next id while holding the lock, so concurrent senders
	 * never get the same value. Each call rewrites the whole storage file. For example, with
	 * sequence 41 the method returns 42 and stores the label "42". When records is null, the new
	 * record is kept only in memory.
	 */
	private long nextSequence() {
        long value;
		synchronized (this.lock) {
			long nextValue = this.sequence + 1L;
			this.sequence = nextValue;

            if (this.sequenceRecord == null) {
                this.sequenceRecord = new CodeEntry(0, 1, String.valueOf(this.sequence));
                if (this.records != null) {
                    this.records.addElement(this.sequenceRecord);
                    saveStorage();
                }
            } else {
                // The mode is forced to 1, the same value used when the record is created, before
                // the label is replaced.
                if (this.sequenceRecord.getMode() != 1) {
                    this.sequenceRecord.setMode(1);
                }
                this.sequenceRecord.setLabel(String.valueOf(this.sequence));
                saveStorage();
            }
            value = this.sequence;
		}

        return value;
    }
	
	public final void saveContacts() {
        this.persistContacts();
    }
	
	/**
	 * Rewrites the code-1 record from the current contacts while holding the lock. Every entry,
	 * the last included, ends with "\r;;\n". For example, contacts a (private, not muted, not
	 * blocked) and b (group, muted, not blocked) give
	 * "a\r;\n0\r;\nfalse\r;\nfalse\r;;\nb\r;\n1\r;\ntrue\r;\nfalse\r;;\n". An empty list removes
	 * the record from the file.
	 */
	private void persistContacts() {
        synchronized (lock) {
            if (contacts.isEmpty()) {
                if (records != null && contactsRecord != null) {
                    records.removeElement(contactsRecord);
                    saveStorage();
                }

                this.contactsRecord = null;
            } else {
                StringBuffer buf = new StringBuffer("");
                for (int i = 0; i < contacts.size(); ++i) {
                    Conversation cnv = (Conversation) this.contacts.elementAt(i);
                    buf.append(cnv.getNumber()).append("\r;\n").append(cnv.getType()).append("\r;\n").append(cnv.isMuted()).append("\r;\n").append(cnv.isBlocked()).append("\r;;\n");
                }

                String value = buf.toString();
                if (this.contactsRecord == null) {
                    this.contactsRecord = new CodeEntry(1, 1, value);
                    if (this.records != null) {
                        this.records.addElement(this.contactsRecord);
                        this.saveStorage();
                    }
                } else {
                    if (this.contactsRecord.getMode() != 1) {
                        this.contactsRecord.setMode(1);
                    }

                    this.contactsRecord.setLabel(value);
                    this.saveStorage();
                }
            }
            
        }
    }

	private void queueRetry(int type, String number, long timestamp) {
        this.queueRetryWithParams(type, number, timestamp, new Hashtable(0));
    }
    
    /**
     * The window is 1 209 600 000 ms. The key is built the same way as in removeRetry, so a later
     * cancel for the same number and type finds the entry.
     */
    private void queueRetryWithParams(int type, String number, long timestamp, Hashtable params) {
        // Entries older than two weeks are not queued.
        if (number != null && number.length() > 0 && timestamp + 1209600000L > System.currentTimeMillis()) {
            MessageHeader header = new MessageHeader(type, number, timestamp, params);
            synchronized (this.retryQueue) {
                this.retryQueue.put(new StringBuffer().append(number).append(type).toString(), header);
            }
        }
    }
    
	private void removeRetry(String number, int type) {
        if (number != null && number.length() > 0) {
            synchronized (this.retryQueue) {
                this.retryQueue.remove(new StringBuffer().append(number).append(type).toString());
            }
        }
    }
    
    /**
     * Keys each history by the contact's toString text. resolveNumber and getOrCreateContact match
     * against that same text.
     */
    private void initConversations() {
        synchronized (this.lock) {
            for(int i = 0; i < contacts.size(); ++i) {
                String num = this.contacts.elementAt(i).toString();
                ConversationHistoryManager conv = new ConversationHistoryManager(num);
                this.conversations.put(num, conv);
            }
        }
    }
	
	/**
	 * Maps a message's group key to the stored contact text that ContactManager.isSameNumber
	 * treats as the same number, so differently written numbers share one history. When nothing
	 * matches, it rewrites the contact record, registers a fresh history under the key and returns
	 * the key itself. A null or empty key throws IllegalArgumentException.
	 */
	private String resolveNumber(Message message) {
        String groupKey = message.getGroupKey();
        if (groupKey != null && groupKey.length() != 0) {
            synchronized (lock) {
                for (int i = 0; i < contacts.size(); ++i) {
                    String num = contacts.elementAt(i).toString();
                    if (ContactManager.isSameNumber(groupKey, num)) {
                        return num;
                    }
                }

                Conversation.of(message.getGroupKey(), message.getGroupType());
                this.persistContacts();
                this.conversations.put(groupKey, new ConversationHistoryManager(groupKey));
                return groupKey;
            }
        } else {
            throw new IllegalArgumentException("Phone number cannot be blank");
        }
    }
    
    /**
     * Creates and registers a history on a miss, so a non-empty key always yields a history. A
     * null or empty key throws IllegalArgumentException.
     */
    public final ConversationHistoryManager getConversation(String groupKey) {
        if (groupKey != null && groupKey.length() != 0) {
            ConversationHistoryManager conv;
            synchronized (lock) {
                conv = (ConversationHistoryManager) this.conversations.get(groupKey);
                if (conv == null) {
                    conv = new ConversationHistoryManager(groupKey);
                    this.conversations.put(groupKey, conv);
                }
            }

            return conv;
        } else {
            throw new IllegalArgumentException("Phone number cannot be empty");
        }
    }
	
	/**
	 * Writes the whole records list on every call. A failed write is only logged, so the file can
	 * lag behind memory until the next successful save.
	 */
	private void saveStorage() {
        synchronized (this.lock) {
            try {
                FileUtils.writeLines(this.storagePath, this.records);
            } catch (Exception e) {
                logInfo("ViberDataManager: save: " + e);
            }
        }

    }
	
	/**
	 * Normalizes the key and then adds the message to its history, returning what
	 * ConversationHistoryManager.add reports. The != compares references: when resolveNumber
	 * returns the stored contact's string, setGroupId is given that string. A null message and a
	 * blank key both end in IllegalArgumentException.
	 */
	private boolean routeMessage(Message message) {
        if (message == null) {
            throw new IllegalArgumentException("Message cannot be null");
        } else {
            String key = message.getGroupKey();
            String resolved = resolveNumber(message);
            if (key != resolved) {
                message.setGroupId(resolved);
            }

            ConversationHistoryManager conv = getConversation(message.getGroupKey());
            return conv.add(message);
        }
    }
	
	/**
	 * Private chat message, group type 0.
	 */
	public final TextMessage createTextMessage(String text, String number, float latitude, float longitude, boolean withLocation) {
        return createTextMessage(text, number, latitude, longitude, withLocation, 0);
    }
	
	/**
	 * Builds an outgoing (direction 1), read message with status 1 and a fresh sequence number.
	 * Blank text or a blank number returns null and does nothing. With withLocation set, the
	 * message waits in failedMessages for the retry pass. Otherwise it is sent now and tracked in
	 * pendingMessages. Listeners get onChanged in both cases.
	 */
	private TextMessage createTextMessage(String text, String number, float latitude, float longitude, boolean withLocation, int type) {
        TextMessage response = null;
        if (text != null && text.length() > 0 && number != null && number.length() > 0) {
            // For group messages the number is stored as the group id instead.
            String groupId = "";
            String recipient = number;
            if (type == 1) {
                groupId = number;
                recipient = "";
            }

            TextMessage textMessage = new TextMessage();
            textMessage.setDirection(1);
            textMessage.setSequence(nextSequence());
            textMessage.setStatus(1);
            textMessage.setTimeSent(System.currentTimeMillis());
            textMessage.setText(text);
            textMessage.setPhoneNumber(recipient);
            textMessage.setLatitude(latitude);
            textMessage.setLongitude(longitude);
            textMessage.setRead(true);
            textMessage.setGroupType(type);
            textMessage.setGroupId(groupId);
            TextMessage message = textMessage;
            response = textMessage;
            // A new Timer is made for each message, and it runs DeliveryTimerTask with this
            // message 10 ms later.
            Timer timer = new Timer();
            timer.schedule(new DeliveryTimerTask(this, message), 10L);
            if (withLocation) {
                this.queueFailedMessage(response);
            } else {
                this.eventDispatcher.sendTextMessage(response);
                synchronized (this.pendingMessages) {
                    this.pendingMessages.addElement(response);
                }
            }

            synchronized (this.listeners) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                    listener.onChanged();
                }
            }
        }
        
        return response;
    }
	
	/**
	 * Goes through the text path with group type 1. The path becomes the message text, and the
	 * number becomes the group id with an empty recipient.
	 */
	public final TextMessage createImageMessage(String path, String number, float latitude, float longitude, boolean withLocation) {
        return createTextMessage(path, number, latitude, longitude, withLocation, 1);
    }
	
	/**
	 * Picture-style outgoing message with group type 0.
	 */
	public final PictureMessage createAudioMessage(String file, String number, float latitude, float longitude, boolean withLocation) {
        return createMedia(file, number, latitude, longitude, withLocation, 0);
    }
    
	/**
	 * Same as the method above but with group type 1.
	 */
	public final PictureMessage createVideoMessage(String file, String number, float latitude, float longitude, boolean withLocation) {
        return createMedia(file, number, latitude, longitude, withLocation, 1);
    }
    
	/**
	 * Unlike the text path, the message is added to its history immediately through routeMessage,
	 * after the thumbnail is prepared from the file. The phone number is always the given number,
	 * whatever the type. Blank file or number returns null.
	 */
	private PictureMessage createMedia(String file, String number, float latitude, float longitude, boolean withLocation, int type) {
        OutgoingPictureMessage response = null;
        if (file != null && file.length() > 0 && number != null && number.length() > 0) {
            OutgoingPictureMessage outgoingMessage = new OutgoingPictureMessage();
            outgoingMessage.setSequence(nextSequence());
            outgoingMessage.setStatus(1);
            outgoingMessage.setTimeSent(System.currentTimeMillis());
            outgoingMessage.setImageUrl(file);
            outgoingMessage.setThumbnailUrl(MediaContentHelper.prepareImageForSendingThumbnail(file));
            outgoingMessage.setPhoneNumber(number);
            outgoingMessage.setLatitude(latitude);
            outgoingMessage.setLongitude(longitude);
            outgoingMessage.setRead(true);
            outgoingMessage.setGroupType(type);
            OutgoingPictureMessage message = outgoingMessage;
            response = outgoingMessage;
            routeMessage(message);
            if (withLocation) {
                this.queueFailedMessage(response);
            } else {
                this.eventDispatcher.sendPictureMessage(response);
                synchronized (this.pendingMessages) {
                    this.pendingMessages.addElement(response);
                }
            }

            synchronized (this.listeners) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                    listener.onChanged();
                }
            }
        }
        
        return response;
    }
	
	/**
	 * Resends an outgoing message whose status is 0. It sets the history state to 1, adds the
	 * message to pendingMessages once, and dispatches by type. Outgoing messages with other
	 * statuses, and incoming messages, are ignored. A type other than 0 or 1 is marked pending but
	 * not sent. Send errors are logged.
	 */
	public final void addMessage(Message message) {
        if (message != null && message.getDirection() == 1) {
            if (message.getStatus() == 0) {
                ConversationHistoryManager conversation = getConversation(message.getGroupKey());
                if (conversation != null) {
                    conversation.setMessageState(message, 1);
                    synchronized (this.pendingMessages) {
                        if (!this.pendingMessages.contains(message)) {
                            this.pendingMessages.addElement(message);
                        }
                    }
                }

                try {
                    switch(message.getType()) {
                        case 0:
                            TextMessage textMessage = (TextMessage) message;
                            this.eventDispatcher.sendTextMessage(textMessage);
                            synchronized (this.listeners) {
                                for(int i = 0; i < this.listeners.size(); ++i) {
                                    HistoryListener listnener = (HistoryListener) this.listeners.elementAt(i);
                                    listnener.onChanged();
                                }
                            }

                            return;
                        case 1:
                            OutgoingPictureMessage pic = (OutgoingPictureMessage) message;
                            pic.setGroupType(message.getGroupType());
                            this.eventDispatcher.sendPictureMessage(pic);
                            synchronized (this.listeners) {
                                for(int i = 0; i < this.listeners.size(); ++i) {
                                    HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                                    listener.onChanged();
                                }
                            }

                            return;
                    }
                } catch (Exception e) {
                    Logger.describeError(e, "ViberDataManager", "resendMessage");
                }

            }
        }
    }
    
	/**
	 * Cancels an outgoing message whose status is 1. It sets the history state to 0, removes the
	 * message from the pending and failed queues, and asks the dispatcher to cancel by type.
	 * Callers such as clearData and getDraft invoke it while holding the pendingMessages monitor.
	 * Java monitors are reentrant, so the inner synchronized block does not block them.
	 */
	public final void deleteMessage(Message message) {
        if (message != null && message.getDirection() == 1) {
            if (message.getStatus() == 1) {
                ConversationHistoryManager conversation = getConversation(message.getGroupKey());
                if (conversation != null) {
                    conversation.setMessageState(message, 0);
                    synchronized (this.pendingMessages) {
                        this.pendingMessages.removeElement(message);
                    }

                    synchronized (this.failedMessages) {
                        this.failedMessages.removeElement(message);
                    }
                }

                try {
                    switch(message.getType()) {
                        case 0:
                            TextMessage textMessage = (TextMessage) message;
                            this.eventDispatcher.cancelTextMessage(textMessage);
                            return;
                        case 1:
                            // Only the picture branch sets the message's own status to 0 before
                            // the cancel call.
                            message.setStatus(0);
                            OutgoingPictureMessage outgoingMessage = (OutgoingPictureMessage) message;
                            this.eventDispatcher.cancelPictureMessage(outgoingMessage);
                    }
                } catch (Exception e) {
                    Logger.describeError(e, "ViberDataManager", "cancelMessage");
                }

            }
        }
    }
    
	/**
	 * Requests the download of an incoming picture whose status is not already 5. When getEnabled
	 * is true, it sets the history state to 5, calls sendComposedMessage and tracks the message in
	 * pendingMedia. Otherwise it builds a CommandScreen with the localized unavailable-image
	 * texts. Non-picture types do nothing.
	 */
	public final void updateMessage(Message message) {
        if (message != null && message.getDirection() == 0) {
            if (message.getStatus() != 5) {
                try {
                    switch(message.getType()) {
                        case 1:
                            IncomingPictureMessage composedMessage = (IncomingPictureMessage) message;
                            if (composedMessage.getEnabled()) {
                                ConversationHistoryManager conversation = getConversation(composedMessage.getGroupKey());
                                if (conversation != null) {
                                    conversation.setMessageState(composedMessage, 5);
                                }

                                this.eventDispatcher.sendComposedMessage(composedMessage);
                                synchronized (this.pendingMedia) {
                                    this.pendingMedia.addElement(composedMessage);
                                }
                                return;
                            }

                            CommandScreen view = new CommandScreen(this.localizer.getString("UNAVAILABLE_IMAGE"));
                            view.setMessage(this.localizer.getString("IMAGE_IS_NOT_AVAILABLE"));
                            view.setBusy(false);
                    }
                } catch (Exception e) {
                    Logger.describeError(e, "ViberDataManager", "downloadMedia");
                }

            }
        }
    }

    /**
     * Returns Conversation.of for the stored contact text when ContactManager.isSameNumber matches
     * a stored contact, otherwise for the key as given. For example, if "15550001" matches the
     * stored "+15550001", the result is built from "+15550001". A null or empty key throws
     * IllegalArgumentException.
     */
    public final Conversation getOrCreateContact(String groupKey, int type) {
        if (groupKey != null && groupKey.length() != 0) {
            Conversation conversation = null;
            synchronized (this.lock) {
                for(int i = 0; i < this.contacts.size(); ++i) {
                    String num = this.contacts.elementAt(i).toString();
                    if (ContactManager.isSameNumber(groupKey, num)) {
                        groupKey = num;
                        conversation = Conversation.of(groupKey, type);
                        break;
                    }
                }
            }

            if (conversation == null) {
                conversation = Conversation.of(groupKey, type);
            }

            return conversation;
        } else {
            throw new IllegalArgumentException("Phone number cannot be blank");
        }
    }

	/**
	 * Clears all chat data: histories, contacts, notifications, group notifications and the media,
	 * pending and failed queues, then notifies listeners. The sequence and pending-number records
	 * survive, so numbering continues after the reset. clearAll drops those two records first when
	 * they should go too.
	 */
	public final void clearData() {
        synchronized (this.lock) {
            ConversationHistoryManager conversation;
            // clear() sits in the loop's update clause, so it runs on each history right after
            // nextElement fetches it.
            for (Enumeration e = this.conversations.elements(); e.hasMoreElements(); conversation.clear()) {
                conversation = (ConversationHistoryManager) e.nextElement();
            }

            this.conversations.clear();
            this.contacts.removeAllElements();
            this.contactsRecord = null;
            if (this.records != null) {
                // The records are rebuilt with only the code-0 and code-3 entries, which drops the
                // contacts record from the file.
                this.records.removeAllElements();
                if (this.sequenceRecord != null) {
                    this.records.addElement(this.sequenceRecord);
                }

                if (this.pendingIdsRecord != null) {
                    this.records.addElement(this.pendingIdsRecord);
                }

                this.saveStorage();
            }
        }

        if (this.notificationStore.deleteAllNotifications()) {
            synchronized (this.listeners) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    this.listeners.elementAt(i);
                }
            }
        }

        this.cleaner.save();
        synchronized (this.pendingMedia) {
            this.pendingMedia.removeAllElements();
        }

        synchronized (this.pendingMessages) {
            // Walks backwards because deleteMessage removes status-1 messages from this vector,
            // and a reverse index stays valid after a removal. A failure on one message is ignored
            // so the rest still get cancelled. removeAllElements then drops whatever deleteMessage
            // left behind.
            for(int i = this.pendingMessages.size() - 1; i >= 0; --i) {
                try {
                    this.deleteMessage((Message) this.pendingMessages.elementAt(i));
                } catch (Exception e) {
                }
            }

            this.pendingMessages.removeAllElements();
        }

        synchronized (this.failedMessages) {
            this.failedMessages.removeAllElements();
        }

        synchronized (this.listeners) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                listener.onChanged();
            }
        }
    }
    
	/**
	 * Also forgets the pending numbers and picks a new random sequence start. It nulls the code-0
	 * and code-3 records before clearData runs, so the rebuilt list keeps neither. Re-entering the
	 * lock inside clearData works because Java monitors are reentrant.
	 */
	public final void clearAll() {
        synchronized (this.lock) {
            this.pendingNumbers.removeAllElements();
            this.sequence = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
            this.sequenceRecord = null;
            this.pendingIdsRecord = null;
            this.clearData();
        }
    }
	
	/**
	 * Removes one chat completely. It deletes the image and thumbnail files of picture messages in
	 * the batch that loadMessages returns for a null anchor with a limit of 25. getDraft is called
	 * only for its side effect of cancelling this number's pending and failed messages. Then the
	 * contact is removed and persisted, and its history is cleared and unregistered. Groups are
	 * also removed from ContactManager and from the group notification store.
	 */
	public final void clearContact(Conversation contact) {
        if (contact != null) {
            Message[] removedMessages = this.getMessagesAfter(contact, (Message) null);
            String number = contact.getNumber();
            int type = contact.getType();
            this.getDraft(number);
            synchronized (this.lock) {
                if (removedMessages != null && removedMessages.length > 0) {
                    for(int i = 0; i < removedMessages.length; ++i) {
                        if (removedMessages[i].getType() == 1) {
                            String file = ((PictureMessage) removedMessages[i]).getImageUrl();
                            if (file != null) {
                                MediaContentHelper.deleteFile(file);
                            }

                            file = ((PictureMessage) removedMessages[i]).getThumbnailUrl();
                            if (file != null) {
                                MediaContentHelper.deleteFile(file);
                            }
                        }
                    }
                }

                this.contacts.removeElement(contact);
                this.persistContacts();
                // getConversation creates a history if none was registered, so clear always has a
                // target before the key is removed.
                ConversationHistoryManager conversation = this.getConversation(number);
                conversation.clear();
                this.conversations.remove(number);
                if (type == 1) {
                    ContactManager.getInstance().removeGroup(number);
                    this.cleaner.removeAll(number);
                }
            }

            synchronized (this.listeners) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                    listener.onChanged();
                }

            }
        }
    }
	
	/**
	 * Returns null when there are no contacts. Otherwise it returns a SortedVector of the contacts
	 * whose history has a first message, which may be empty. The vector is sorted with
	 * ConversationComparator mode 0 outside the lock.
	 */
	public final Vector getAllContacts() {
        SortedVector response = null;
        synchronized (this.lock) {
            if (!this.contacts.isEmpty()) {
                response = new SortedVector();
                Conversation conversation;
                for (Enumeration e = this.contacts.elements(); e.hasMoreElements(); ) {
                    conversation = (Conversation) e.nextElement();
                    Message lastMessage = this.getLastMessage(conversation);
                    if (lastMessage != null) {
                        response.addElement(conversation);
                    }
                }
            }
        }

        if (response != null) {
            response.setComparator(new ConversationComparator(this, (byte) 0));
            response.resort();
        }

        return response;
    }
	
	/**
	 * Returns the already stored equal instance when there is one, and rewrites the contact record
	 * in that case. A newly added contact is only appended in memory and reaches the file on the
	 * next persistContacts call.
	 */
	public final Conversation addContact(Conversation data) {
        if (!this.contacts.contains(data)) {
            this.contacts.addElement(data);
        } else {
            data = (Conversation) this.contacts.elementAt(this.contacts.indexOf(data));
            this.persistContacts();
        }

        return data;
	}
	
	/**
	 * Returns null for contacts that are not in the list, so a stray Conversation does not get a
	 * history created for it.
	 */
	public final Message getLastMessage(Conversation contact) {
        Message response = null;
        if (contact != null) {
            String groupId = contact.getNumber();
            synchronized (this.lock) {
                if (this.contacts.contains(contact)) {
                    response = this.getConversation(groupId).getFirst();
                }
            }
        }

        return response;
    }
	
	/**
	 * Scans the group notifications from the end for the first one with type 1. Private contacts
	 * have none, so the result is null for them.
	 */
	public final GroupNotification getLatestIncoming(Conversation contact) {
        GroupNotification response = null;
        if (contact != null) {
            synchronized (this.lock) {
                if (this.contacts.contains(contact)) {
                    Vector list = this.getContactMessages(contact);

                    for(int i = list.size() - 1; i >= 0; --i) {
                        GroupNotification data = (GroupNotification) list.elementAt(i);
                        if (data.getType() == 1) {
                            response = data;
                            break;
                        }
                    }
                }

            }
        }

        return response;
    }
	
	/**
	 * Scans from the start for the first notification of type 0, the opposite direction to
	 * getLatestIncoming.
	 */
	public final GroupNotification getLatestOutgoing(Conversation contact) {
        GroupNotification response = null;
        if (contact != null) {
            synchronized (this.lock) {
                if (this.contacts.contains(contact)) {
                    Vector list = this.getContactMessages(contact);

                    for(int i = 0; i < list.size(); ++i) {
                        GroupNotification data = (GroupNotification) list.elementAt(i);
                        if (data.getType() == 0) {
                            response = data;
                            break;
                        }
                    }
                }

            }
        }

        return response;
    }
	
	/**
	 * Loads up to 25 messages relative to the given message. A null message is passed straight to
	 * loadMessages.
	 */
	public final Message[] getMessagesAfter(Conversation contact, Message message) {
        Message[] response = null;
        if (contact != null) {
            ConversationHistoryManager conversation = this.getConversation(contact.getNumber());
            response = conversation.loadMessages(25, message);
        }

        return response;
    }
	
	/**
	 * Only groups have notifications. Any other contact gets a new empty vector, so callers can
	 * iterate without a null check.
	 */
	public final java.util.Vector getContactMessages(Conversation contact) {
        Vector response = new Vector();
        if (contact != null && contact.getType() == 1) {
            response = this.cleaner.getNotifications(contact.getNumber());
        }

        return response;
    }
	
	public final boolean containsMessage(Conversation contact, Message message) {
        boolean response = false;
        if (contact != null) {
            ConversationHistoryManager conversation = this.getConversation(contact.getNumber());
            response = conversation.hasOlder(message);
        }

        return response;
    }
	
	public final ViberNotification[] getRecords() {
        return this.notificationStore.getAllNotifications();
    }

	public final int countMessages(Conversation contact) {
        int response = 0;
        if (contact != null) {
            ConversationHistoryManager conversation = this.getConversation(contact.getNumber());
            response = conversation.unsavedCount();
        }

        return response;
    }
	
	public final void addListener(HistoryListener listener) {
        if (listener != null) {
            synchronized (this.listeners) {
                if (!this.listeners.contains(listener)) {
                    this.listeners.addElement(listener);
                }

            }
        }
    }

	/**
	 * Listeners get onChanged only when the history's sendPending reports true.
	 */
	public final void notifyListeners(Conversation contact) {
        if (contact != null) {
            ConversationHistoryManager conversation = this.getConversation(contact.getNumber());
            if (conversation.sendPending()) {
                synchronized (this.listeners) {
                    for(int i = 0; i < this.listeners.size(); ++i) {
                        HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                        listener.onChanged();
                    }
                }
            }
        }
    }
    
	/**
	 * Acts only on unread messages. Any exception, including one thrown by a listener, is
	 * swallowed.
	 */
	public final void markMessageRead(Message message) {
        if (message != null) {
            if (!message.isRead()) {
                try {
                    ConversationHistoryManager conversation = this.getConversation(message.getGroupKey());
                    conversation.markRead(message);
                    synchronized (this.listeners) {
                        for(int i = 0; i < this.listeners.size(); ++i) {
                            HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                            listener.onChanged();
                        }
                    }
                } catch (Exception e) {
                }

            }
        }
    }
    
	public final void removeListener(HistoryListener listener) {
        if (listener != null) {
            synchronized (this.listeners) {
                this.listeners.removeElement(listener);
            }
        }
    }

    private void removeNotification(ViberNotification record) {
        if (record != null) {
            this.notificationStore.deleteNotification(record);
            synchronized (this.listeners) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    this.listeners.elementAt(i);
                }
            }
        }
    }

    /**
     * Deletes the notification that the store matches for the given string, and reports whether it
     * did.
     */
    public final void setDraft(String draft) {
        if (this.notificationStore.deleteNotification(draft)) {
            synchronized (this.listeners) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    this.listeners.elementAt(i);
                }
            }
        }
    }

	/**
	 * Acknowledges the id to the dispatcher first, then searches the histories for a pinned
	 * message with that hash. The first match is marked deleted, its contact is resolved, and
	 * listeners get onMessageAdded. An unmatched hash is still acknowledged but notifies nobody.
	 */
	public final void onMessageRead(String hash, long timestamp) {
        if (hash != null && hash.length() != 0) {
            this.eventDispatcher.sendMessageById(hash, timestamp);
            Enumeration iter = this.conversations.elements();
            Conversation contact = null;
            Message message = null;
            while (iter.hasMoreElements()) {
                ConversationHistoryManager conversation = (ConversationHistoryManager) iter.nextElement();
                message = conversation.getPinnedMessage(hash);
                if (message != null) {
                    conversation.markDeleted(message);
                    contact = this.getOrCreateContact(message.getGroupKey(), message.getGroupType());
                    break;
                }
            }

            if (contact != null && message != null) {
                synchronized (this.listeners) {
                    for(int i = 0; i < this.listeners.size(); ++i) {
                        HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                        listener.onMessageAdded(message);
                    }
                }

            }
        }
    }

	/**
	 * Acknowledges the token and send time before storing the message. If the history declines the
	 * message, nothing else happens. A blank key is logged and dropped.
	 */
	public final void onMessageReceived(Message message) {
        try {
            this.eventDispatcher.sendMessageByIdReverse(message.getToken(), message.getTimeSent());
            if (!this.routeMessage(message)) {
                return;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }

        Conversation contact = this.getOrCreateContact(message.getGroupKey(), message.getGroupType());
        // Every listener is asked, even after one has returned true. Any true answer selects the
        // foreground sound. Silent messages and muted contacts play nothing.
        boolean rejected = false;
        synchronized (this.listeners) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                if (listener.onMessageRejected(message)) {
                    rejected = true;
                }
            }
        }

        if (!message.isSilent() && !contact.isMuted()) {
            if (rejected) {
                SoundPlayer.playSound("/incoming_fg.mp3");
            } else {
                SoundPlayer.playSound("/incoming_bg.mp3");
            }
        }

    }

	/**
	 * Marks the message delivered (state 2), stops tracking it as pending, and reports it through
	 * onMessageUpdated.
	 */
	public final void onMessageDelivered(Message message) {
        if (message != null) {
            ConversationHistoryManager conversation = this.getConversation(message.getGroupKey());
            if (conversation != null) {
                conversation.setMessageState(message, 2);
                synchronized (this.pendingMessages) {
                    this.pendingMessages.removeElement(message);
                }
            }

            this.getOrCreateContact(message.getGroupKey(), message.getGroupType());
            synchronized (this.listeners) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                    listener.onMessageUpdated(message);
                }

            }
        }
    }
    
	/**
	 * Sets the history state to 0 and stops tracking the message as pending. Listeners get
	 * onMessageStateChanged with the result. Only when none of them returns true does each
	 * listener also get onMessageRead.
	 */
	public final void onMessageStatusChanged(Message message, int result) {
        if (message != null) {
            if (message.getStatus() == 1 && System.currentTimeMillis() - message.getTimeSent() <= 600000L && result != 1) {
                try {
                    message.getType();
                } catch (Exception e) {
                }
            }

            ConversationHistoryManager conversation = this.getConversation(message.getGroupKey());
            if (conversation != null) {
                conversation.setMessageState(message, 0);
                synchronized (this.pendingMessages) {
                    this.pendingMessages.removeElement(message);
                }
            }

            this.getOrCreateContact(message.getGroupKey(), message.getGroupType());
            boolean rejected = false;
            synchronized (this.listeners) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                    if (listener.onMessageStateChanged(message, result)) {
                        rejected = true;
                    }
                }
            }

            if (!rejected) {
                synchronized (this.listeners) {
                    for(int i = 0; i < this.listeners.size(); ++i) {
                        HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                        listener.onMessageRead(message);
                    }
                }
            }
        }
    }

	/**
	 * Type 0 keeps only the newest update notice, type 1 is stored with a sound, and type 2
	 * handles a contact leaving. Any other type is not stored but is still passed to listeners.
	 * The only path that skips onRecordReceived is the early return for an update that is not
	 * newer.
	 */
	public final void onNotificationReceived(ViberNotification data) {
        logInfo("onNotificationReceived()");
        if (data != null) {
            switch(data.getType()) {
                case 0:
                    ViberUpdateNotification outgoing = this.notificationStore.getUpdateNotification();
                    if (outgoing != null) {
                        // Stops when the stored update's version compares equal to or above the
                        // incoming one. A newer one replaces the stored notice.
                        if (outgoing.getUpdateVersion().compareTo(((ViberUpdateNotification) data).getUpdateVersion()) >= 0) {
                            return;
                        }

                        this.removeNotification(outgoing);
                    }

                    this.notificationStore.addNotification(data);
                    SoundPlayer.playSound("/incoming_bg.mp3");
                    break;
                case 1:
                    this.notificationStore.addNotification(data);
                    SoundPlayer.playSound("/incoming_bg.mp3");
                    break;
                case 2:
                    try {
                        String number = ((ContactLeaveNotification) data).getPhoneNumber();
                        // Cancels this number's pending and failed messages. Any recovered text is
                        // kept as the history's active key.
                        String draft = this.getDraft(number);
                        if (draft != null) {
                            this.setActiveKey(number, draft);
                        }

                        synchronized (this.lock) {
                            if (number != null && number.length() > 0) {
                                synchronized (this.lock) {
                                    if (this.pendingNumbers != null) {
                                        for (int i = 0; i < this.pendingNumbers.size(); ++i) {
                                            if (ContactManager.isSameNumber(number, (String) this.pendingNumbers.elementAt(i))) {
                                                // Only the first entry that
                                                // ContactManager.isSameNumber matches is removed.
                                                this.pendingNumbers.removeElementAt(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }

                            synchronized (this.lock) {
                                // Rebuilds the label from the remaining numbers, for example "111"
                                // and "222" give "111\r;;\n222\r;;\n". This matches the format
                                // loadStorage splits.
                                StringBuffer buffer = new StringBuffer("");
                                for (int i = 0; i < this.pendingNumbers.size(); ++i) {
                                    buffer.append(this.pendingNumbers.elementAt(i)).append("\r;;\n");
                                }

                                String value = buffer.toString();
                                if (this.pendingIdsRecord == null) {
                                    this.pendingIdsRecord = new CodeEntry(3, 1, value);
                                    if (this.records != null) {
                                        this.records.addElement(this.pendingIdsRecord);
                                        this.saveStorage();
                                    }
                                } else {
                                    if (this.pendingIdsRecord.getMode() != 1) {
                                        this.pendingIdsRecord.setMode(1);
                                    }

                                    this.pendingIdsRecord.setLabel(value);
                                    this.saveStorage();
                                }
                            }
                        }
                    } catch (Exception e) {
                        logInfo("onNotificationReceived(): " + e);
                    }
            }

            synchronized (this.listeners) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                    listener.onRecordReceived(data);
                }

            }
        }
    }
    
	/**
	 * Removes a type-1 entry, the kind queueTextRetry adds. flushRetryQueue sends type 1 with
	 * sendMessageByIdReverse.
	 */
	public final void removeMediaRetryAlt(String number) {
        this.removeRetry(number, 1);
    }
    
	/**
	 * Queues type 1, the same key that removeMediaRetryAlt clears.
	 */
	public final void queueTextRetry(String recipient, long timestamp) {
        this.queueRetry(1, recipient, timestamp);
    }
	
	/**
	 * Removes a type-0 entry, the kind queueMediaRetry adds.
	 */
	public final void removeTextRetry(String number) {
        this.removeRetry(number, 0);
    }

	/**
	 * Queues type 0. flushRetryQueue sends it with sendMessageById.
	 */
	public final void queueMediaRetry(String recipient, long timestamp) {
        this.queueRetry(0, recipient, timestamp);
    }

	/**
	 * Sets the history state to 6, drops the message from pendingMedia, and reports it through
	 * onMessageSent.
	 */
	public final void onMessageFailed(Message message) {
        if (message != null) {
            ConversationHistoryManager conversation = this.getConversation(message.getGroupKey());
            if (conversation != null) {
                conversation.setMessageState(message, 6);
                synchronized (this.pendingMedia) {
                    this.pendingMedia.removeElement(message);
                }
            }

            this.getOrCreateContact(message.getGroupKey(), message.getGroupType());
            synchronized (this.listeners) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                    listener.onMessageSent(message);
                }
            }

        }
    }
    
	/**
	 * A progress other than 1 sets state 7, drops the message from pendingMedia and reports
	 * onMessageProgress. A progress of 1 on a picture message only schedules DownloadFailedTask
	 * 3000 ms later on a new Timer. A progress of 1 on any other message type does nothing.
	 */
	public final void onMessageCanceled(Message message, int progress) {
        if (message != null) {
            if (1 != progress) {
                ConversationHistoryManager conversation = this.getConversation(message.getGroupKey());
                if (conversation != null) {
                    conversation.setMessageState(message, 7);
                    synchronized (this.pendingMedia) {
                        this.pendingMedia.removeElement(message);
                    }
                }

                this.getOrCreateContact(message.getGroupKey(), message.getGroupType());
                synchronized (this.listeners) {
                    for(int i = 0; i < this.listeners.size(); ++i) {
                        HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                        listener.onMessageProgress(message, progress);
                    }
                }

            } else {
                if (message.getType() == 1) {
                    Timer timer = new Timer();
                    timer.schedule(new DownloadFailedTask(this, message), 3000L);
                }
            }
        }
    }
    
	/**
	 * A non-empty group id resolves the group contact and reports which member is typing through
	 * onContactUpdated. Otherwise it resolves the private contact and calls onConnectionChanged. A
	 * blank number is ignored.
	 */
	public final void onTyping(String number, String groupId, boolean isTyping) {
        if (number != null && number.length() > 0) {
            Conversation contact;
            if (groupId != null && groupId.length() > 0) {
                contact = this.getOrCreateContact(groupId, 1);
            } else {
                contact = this.getOrCreateContact(number, 0);
            }

            synchronized (this.listeners) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                    if (groupId != null && groupId.length() > 0) {
                        listener.onContactUpdated(contact, number, isTyping);
                    } else {
                        listener.onConnectionChanged(contact, isTyping);
                    }
                }
            }
        }
    }

    /**
     * Builds an incoming (direction 0) text message with status 4 holding the given text. The
     * message is not stored anywhere.
     */
    public final TextMessage getTextMessage(String number) {
        TextMessage textMessage = new TextMessage();
        textMessage.setDirection(0);
        textMessage.setStatus(4);
        textMessage.setText(number);
        return textMessage;
    }

	/**
	 * Builds an incoming picture message with status 4. The message is not stored anywhere.
	 */
	public final PictureMessage getMediaMessage(String url, String number) {
        IncomingPictureMessage composedMessage = new IncomingPictureMessage(url, number);
        composedMessage.setStatus(4);
        return composedMessage;
    }

    /**
     * Removes one message from its chat. A still-pending message is first cancelled through
     * deleteMessage, which acts only on status 1. The message is then taken out of failedMessages.
     */
    public final void refreshMessage(Message message) {
        if (message != null) {
            ConversationHistoryManager conversation = this.getConversation(message.getGroupKey());
            if (conversation != null) {
                synchronized (this.pendingMessages) {
                    if (this.pendingMessages.contains(message)) {
                        this.deleteMessage(message);
                    }
                }

                synchronized (this.failedMessages) {
                    this.failedMessages.removeElement(message);
                }

                // Removing the only message of a private chat drops the whole contact.
                if (conversation.messageCount() == 1 && message.getGroupType() == 0) {
                    // clearContact notifies the listeners itself, so this branch does not call
                    // onChanged.
                    Conversation contact = Conversation.of(message.getGroupKey(), message.getGroupType());
                    this.clearContact(contact);
                } else {
                    conversation.remove(message);
                    synchronized (this.listeners) {
                        for(int i = 0; i < this.listeners.size(); ++i) {
                            HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                            listener.onChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * The name is stored through the history's setDraftMessage, and getContactName reads the same
     * value back.
     */
    public final void setContactName(Conversation contact, String name) {
        if (contact != null) {
            ConversationHistoryManager conversation = this.getConversation(contact.getNumber());
            if (conversation != null) {
                conversation.setDraftMessage(name);
            }
        }
    }

	public final String getContactName(Conversation contact) {
        String name = null;
        if (contact != null) {
            ConversationHistoryManager conversation = this.getConversation(contact.getNumber());
            if (conversation != null) {
                name = conversation.getDraftMessage();
            }
        }

        return name;
    }

	/**
	 * Stored as the history's location flag, and isContactFlagged reads it back.
	 */
	public final void setContactFlag(Conversation contact, boolean isEnabled) {
        if (contact != null) {
            ConversationHistoryManager conversation = this.getConversation(contact.getNumber());
            if (conversation != null) {
                conversation.setLocationEnabled(isEnabled);
            }
        }
    }

	public final boolean isContactFlagged(Conversation contact) {
        boolean locationEnabled = false;
        if (contact != null) {
            ConversationHistoryManager conversation = this.getConversation(contact.getNumber());
            if (conversation != null) {
                locationEnabled = conversation.getLocationEnabled();
            }
        }

        return locationEnabled;
    }
    
	private void setActiveKey(String number, String name) {
        if (number != null) {
            ConversationHistoryManager conversation = this.getConversation(number);
            if (conversation != null) {
                conversation.setActiveKey(name);
            }
        }
    }

	/**
	 * Only clears the history's active key. The contact stays in the contact list.
	 */
	public final void removeContact(Conversation contact) {
        if (contact != null) {
            this.setActiveKey(contact.getNumber(), null);
        }
    }

	public final String getContactAlias(Conversation contact) {
        String alias = null;
        if (contact != null) {
            ConversationHistoryManager conversation = this.getConversation(contact.getNumber());
            if (conversation != null) {
                alias = conversation.getActiveKey();
            }
        }

        return alias;
    }

	/**
	 * Looks the message up by the history's findByText with the given string.
	 */
	public final Message findMessage(Conversation contact, String guid) {
        Message message = null;
        if (contact != null) {
            ConversationHistoryManager conversation = this.getConversation(contact.getNumber());
            if (conversation != null) {
                message = conversation.findByText(guid);
            }
        }

        return message;
    }

	/**
	 * Asks the dispatcher for recent messages. onComplete calls this when the API reports that the
	 * stream is up.
	 */
	public final void flushConversations() {
		this.eventDispatcher.getRecentMessages();
	}
	
	public final void onPhoneNumberChanged(PhoneNumber number) {
	}

	/**
	 * Cancels every pending and failed outgoing message for the number and returns the text of the
	 * most recently added text message among them, or null when nothing matches. The text is set
	 * once, and a picture match sets it to "", which a text message found earlier in the list can
	 * still overwrite. For example, pending [text "hi", picture] gives "" for the picture and then
	 * "hi". Deleting while walking backwards keeps the index valid.
	 */
	public final String getDraft(String number) {
        String text = null;
        Message localMessage = null;
        if (number != null) {
            synchronized (this.pendingMessages) {
                for(int i = this.pendingMessages.size() - 1; i >= 0; --i) {
                    try {
                        localMessage = (Message) this.pendingMessages.elementAt(i);
                        if (localMessage != null && ContactManager.isSameNumber(number, localMessage.getGroupKey())) {
                            if (text == null || text.length() == 0) {
                                text = "";
                                if (localMessage.getType() == 0) {
                                    try {
                                        text = ((TextMessage) localMessage).getText();
                                    } catch (Exception e) {
                                        logInfo("stopMessageSending(): " + e);
                                    }
                                }
                            }

                            this.deleteMessage(localMessage);
                        }
                    } catch (Exception e) {
                        logInfo("stopMessageSending(): " + e);
                    }
                }

                // localMessage holds the last element visited, at index 0, and is only reported
                // when it matches the number.
                if (localMessage != null && ContactManager.isSameNumber(number, localMessage.getGroupKey())) {
                    localMessage.setStatus(0);
                    // Reported after the cancel so listeners see the state change for this number.
                    this.onMessageStatusChanged(localMessage, 0);
                }
            }
            
            // Entries here were added only by queueFailedMessage and never handed to the
            // dispatcher. They are dropped by index without any cancel call.
            synchronized (this.failedMessages) {
                // Reset so that a message already reported from the pending pass is not reported a
                // second time below.
                localMessage = null;
                for(int i = this.failedMessages.size() - 1; i >= 0; --i) {
                    try {
                        localMessage = (Message) this.failedMessages.elementAt(i);
                        if (localMessage != null && ContactManager.isSameNumber(number, localMessage.getGroupKey())) {
                            if (text == null || text.length() == 0) {
                                text = "";
                                if (localMessage.getType() == 0) {
                                    try {
                                        text = ((TextMessage) localMessage).getText();
                                    } catch (Exception e) {
                                        logInfo("stopMessageSending(): " + e);
                                    }
                                }
                            }

                            this.failedMessages.removeElementAt(i);
                        }
                    } catch (Exception e) {
                        logInfo("stopMessageSending(): " + e);
                    }
                }
            }
            
            if (localMessage != null && ContactManager.isSameNumber(number, localMessage.getGroupKey())) {
                localMessage.setStatus(0);
                this.onMessageStatusChanged(localMessage, 0);
            }

        }
        return text;
    }

    /**
     * Adds the message once and schedules a SendMessagesTask 30 000 ms later unless a pass is
     * already scheduled.
     */
    private void queueFailedMessage(Message message) {
        if (message != null) {
            synchronized (this.failedMessages) {
                if (!this.failedMessages.contains(message)) {
                    this.failedMessages.addElement(message);
                }

                if (this.retryTimer == null) {
                    this.retryTimer = new Timer();
                    this.retryTimer.schedule(new SendMessagesTask(this), 30000L);
                }

            }
        }
    }

    /**
     * Sends by type and tracks the message as pending. Unlike the create methods, it does not add
     * the message to a history here.
     */
    private void persistMessage(Message message, boolean isTextMessage) {
        if (message != null) {
            switch(message.getType()) {
                case 0:
                    TextMessage textMessage = (TextMessage) message;
                    this.eventDispatcher.sendTextMessage(textMessage);
                    break;
                case 1:
                    OutgoingPictureMessage pictureMessage = (OutgoingPictureMessage) message;
                    this.eventDispatcher.sendPictureMessage(pictureMessage);
            }

            synchronized (this.pendingMessages) {
                this.pendingMessages.addElement(message);
            }

            synchronized (this.listeners) {
                for(int i = 0; i < this.listeners.size(); ++i) {
                    this.listeners.elementAt(i);
                    if (!isTextMessage) {
                        this.getOrCreateContact(message.getGroupKey(), message.getGroupType());
                    }
                }

            }
        }
    }

    /**
     * Stores the message through routeMessage, so a null message or blank key throws before any
     * listener is called. Every listener then gets onMessageDeleted.
     */
    public final void onMessageSent(Message message) {
        this.routeMessage(message);
        synchronized (this.listeners) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                listener.onMessageDeleted(message);
            }
        }
    }

    /**
     * Type-2 entry with parameters. flushRetryQueue sends it to the header's group id, or to its
     * peer number when there is no group id.
     */
    public final void queueChatRetry(String id, long size, Hashtable stamp) {
        this.queueRetryWithParams(2, id, size, stamp);
    }

    public final void removeChatRetry(String id) {
        this.removeRetry(id, 2);
    }
    
	/**
	 * Resolves the group contact first. The notification is stored unless its status is 1 or its
	 * type is 2, and listeners are notified either way.
	 */
	public final void onGroupChanged(GroupNotification record) {
        logInfo("onGroupChanged()");
        Conversation contact = this.getOrCreateContact(record.getGroupId(), 1);
        if (record.getStatus() != 1 && record.getType() != 2) {
            this.cleaner.addNotification(record);
        }

        synchronized (this.listeners) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                listener.onNotificationAdded(contact, record);
            }
        }
    }
	
	public final void onFailedToCheckNumber(int reason) {
        logInfo("Data Manager:: onFailedToCheckNumber ");
        synchronized (this.listeners) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                listener.onCountChanged(reason);
            }
        }
    }
	
	public final void onReady() {
	}
	
	public final void onSyncCompleted() {
        synchronized (this.listeners) {
            for(int i = 0; i < this.listeners.size(); ++i) {
                HistoryListener listener = (HistoryListener) this.listeners.elementAt(i);
                listener.onRefresh();
            }
        }
    }

	/**
	 * Package-level accessors let the helper classes and timer tasks reach private state.
	 */
	static Hashtable getRetryQueue(DataManager manager) {
		return manager.retryQueue;
	}

	static ViberApi getEventDispatcher(DataManager manager) {
		return manager.eventDispatcher;
	}

	static Thread getSyncThread(DataManager manager) {
		return manager.syncThread;
	}

	static Thread setSyncThread(DataManager manager, Thread thread) {
		manager.syncThread = thread;
		return thread;
	}

	/**
	 * Copies and clears the queue under its monitor, then sends outside it, so entries queued
	 * during the sends wait for the next flush. Each entry is sent once and is not re-queued here.
	 */
	static void flushRetryQueue(DataManager manager) {
		Vector items = new Vector();
		synchronized (manager.retryQueue) {
			for (Enumeration e = manager.retryQueue.elements(); e.hasMoreElements();)
				items.addElement(e.nextElement());

			manager.retryQueue.clear();
		}

		for (int i = 0; i < items.size(); i++) {
			MessageHeader h = (MessageHeader) items.elementAt(i);
			if (h != null) {
				long time = System.currentTimeMillis();
				long hTime = h.getTime();
				long delta = time - hTime;
				// Entries older than the 14-day window are dropped. For example, a header 15 days
				// old has a delta of 1 296 000 000 ms, which is not below 1 209 600 000, so it is
				// skipped.
				if (delta < 1209600000L) {
					switch (h.getType()) {
					case 0:
						manager.eventDispatcher.sendMessageById(h.getName(), h.getTime());
						break;

					case 1:
						manager.eventDispatcher.sendMessageByIdReverse(h.getName(), h.getTime());
						break;

					case 2:
						// A type-2 header with neither a group id nor a peer number is discarded.
						if (h.getGroupId() != null)
							manager.eventDispatcher.sendMessageWithText(h.getName(), h.getTime(), h.getGroupId());
						else if (h.getPeerNumber() != null)
							manager.eventDispatcher.sendMessageWithTextReverse(h.getName(), h.getTime(), h.getPeerNumber());
						break;
					}
				}
			}
		}

	}

	// Used by the singleton holder.
	DataManager(byte marker) {
		this();
	}

	/**
	 * Lets package classes such as the timer tasks add a message to its history.
	 */
	static boolean storeMessage(DataManager manager, Message message) {
		return manager.routeMessage(message);
	}

	/**
	 * Clears retryTimer, then walks failedMessages in insertion order. The first message younger
	 * than 30 000 ms stops the walk and schedules a WaitingMessagesTask for the rest of its wait.
	 * Every older message before it is moved out. For example, a message sent 12 s ago gives d =
	 * 12 000 and a wait of 18 000 ms. Messages after the stopping point stay queued.
	 */
	static void retryFailedMessages(DataManager manager) {
		Vector items = new Vector();
		synchronized (manager.failedMessages) {
			manager.retryTimer = null;

			for (int i = 0; i < manager.failedMessages.size(); i++)
				try {
					Message m = (Message) manager.failedMessages.elementAt(i);
					long d = System.currentTimeMillis() - m.getTimeSent();
					if (d <= 30000L){
						  manager.retryTimer = new Timer();
                          manager.retryTimer.schedule(new WaitingMessagesTask(manager), 30000L - d);
                          break;
					} else {
						items.addElement(m);
                        manager.failedMessages.removeElementAt(i);
                        // Steps back after the removal so the next element, which shifted into
                        // this index, is not skipped.
                        i--;
					}
				} catch (Exception e) {
				}

		}
		for (int i = 0; i < items.size(); i++)
			try {
				Message m = (Message) items.elementAt(i);
				// Coordinates are read separately for each message. When no fix is available the
				// message is sent with the coordinates it already has.
				LocationHelper.LocationCoordinates pnt = LocationHelper.getInstance().getLocationCoordinates();
				if (pnt != null) {
					m.setLatitude(pnt.latitude);
					m.setLongitude(pnt.longitude);
					manager.persistMessage(m, true);
				} else  {
					manager.persistMessage(m, false);
				}
			} catch (Exception e) {
			}
	}
	

	// ---- The events of the API's notification queue (ContentListener), handed to the handlers
	// above in the order the queue defines them ----

	public final void onNameEvent(String token, long time) {
		onMessageRead(token, time);
	}

	public final void onNodeFetched(Message message) {
		onMessageReceived(message);
	}

	public final void onNodeSaved(Message message) {
		onMessageDelivered(message);
	}

	public final void onNodeEvent(Message message, int result) {
		onMessageStatusChanged(message, result);
	}

	public final void onFileInfo(ViberNotification info) {
		onNotificationReceived(info);
	}

	public final void onFailure(String number) {
		// A failure event removes the type-1 retry entry for that number.
		removeMediaRetryAlt(number);
	}

	/**
	 * A start event queues a type-1 retry entry for the recipient and time.
	 */
	public final void onStarted(String recipient, long time) {
		queueTextRetry(recipient, time);
	}

	/**
	 * A cancel event removes the type-0 retry entry.
	 */
	public final void onCancelled(String number) {
		removeTextRetry(number);
	}

	/**
	 * A finish event queues a type-0 retry entry.
	 */
	public final void onFinished(String recipient, long time) {
		queueMediaRetry(recipient, time);
	}

	/** A media download finished. */
	public final void onNodeRemoved(Message message) {
		onMessageFailed(message);
	}

	/** A media download failed with the given progress code. */
	public final void onNodeUpdated(Message message, int progress) {
		onMessageCanceled(message, progress);
	}

	/** The server stream is up: the recent messages are fetched. */
	public final void onComplete() {
		flushConversations();
	}

	/** The recent messages have all been handed on; the histories already hold them. */
	public final void onReset() {
	}

	/**
	 * Forwarded to onPhoneNumberChanged, which does nothing.
	 */
	public final void onPhotoInfo(PhoneNumber number) {
		onPhoneNumberChanged(number);
	}

	public final void onPathEvent(String number, String groupId, boolean isTyping) {
		onTyping(number, groupId, isTyping);
	}

	/**
	 * Forwards a chat event with its parameters to the type-2 retry queue.
	 */
	public final void onParamsEvent(String id, long time, Hashtable params) {
		queueChatRetry(id, time, params);
	}

	/**
	 * Removes the type-2 retry entry for that id.
	 */
	public final void onMessage(String id) {
		removeChatRetry(id);
	}

	public final void onCode(int reason) {
		onFailedToCheckNumber(reason);
	}

	public final void onItemInfo(GroupNotification info) {
		onGroupChanged(info);
	}
}
