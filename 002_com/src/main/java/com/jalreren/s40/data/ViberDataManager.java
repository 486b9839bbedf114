/*
 * Keeps the client's chat state and connects the messaging API to the screens that display it. A
 * small store of tagged DataString records (message sequence counter, conversation list,
 * registered numbers) is loaded from a private file at construction and rewritten whole by save()
 * after every change. Outgoing messages are built, stored in a per-conversation
 * ConversationHistoryMgr, then either sent at once or parked until a location is found or a
 * timeout expires. Messages in flight or downloading are tracked in separate vectors until an API
 * callback moves them to a final status. Every state change is broadcast to registered
 * IDataManagerListeners. Persistent state is guarded by syncObj, while each tracking vector, the
 * listener list and the pending-confirmation table each lock on themselves.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.contacts.ContactPhoneNumber;
import com.jalreren.s40.util.BooleanUtil;
import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.DataStringParser;
import com.jalreren.s40.util.DataVector;
import com.jalreren.s40.util.FileUtils;
import com.jalreren.s40.util.IComparator;
import com.jalreren.s40.util.LocationHelper;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.SimpleSortingVector;
import com.jalreren.s40.util.SoundPlayer;
import com.jalreren.s40.util.StringUtils;
import com.jalreren.s40.viberapi.INotificationListener;
import com.jalreren.s40.viberapi.IViberAPI;
import com.jalreren.s40.viberapi.ViberAPIFactory;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Singleton that is also the API's notification listener, so every onXxx callback below runs on
 * threads the API chooses.
 */
public class ViberDataManager implements IViberDataManager, INotificationListener {

	/**
	 * Its decimal text is appended to the private file-connection directory to form the storage
	 * file name.
	 */
	private static final long DATA_STORE_KEY = -8460398276075572593l;
	/**
	 * Stamped on every record written, and rewritten onto records that carry another version
	 * whenever they are updated.
	 */
	private static final int DATA_VERSION = 1;
	/**
	 * Record type tags stored in each DataString and matched by the switch in parseData.
	 */
	private static final int SEQUENCE = 0;
	private static final int CONVERSATION_LIST = 1;
	private static final int REGISTERED_NUMBERS = 3;

	/**
	 * Page size passed to ConversationHistoryMgr.getSpecifiedCountOfMessages for each history
	 * request.
	 */
	private static final int MSGS_HISTORY_PAGE_LENGTH = 50;

	/**
	 * Ten minutes (600000 ms), measured from a message's timeSent: onMessageFailed retries only
	 * within this window.
	 */
	private static final long SENDING_TIMEOUT = 10 * 60 * 1000;
	/**
	 * How long an outgoing message may sit in waitingMessages before it is sent with whatever
	 * location can be found.
	 */
	private static final long LOCATION_TIMEOUT = 10 * 1000; //10s

	/**
	 * Delay before a picture download that failed with reason 1 is requested again.
	 */
	private static final int PICTURE_DOWNLOADING_TIMEOUT = 3 * 1000; //3s
	/**
	 * Delay before onMessageFailed resends a message it has decided to retry.
	 */
	private static final int MESSAGE_RESENT_TIMEOUT = 3 * 1000; //3s

	/**
	 * All persisted records, written as one unit by save(); the three DataString fields below
	 * point at elements of this vector.
	 */
	private Vector savedData = null;

	/**
	 * Null until a record of its type exists, which tells the update methods whether to append a
	 * new record or overwrite the existing one.
	 */
	private DataString sequenceData = null;
	private DataString conversationsData = null;
	private DataString registeredNumbersData = null;
	
	/**
	 * Obtained once from the factory; the constructor registers this instance as its notification
	 * listener.
	 */
	IViberAPI viberAPI = ViberAPIFactory.getViberAPI();
	private NotificationsStorage nStorage = NotificationsStorage
			.getInstance();

	/**
	 * Conversation objects in insertion order; their IDs are the keys of historyManagers and are
	 * persisted by updateConversationsData.
	 */
	private Vector conversationsList = new Vector();
	private Vector registeredNumbersList = new Vector();
	/**
	 * Conversation ID to ConversationHistoryMgr; filled at start-up from conversationsList and
	 * extended lazily by getManager.
	 */
	private Hashtable historyManagers = new Hashtable();
	
	//Notifications confirmations
	Hashtable pendingConfirmations = new Hashtable();
	private Timer confirmationsTimer = new Timer();
	/**
	 * The thread of the current retry pass; the timer checks isAlive so that passes it starts
	 * never overlap.
	 */
	Thread confirmationsThread = null;

	/**
	 * Random non-negative start value, replaced by the persisted counter when the file has a
	 * SEQUENCE record.
	 */
	private long sequence = new Random(System.currentTimeMillis())
			.nextInt(Integer.MAX_VALUE);

	private Vector listeners = new Vector();

	/**
	 * Outgoing messages handed to the API and not yet confirmed sent, failed or cancelled; guarded
	 * by its own monitor.
	 */
	private Vector sendingMessages = new Vector();
	/**
	 * Incoming pictures whose download was requested and has not yet completed or failed.
	 */
	private Vector downloadingMessages = new Vector();

	/**
	 * Outgoing messages held back until a location is available or LOCATION_TIMEOUT passes;
	 * guarded by its own monitor, which also protects locationTimer.
	 */
	private Vector waitingMessages = new Vector();
	/**
	 * Non-null while a flush of waitingMessages is scheduled, so addWaitingMessage schedules at
	 * most one at a time.
	 */
	private Timer locationTimer = null;

	/**
	 * Lock for savedData, the record fields, conversationsList, registeredNumbersList,
	 * historyManagers and sequence.
	 */
	private Object syncObj = new Object();

	/**
	 * Full path of the storage file, computed once in the constructor.
	 */
	private String fname;

	private GroupNotificationStorage groupNotifStorage;

	/**
	 * Prefixes every log line with the class name.
	 */
	private static void out(String text) {
		Logger.print("ViberDataManager: " + text);
	}

	/**
	 * Holder class for the Singleton instance
	 *
	 */
	private static class ViberDataManagerHolder {
		/**
		 * Created when the holder class is first initialized, which happens on the first
		 * getInstance call, so construction is lazy.
		 */
		public static ViberDataManager instance = new ViberDataManager();
	}
	
	public static ViberDataManager getInstance() {
		return ViberDataManagerHolder.instance;
	}

	/**
	 * Loads or creates the store, builds history managers for the loaded conversations, and starts
	 * the confirmation-retry timer.
	 */
	private ViberDataManager() {
		viberAPI.registerNotificationListener(this);
		// The system property is concatenated as it is; if it is null the path starts with the
		// text "null".
		fname = System.getProperty("fileconn.dir.private") + DATA_STORE_KEY;

		// If reading fails or yields nothing, savedData stays null, and the branch below starts an
		// empty DataVector and writes it to the file.
		try {
			Vector tmp = FileUtils.readFromFile(fname);
			if (tmp != null && tmp.size() > 0) {
				out("ViberDataManager: readed from file");
				savedData = tmp;
				parseData();
			}

		} catch (Exception e) {
			out("ViberDataManager: error: " + e.toString());
		}

		if (savedData == null) {
			out("ViberDataManager: nothign red from file");
			DataVector contents = new DataVector(DATA_VERSION);
			savedData = contents.getData();
			try {
				save();
			} catch (Exception e) {
				out("ViberDataManager: failed to init storage: " + e);
			}

		}
		// Must follow parseData, since it walks conversationsList, which parsing fills.
		initHistoryManagers();
		initGroupNotifStorage();
		
		// Fires every 60 s after a first 60 s delay. A retry pass starts only when there is
		// something to send, streaming is active and no earlier pass is still running; the work
		// runs on a new thread so the timer thread is not held up by network calls.
		confirmationsTimer.schedule(new TimerTask() {
			
			public void run() {
				synchronized (pendingConfirmations) {
					if (!pendingConfirmations.isEmpty() && viberAPI.isStreamingActive()
							&& (confirmationsThread == null || !confirmationsThread.isAlive())) {
						confirmationsThread = new Thread() {
							public void run() {
								sendConfirmations();
							}
						};
						confirmationsThread.start();
					}
				}

			}
		}, 60 * 1000, 60 * 1000);
	}

	/**
	 * Rebuilds Conversation objects from entries written by updateConversationsData. Each entry
	 * splits on "\r;\n" into ID, group type, muted and left, in that order; for example
	 * "abc\r;\n0\r;\nfalse\r;\nfalse" yields conversation abc of type 0. A malformed entry throws
	 * out of this loop into parseData's catch, so it and any later entries of the record are
	 * skipped. Conversations already added are kept.
	 */
	private void parseConversations(Vector rawConversations) {
		String[] elems;
		String id;
		int gtype;
		boolean muted;
		boolean left;
		Enumeration e = rawConversations.elements();
		String tmp;
		while (e.hasMoreElements()) {
			tmp = (String) e.nextElement();
			elems = StringUtils.split(tmp, "\r;\n");
			
			id = elems[0];
			gtype = Integer.valueOf(elems[1]);
			muted = BooleanUtil.strToBool(elems[2]);
			left = BooleanUtil.strToBool(elems[3]);
			conversationsList.addElement(Conversation.create(id, gtype, muted, left));
			// For group conversations the group is looked up in ContactManager; the returned value
			// is discarded.
			if (gtype == 1) {
				ContactManager.getInstance().getGroupByID(id);
			}
		}
	}

	/**
	 * Dispatches each stored record by type, keeping a reference to it so later updates can change
	 * it in place. Each record is parsed inside its own try, so one corrupt record does not stop
	 * the others from loading.
	 */
	private void parseData() {
		synchronized (syncObj) {
			if (savedData == null) {
				return;
			}
			int i;
			DataString dataSet = null;
			for (i = 0; i < savedData.size(); i++) {
				try {
					dataSet = (DataString) savedData.elementAt(i);
					switch (dataSet.getType()) {
					case SEQUENCE:
						sequenceData = dataSet;
						try {
							// If the number cannot be parsed, the random start value stays in use,
							// but sequenceData still points at the record, so the next getSequence
							// overwrites it.
							sequence = Long.parseLong(dataSet.getData());
						} catch (Exception e) {
							out("ViberDataManager: error while parsing seq: "
									+ e.toString());
						}
						break;
					case CONVERSATION_LIST:
						Vector rawConversations = new Vector();
						conversationsData = dataSet;
						// Records are separated by "\r;;\n", the terminator written after every
						// entry by updateConversationsData and saveRegisteredNumbers.
						new DataStringParser(dataSet.getData(),
								"\r;;\n", 1)
								.getValuesArray(rawConversations);
						parseConversations(rawConversations);
						break;
					case REGISTERED_NUMBERS:
						registeredNumbersData = dataSet;
						// Numbers are parsed straight into the live list, with no further
						// splitting.
						new DataStringParser(dataSet.getData(),
								"\r;;\n", 1)
								.getValuesArray(registeredNumbersList);
						break;
					}
				} catch (Exception e) {
					out("ViberDataManager: error while parsing: "
							+ e.toString());
				}
			}
		}
	}

	/**
	 * Pre-increments the counter and persists it before returning, so every outgoing message costs
	 * one file write. With a seed of 41 the first call returns 42 and stores "42".
	 */
	private long getSequence() {
		synchronized (syncObj) {
			sequence++;
			// With no record yet, a new one is appended to savedData; it is written only when
			// savedData exists.
			if (sequenceData == null) {
				sequenceData = new DataString(SEQUENCE, DATA_VERSION, String
						.valueOf(sequence));
				if (savedData != null) {
					savedData.addElement(sequenceData);
					save();
				}
			} else {
				if (sequenceData.getVersion() != DATA_VERSION) {
					sequenceData.setVersion(DATA_VERSION);
				}
				sequenceData.setData(String.valueOf(sequence));
				save();
			}
			return sequence;
		}
	}

	/**
	 * Serialises the whole conversation list each time. Two conversations a (type 0) and g (type
	 * 1, muted) give "a\r;\n0\r;\nfalse\r;\nfalse\r;;\ng\r;\n1\r;\ntrue\r;\nfalse\r;;\n". An empty
	 * list removes the record from the file entirely instead of storing an empty string.
	 */
	private void updateConversationsData() {
		synchronized (syncObj) {
			if (!conversationsList.isEmpty()) {
				String list = "";
				for (int i = 0; i < conversationsList.size(); i++) {
					Conversation conv = (Conversation) conversationsList
							.elementAt(i);
					list += conv.getID()
							+ "\r;\n"
							+ conv.getGroupType()
							+ "\r;\n"
							+ conv.isMuted()
							+ "\r;\n"
							+ conv.isLeft()
							+ "\r;;\n";
				}
				if (conversationsData == null) {
					conversationsData = new DataString(CONVERSATION_LIST,
							DATA_VERSION, list);
					if (savedData != null) {
						savedData.addElement(conversationsData);
						save();
					}
				} else {
					if (conversationsData.getVersion() != DATA_VERSION) {
						conversationsData.setVersion(DATA_VERSION);
					}
					conversationsData.setData(list);
					save();
				}
			} else {
				// Clearing conversationsData afterwards makes the next non-empty update append a
				// fresh record.
				if (savedData != null && conversationsData != null) {
					savedData.removeElement(conversationsData);
					save();
				}
				conversationsData = null;
			}
		}
	}

	/**
	 * Appends without checking for duplicates and persists the whole list at once.
	 */
	private void addRegisteredNumber(String phoneNumber) {
		synchronized (syncObj) {
			registeredNumbersList.addElement(phoneNumber);
			saveRegisteredNumbers();
		}
	}

	/**
	 * Removes only the first stored number that ContactManager.isSimilarNumbers matches, then
	 * persists the list whether or not anything was removed.
	 */
	private void deleteRegisteredNumber(String phoneNumber) {
		synchronized (syncObj) {
			if (phoneNumber != null && phoneNumber.length() > 0) {
				synchronized (syncObj) {
					if (registeredNumbersList != null) {
						for (int i = 0; i < registeredNumbersList.size(); i++) {
							if (ContactManager.isSimilarNumbers(phoneNumber,
									(String) registeredNumbersList
											.elementAt(i))) {
								registeredNumbersList.removeElementAt(i);
								break;
							}
						}
					}
				}
			}
			saveRegisteredNumbers();
		}
	}

	/**
	 * Rewrites the registered-number record as each number followed by "\r;;\n"; an empty list is
	 * stored as an empty string, not removed.
	 */
	private void saveRegisteredNumbers() {
		synchronized (syncObj) {
			String list = "";
			for (int i = 0; i < registeredNumbersList.size(); i++) {
				list += registeredNumbersList.elementAt(i)
						+ "\r;;\n";

			}
			if (registeredNumbersData == null) {
				registeredNumbersData = new DataString(REGISTERED_NUMBERS,
						DATA_VERSION, list);
				if (savedData != null) {
					savedData.addElement(registeredNumbersData);
					save();
				}
			} else {
				if (registeredNumbersData.getVersion() != DATA_VERSION) {
					registeredNumbersData.setVersion(DATA_VERSION);
				}
				registeredNumbersData.setData(list);
				save();
			}
		}
	}

	/**
	 * Orders conversations newest first by the timeSent of their latest message. For latest times
	 * 200 and 100 it returns -1, so the 200 conversation comes first. A conversation without
	 * messages compares as later than any other, and equal times compare as 0.
	 */
	private class MsgTimeComparator implements IComparator {

		public int compare(Object o1, Object o2) {
			if (o1 instanceof Conversation && o2 instanceof Conversation) {
				Conversation conv1 = (Conversation) o1;
				Conversation conv2 = (Conversation) o2;
				Message msg1 = getLatestMessageForConversation(conv1);
				Message msg2 = getLatestMessageForConversation(conv2);
				if (msg1 == null) {
					return 1;
				}
				if (msg2 == null) {
					return -1;
				}
				if (msg1.getTimeSent() > msg2.getTimeSent()) {
					return -1;
				} else if (msg1.getTimeSent() < msg2.getTimeSent()) {
					return 1;
				} else {
					return 0;
				}
			}
			return 0;
		}

	}

	/**
	 * A later failure for the same token and type replaces the earlier entry, because both produce
	 * the same key; for example token "abc" and type 1 give the key "abc1".
	 */
	private void addConfirmation(int type, String messageToken, long time) {
		if (messageToken == null || messageToken.length() <= 0) {
			return;
		}
		// confirmations older than 14 days are dropped
		if (time + 1209600000L > System.currentTimeMillis()) {
			PendingConfirmation confirmation = new PendingConfirmation(type, messageToken, time);
			synchronized (pendingConfirmations) {
				pendingConfirmations.put(messageToken + type, confirmation);
			}
		}
	}
	
	/**
	 * Type-aware counterpart of addConfirmation, called when the API reports the confirmation as
	 * sent.
	 */
	private void removeConfirmation(String messageToken, int type) {
		if (messageToken == null || messageToken.length() <= 0) {
			return;
		}
		synchronized (pendingConfirmations) {
			pendingConfirmations.remove(messageToken + type);
		}		
	}
	
	/**
	 * Takes a snapshot of the table and clears it under its lock, then makes the network calls
	 * outside the lock. A confirmation that fails again comes back through the failure callbacks
	 * into addConfirmation without contending with this pass. Types 0, 1 and 2 map to delivered,
	 * received and read, the same codes the callbacks use; entries past the 14-day cutoff are
	 * silently dropped.
	 */
	final void sendConfirmations() {
		Vector confirmations = new Vector();
		synchronized (pendingConfirmations) {
			for (Enumeration enumeration = pendingConfirmations.elements(); enumeration.hasMoreElements();) { 
				confirmations.addElement(enumeration.nextElement());
			}
			pendingConfirmations.clear();
		}
		PendingConfirmation confirmation;
		long passedTime;
		for (int i = 0; i < confirmations.size(); i++) {
			confirmation = (PendingConfirmation) confirmations.elementAt(i);
			if (confirmation == null) {
				continue;
			}
			passedTime = System.currentTimeMillis() - confirmation.getTime(); 
			if (passedTime < 1209600000L) {
				switch (confirmation.getType()) {
				case 0:
					viberAPI.sendDeliveredConfirmation(confirmation.getToken(), confirmation.getTime());
					break;
				case 1:
					viberAPI.sendReceivedConfirmation(confirmation.getToken(), confirmation.getTime());
					break;
				case 2:
					viberAPI.sendReadMessage(confirmation.getToken(), confirmation.getTime());
					break;
				}
			}
		}
	}
	
	/**
	 * Keys each manager by the conversation's toString value, while getManager and the other
	 * lookups use getID.
	 */
	private void initHistoryManagers() {
		synchronized (syncObj) {
			String number;
			ConversationHistoryMgr hisMgr;
			for (int i = 0; i < conversationsList.size(); i++) {
				number = conversationsList.elementAt(i).toString();
				hisMgr = new ConversationHistoryMgr(number);
				historyManagers.put(number, hisMgr);
			}
		}
	}
	
	private void initGroupNotifStorage() {
		// Created after the store is loaded; deleteAllHistory, deleteConversation,
		// getGroupNotifications and onGroupChanged all rely on it being non-null.
		groupNotifStorage = new GroupNotificationStorage();
	}

	/**
	 * Returns the ID under which a message's conversation is stored. If a stored conversation
	 * number is similar according to ContactManager.isSimilarNumbers, that stored spelling is
	 * returned, so differently formatted numbers share one history. Otherwise a history manager is
	 * registered under the message's own ID and the conversation data is re-persisted. An empty or
	 * null ID throws IllegalArgumentException.
	 */
	private String addConvNumber(Message msg) throws IllegalArgumentException {
		String phNumber = msg.getID();
		if (phNumber == null || phNumber.length() == 0) {
			throw new IllegalArgumentException("Phone number cannot be blank");
		}
		synchronized (syncObj) {
			String number;
			for (int i = 0; i < conversationsList.size(); i++) {
				number = conversationsList.elementAt(i).toString();
				if (ContactManager.isSimilarNumbers(phNumber, number)) {
					return number;
				}
			}
			Conversation.create(msg.getID(), msg.getGroupType());
			updateConversationsData();
			historyManagers
					.put(phNumber, new ConversationHistoryMgr(phNumber));
			return phNumber;
		}
	}

	/**
	 * Never returns null for a non-empty ID: a missing manager is created and registered on first
	 * use, so the null checks in callers never fire.
	 */
	private ConversationHistoryMgr getManager(String phNumber)
			throws IllegalArgumentException {
		if (phNumber == null || phNumber.length() == 0) {
			throw new IllegalArgumentException("Phone number cannot be empty");
		}
		ConversationHistoryMgr chm = null;
		synchronized (syncObj) {
			chm = (ConversationHistoryMgr) historyManagers.get(phNumber);
			if (chm == null) {
				chm = new ConversationHistoryMgr(phNumber);
				historyManagers.put(phNumber, chm);
			}
		}
		
		return chm;
	}

	/**
	 * Errors are only logged, so callers cannot tell whether the file was written.
	 */
	private void save() {
		synchronized (syncObj) {
			try {
				FileUtils.writeToFile(fname, savedData);
			} catch (Exception e) {
				out("ViberDataManager: save: " +e);
			}
		}
	}

	/**
	 * Files a message under its conversation's stored ID and returns what
	 * ConversationHistoryMgr.addMessage reports. The != is a reference comparison: when
	 * addConvNumber returns the same String object (the new-conversation case) the ID is left
	 * alone, and otherwise the stored spelling is written onto the message.
	 */
	private boolean saveMessage(Message msg) throws IllegalArgumentException {
		if (msg == null) {
			throw new IllegalArgumentException("Message cannot be null");
		}
		String phoneNumber = msg.getID();
		String savedPhoneNumber = addConvNumber(msg);
		if (phoneNumber != savedPhoneNumber) {
			msg.setID(savedPhoneNumber);
		}
		ConversationHistoryMgr chm = getManager(msg.getID());
		return chm.addMessage(msg);
	}

	/**
	 * One-to-one form, with group type 0.
	 */
	public TextMessage sendTextMessage(String text, String phoneNumber,
			float latitude, float longitude, boolean isWaitingForLocation) {
		return sendTextMessage(text, phoneNumber, latitude, longitude, isWaitingForLocation, 0);
	}
	
	/**
	 * Stores the message in history before sending, so it appears in the conversation even while
	 * it waits for a location. It is then either parked in waitingMessages or sent and tracked in
	 * sendingMessages, and listeners are told. Returns null, without notifying anyone, when the
	 * text or ID is null or empty.
	 */
	private TextMessage sendTextMessage(String text, String id,
			float latitude, float longitude, boolean isWaitingForLocation, int groupType) {
		TextMessage message = null;
		int i;
		IDataManagerListener listener;
		if (text != null && text.length() > 0 && id != null
				&& id.length() > 0) {
			message = createOutgoingTxtMessage(text, id, latitude, longitude, groupType);
			saveMessage(message);
			if (isWaitingForLocation) {
				addWaitingMessage(message);
			} else {
				viberAPI.sendText(message);
				synchronized (sendingMessages) {
					sendingMessages.addElement(message);
				}
			}
			synchronized (listeners) {
				for (i = 0; i < listeners.size(); i++) {
					listener = (IDataManagerListener) listeners.elementAt(i);
					listener.onConversationsUpdated();
				}
			}
		}
		return message;
	}
	
	/**
	 * Group form: group type 1 makes createOutgoingTxtMessage put the ID in the message ID instead
	 * of the phone number.
	 */
	public TextMessage sendGroupTextMessage(String text, String id, float latitude,
			float longitude, boolean isWaitingForLocation) {
		return sendTextMessage(text, id, latitude, longitude, isWaitingForLocation, 1);
	}

	public PictureMessage sendPictureMessage(String imageUrl,
			String phoneNumber, float latitude, float longitude,
			boolean isWaitingForLocation) {
		return sendPictureMessage(imageUrl, phoneNumber, latitude, longitude, isWaitingForLocation, 0);
	}
	
	/**
	 * Same send-or-wait path as text messages, built through createOutgoingPicMessage; this path
	 * makes no saveMessage call.
	 */
	private PictureMessage sendPictureMessage(String imageUrl,
			String phoneNumber, float latitude, float longitude,
			boolean isWaitingForLocation, int groupType) {
		OutgoingPictureMessage message = null;
		int i;
		IDataManagerListener listener;
		if (imageUrl != null && imageUrl.length() > 0 && phoneNumber != null
				&& phoneNumber.length() > 0) {
			message = createOutgoingPicMessage(imageUrl, phoneNumber, latitude,
					longitude, groupType);
			if (isWaitingForLocation) {
				addWaitingMessage(message);
			} else {
				viberAPI.sendMedia(message);
				synchronized (sendingMessages) {
					sendingMessages.addElement(message);
				}
			}
			synchronized (listeners) {
				for (i = 0; i < listeners.size(); i++) {
					listener = (IDataManagerListener) listeners.elementAt(i);
					listener.onConversationsUpdated();
				}
			}
		}
		return message;
	}

	public PictureMessage sendGroupPictureMessage(String imageUrl,
			String phoneNumber, float latitude, float longitude,
			boolean isWaitingForLocation) {
		return sendPictureMessage(imageUrl, phoneNumber, latitude, longitude,
				isWaitingForLocation, 1);
	}
	
	/**
	 * Acts only on messages with direction 1 and status 0, the status a definitive failure or
	 * cancellation leaves. It puts the status back to 1, re-tracks the message once in
	 * sendingMessages, and sends it again by type: 0 as text, 1 as picture. For other types the
	 * status and tracking still change but nothing is sent. A failed cast or API call is printed
	 * and swallowed.
	 */
	public void resendMessage(Message message) {
		if (message == null || message.getDirection() != 1
				|| message.getMessageStatus() != 0) {
			return;
		}
		IDataManagerListener listener;
		ConversationHistoryMgr chm = getManager(message.getID());
		if (chm != null) {
			chm.updateMessageStatus(message, 1);
			synchronized (sendingMessages) {
				if (!sendingMessages.contains(message)) {
					sendingMessages.addElement(message);
				}
			}
		}
		try {
			switch (message.getMessageType()) {
			case 0:
				TextMessage textMessage = (TextMessage) message;
				viberAPI.sendText(textMessage);
				synchronized (listeners) {
					for (int i = 0; i < listeners.size(); i++) {
						listener = (IDataManagerListener) listeners
								.elementAt(i);
						listener.onConversationsUpdated();
					}
				}
				break;

			case 1:
				OutgoingPictureMessage pictureMessage = (OutgoingPictureMessage) message;
				pictureMessage.setGroupType(message.getGroupType());
				viberAPI.sendMedia(pictureMessage);
				synchronized (listeners) {
					for (int i = 0; i < listeners.size(); i++) {
						listener = (IDataManagerListener) listeners
								.elementAt(i);
						listener.onConversationsUpdated();
					}
				}
				break;
			}
		} catch (Exception e) {
			System.out.println("ViberDataManager: failed to resend message: "
					+ e);
		}
	}

	/**
	 * Mirror of resendMessage: acts only on direction 1 and status 1. It sets status 0, drops the
	 * message from both the sending and waiting queues, and asks the API to cancel by type.
	 * cancelMessage itself does not notify listeners.
	 */
	public void cancelMessage(Message message) {
		if (message == null || message.getDirection() != 1
				|| message.getMessageStatus() != 1) {
			return;
		}
		ConversationHistoryMgr chm = getManager(message.getID());
		if (chm != null) {
			chm.updateMessageStatus(message, 0);
			synchronized (sendingMessages) {
				sendingMessages.removeElement(message);
			}
			synchronized (waitingMessages) {
				waitingMessages.removeElement(message);
			}
		}
		try {
			switch (message.getMessageType()) {
			case 0:
				TextMessage textMessage = (TextMessage) message;
				viberAPI.cancelText(textMessage);
				break;

			case 1:
				OutgoingPictureMessage pictureMessage = (OutgoingPictureMessage) message;
				viberAPI.cancelMedia(pictureMessage);
				break;
			}
		} catch (Exception e) {
			System.out
					.println("ViberDataManager: failed to cancel message sending: "
							+ e);
		}
	}

	/**
	 * Only incoming messages (direction 0) of type 1 that report getIsAvailable are fetched.
	 * Setting status 5 before the request, and skipping messages already at 5, keeps the same
	 * download from being requested twice. The message stays in downloadingMessages until
	 * onDownloadComplete or onDownloadFailed removes it.
	 */
	public void downloadMedia(Message message) {
		if (message == null || message.getDirection() != 0
				|| message.getMessageStatus() == 5) {
			return;
		}
		try {
			switch (message.getMessageType()) {
			case 1:
				IncomingPictureMessage pictureMessage = (IncomingPictureMessage) message;
				if (pictureMessage.getIsAvailable()) {
					ConversationHistoryMgr chm = getManager(pictureMessage.getID());
					if (chm != null) {
						chm.updateMessageStatus(pictureMessage, 5);
					}
					viberAPI.downloadMedia(pictureMessage);
					synchronized (downloadingMessages) {
						downloadingMessages.addElement(pictureMessage);
					}
				}
				break;
			}
		} catch (Exception e) {
			Logger.print("ViberDataManager: failed to download message: " + e);
		}
	}
	
	/**
	 * Sets direction 1, status 1, a fresh sequence number and the current time; the message is
	 * already marked read.
	 */
	private TextMessage createOutgoingTxtMessage(String msgText,
			String phoneNumber, float latitude, float longitude) {
		TextMessage tm = new TextMessage();
		tm.setDirection(1);
		tm.setSequence(getSequence());
		tm.setMessageStatus(1);
		tm.setTimeSent(System.currentTimeMillis());
		tm.setText(msgText);
		tm.setPhoneNumber(phoneNumber);
		tm.setLatitude(latitude);
		tm.setLongitude(longitude);
		tm.setIsRead(true);
		
		return tm;
	}
	
	/**
	 * For group type 1 the target moves into the message ID and the phone number becomes empty.
	 * For any other type the ID is set to "" and the phone number keeps the target.
	 */
	private TextMessage createOutgoingTxtMessage(String msgText,
			String phoneNumber, float latitude, float longitude, int groupType) {
		String gid = "";
		if (groupType == 1) { 
			gid = phoneNumber;
			phoneNumber = "";
		}
		TextMessage tm = createOutgoingTxtMessage(msgText, phoneNumber, latitude, longitude);
		tm.setGroupType(groupType);
		tm.setID(gid);
		return tm;
	}

	/**
	 * Unlike the text factory, this one sets no direction. The thumbnail URL comes from
	 * MediaContentHelper.prepareImageForSendingThumbnail.
	 */
	private OutgoingPictureMessage createOutgoingPicMessage(String imageUrl,
			String phoneNumber, float latitude, float longitude) {
		OutgoingPictureMessage pm = new OutgoingPictureMessage();
		pm.setSequence(getSequence());
		pm.setMessageStatus(1);
		pm.setTimeSent(System.currentTimeMillis());
		pm.setImageURL(imageUrl);
		pm.setThumbnailURL(MediaContentHelper
				.prepareImageForSendingThumbnail(imageUrl));
		pm.setPhoneNumber(phoneNumber);
		pm.setLatitude(latitude);
		pm.setLongitude(longitude);
		pm.setIsRead(true);
		return pm;
	}

	/**
	 * Only stamps the group type; unlike the text variant, the phone number field carries the
	 * target for every group type.
	 */
	private OutgoingPictureMessage createOutgoingPicMessage(String imageUrl,
			String phoneNumber, float latitude, float longitude, int groupType) {
		OutgoingPictureMessage pm = createOutgoingPicMessage(imageUrl,
				phoneNumber, latitude, longitude);
		pm.setGroupType(groupType);
		return pm;
	}

	/**
	 * Builds a Conversation for an ID without adding it to conversationsList. When a stored number
	 * is similar, the stored spelling is used, so callbacks for "+1..." and "1..." produce the
	 * same conversation ID. An empty or null ID throws IllegalArgumentException.
	 */
	public Conversation createConversation(String phNumber, int groupType)
			throws IllegalArgumentException {
		if (phNumber == null || phNumber.length() == 0) {
			throw new IllegalArgumentException("Phone number cannot be blank");
		}
		Conversation conversation = null;
		synchronized (syncObj) {
			String number;
			for (int i = 0; i < conversationsList.size(); i++) {
				number = conversationsList.elementAt(i)
						.toString();
				if (ContactManager.isSimilarNumbers(phNumber, number)) {
					conversation = Conversation.create(number, groupType);
					if (groupType == 1) {
						ContactManager.getInstance().getGroupByID(number);
					}
					break;
				}
			}
		}
		if (conversation == null) {
			conversation = Conversation.create(phNumber, groupType);
		}
		return conversation;
	}
	
	/**
	 * Wipes every conversation and its history, but rebuilds savedData from the sequence and
	 * registered-number records so those survive. Then it clears notifications, group
	 * notifications and the download queue, and cancels in-flight messages before notifying
	 * listeners.
	 */
	public void deleteAllHistory() {
		synchronized (syncObj) {
			Enumeration enumHist = historyManagers.elements();
			ConversationHistoryMgr chm = null;
			while (enumHist.hasMoreElements()) {
				chm = (ConversationHistoryMgr) enumHist.nextElement();
				chm.clear();
			}
			historyManagers.clear();
			conversationsList.removeAllElements();
			conversationsData = null;
			if (savedData != null) {
				savedData.removeAllElements();
				if (sequenceData != null) {
					savedData.addElement(sequenceData);
				}
				if (registeredNumbersData != null) {
					savedData.addElement(registeredNumbersData);
				}
				save();
			}
		}
		deleteNotifications();
		groupNotifStorage.clear();
		synchronized (downloadingMessages) {
			downloadingMessages.removeAllElements();
		}
		synchronized (sendingMessages) {
			Message message;
			// Walks backwards because cancelMessage removes each message from this same vector;
			// the monitor is re-entered on the same thread.
			for (int i = sendingMessages.size() - 1; i >= 0; i--) {
				try {
					message = (Message) sendingMessages.elementAt(i);
					cancelMessage(message);
				} catch (Exception e) {
				}
			}
			sendingMessages.removeAllElements();
		}
		synchronized (waitingMessages) {
			waitingMessages.removeAllElements();
		}
		synchronized (listeners) {
			IDataManagerListener listener;
			for (int i = 0; i < listeners.size(); i++) {
				listener = (IDataManagerListener) listeners.elementAt(i);
				listener.onConversationsUpdated();
			}
		}

	}

	/**
	 * Nulling both records before deleteAllHistory leaves savedData empty when it is rebuilt. The
	 * sequence record is recreated on the next getSequence, starting from the new random value.
	 */
	public void clearData() {
		synchronized (syncObj) {
			registeredNumbersList.removeAllElements();
			sequence = new Random(System.currentTimeMillis()).nextInt(Integer.MAX_VALUE);
			sequenceData = null;
			registeredNumbersData = null;
			deleteAllHistory();
		}
	}
	
	/**
	 * Stops sends to the conversation first, outside syncObj, since that path calls back into
	 * onMessageFailed and the listeners. Removing the conversation persists the shortened list,
	 * clears and discards its history, and for group type 1 also drops the group and its group
	 * notifications.
	 */
	public void deleteConversation(Conversation conversation) {
		if (conversation != null) {
			String id = conversation.getID();
			int gtype = conversation.getGroupType();
			stopMessageSending(id);
			synchronized (syncObj) {
				conversationsList.removeElement(conversation);
				updateConversationsData();
				ConversationHistoryMgr chm = getManager(id);
				chm.clear();
				historyManagers.remove(id);
				if (gtype == 1) {
					ContactManager.getInstance().removeGroup(id);
					groupNotifStorage.removeAll(id);
				}
			}
			synchronized (listeners) {
				IDataManagerListener listener;
				for (int i = 0; i < listeners.size(); i++) {
					listener = (IDataManagerListener) listeners.elementAt(i);
					listener.onConversationsUpdated();
				}
			}
		}
	}

	/**
	 * Returns null, not an empty vector, when there are no conversations at all. Conversations
	 * without any message are left out. The sort runs after syncObj is released, and the
	 * comparator looks up each latest message again through getLatestMessageForConversation.
	 */
	public Vector getConversations() {
		SimpleSortingVector sortedVector = null;
		synchronized (syncObj) {
			if (!conversationsList.isEmpty()) {
				sortedVector = new SimpleSortingVector();
				Enumeration convs = conversationsList.elements();
				Conversation conv = null;
				while (convs.hasMoreElements()) {
					conv = (Conversation) convs.nextElement();
					if (getLatestMessageForConversation(conv) != null) {
						sortedVector.addElement(conv);
					}
				}
			}
		}
		if (sortedVector != null) {
			MsgTimeComparator comparator = new MsgTimeComparator();
			sortedVector.setSortComparator(comparator);
			sortedVector.reSort();
		}
		return sortedVector;
	}

	/**
	 * Runs without syncObj. A conversation already in the list (by equals) is replaced with the
	 * stored instance and the list is persisted; a new one is appended here but not persisted.
	 */
	public Conversation addConversation(Conversation conv) {
		if (!conversationsList.contains(conv)) {
			conversationsList.addElement(conv);
		} else {
			conv = (Conversation) conversationsList.elementAt(conversationsList.indexOf(conv));
			updateConversationsData();
		}
		return conv;
	}
	
	/**
	 * Returns null for conversations that are not in conversationsList, even if a history manager
	 * exists for their ID.
	 */
	public Message getLatestMessageForConversation(Conversation conversation) {
		Message message = null;
		if (conversation != null) {
			String phNumber = conversation.getID();
			synchronized (syncObj) {
				if (conversationsList.contains(conversation)) {
					message = getManager(phNumber).getLastMessage();
				}
			}
		}
		return message;
	}

	public ViberUpdateNotification getUpdateNotification() {
		return nStorage.getUpdateNotification();
	}

	/**
	 * Passes the boundary message to the history manager, which chooses the page of up to
	 * MSGS_HISTORY_PAGE_LENGTH messages.
	 */
	public Message[] getMessagesForConversation(Conversation conversation,
			Message boundaryMessage) {
		Message[] messages = null;
		if (conversation != null) {
			ConversationHistoryMgr chm = getManager(conversation.getID());
			messages = chm.getSpecifiedCountOfMessages(
					MSGS_HISTORY_PAGE_LENGTH, boundaryMessage);
		}
		return messages;
	}
	
	/**
	 * Never returns null for a null or non-group conversation; those get an empty vector.
	 */
	public Vector getGroupNotifications(Conversation conversation) {
		Vector res = new Vector();
		if (conversation != null && conversation.getGroupType() == 1) {
			res = groupNotifStorage.getNotifications(conversation.getID());
		}
		return res;
	}

	public boolean hasMoreMessagesForConversation(Conversation conversation,
			Message boundaryMessage) {
		boolean hasMoreMessages = false;
		if (conversation != null) {
			ConversationHistoryMgr chm = getManager(conversation.getID());
			hasMoreMessages = chm.hasMoreMessages(boundaryMessage);
		}
		return hasMoreMessages;
	}

	public ViberNotification[] getNotifications() {
		return nStorage.getAllNotifications();
	}

	public int getUnreadMessagesCountForConversation(Conversation conversation) {
		int count = 0;
		if (conversation != null) {
			ConversationHistoryMgr chm = getManager(conversation.getID());
			count = chm.getUnreadMessagesCount();
		}
		return count;
	}

	/**
	 * Ignores null and already-registered listeners, so each listener is notified at most once per
	 * event.
	 */
	public void registerListener(IDataManagerListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				if (!listeners.contains(listener)) {
					listeners.addElement(listener);
				}
			}
		}
	}

	/**
	 * Listeners are told only when setIsReadForAll returns true.
	 */
	public void setIsReadForAllConversationMessages(Conversation conversation) {
		if (conversation != null) {
			if (getManager(conversation.getID()).setIsReadForAll()) {
				synchronized (listeners) {
					IDataManagerListener listener;
					for (int i = 0; i < listeners.size(); i++) {
						listener = (IDataManagerListener) listeners.elementAt(i);
						listener.onConversationsUpdated();
					}
				}
			}
		}
	}

	/**
	 * Skips messages already read; any exception from the history manager is swallowed, and no
	 * listener is told in that case.
	 */
	public void setIsReadForMessage(Message message) {
		if (message != null && !message.getIsRead()) {
			try {
				ConversationHistoryMgr chm = getManager(message.getID());
				chm.setMessageRead(message);
				synchronized (listeners) {
					IDataManagerListener listener;
					for (int i = 0; i < listeners.size(); i++) {
						listener = (IDataManagerListener) listeners.elementAt(i);
						listener.onConversationsUpdated();
					}
				}
			} catch (Exception e) {
				
			}
			
		}

	}

	public void unregisterListener(IDataManagerListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.removeElement(listener);
			}
		}
	}

	/**
	 * The next four methods change the notification store and report through
	 * onNotificationsUpdated. The three that take no object notify only when the store returns
	 * true.
	 */
	public void deleteNotification(ViberNotification notification) {
		if (notification != null) {
			nStorage.deleteNotification(notification);
			synchronized (listeners) {
				IDataManagerListener listener;
				for (int i = 0; i < listeners.size(); i++) {
					listener = (IDataManagerListener) listeners.elementAt(i);
					listener.onNotificationsUpdated();
				}
			}
		}
	}

	public void deleteJoinNotification(String phoneNumber) {
		if (nStorage.deleteNotification(phoneNumber)) {
			synchronized (listeners) {
				IDataManagerListener listener;
				for (int i = 0; i < listeners.size(); i++) {
					listener = (IDataManagerListener) listeners.elementAt(i);
					listener.onNotificationsUpdated();
				}
			}
		}
	}

	public void setIsReadForJoinNotification(String phoneNumber) {
		if (nStorage.setIsReadForNotification(phoneNumber)) {
			synchronized (listeners) {
				IDataManagerListener listener;
				for (int i = 0; i < listeners.size(); i++) {
					listener = (IDataManagerListener) listeners.elementAt(i);
					listener.onNotificationsUpdated();
				}
			}
		}
	}

	public void deleteNotifications() {
		if (nStorage.deleteAllNotifications()) {
			synchronized (listeners) {
				IDataManagerListener listener;
				for (int i = 0; i < listeners.size(); i++) {
					listener = (IDataManagerListener) listeners.elementAt(i);
					listener.onNotificationsUpdated();
				}
			}
		}
	}

	/**
	 * Confirms delivery to the API before doing anything else; if that confirmation fails, it
	 * returns through onDeliveredConfirmationFailed. The token is searched across every history
	 * manager without syncObj, stopping at the first match, and listeners hear nothing if no
	 * history holds it.
	 */
	public void onMessageDelivered(String messageToken, long time) {
		if (messageToken == null || messageToken.length() == 0) {
			return;
		}

		viberAPI.sendDeliveredConfirmation(messageToken, time);
		IDataManagerListener listener;
		Enumeration enumSt = historyManagers.elements();
		ConversationHistoryMgr chm = null;
		Conversation conv = null;
		Message msg = null;
		while (enumSt.hasMoreElements()) {
			chm = (ConversationHistoryMgr) enumSt.nextElement();
			msg = chm.findMessageByToken(messageToken);
			if (msg != null) {
				chm.setMessageDelivered(msg);
				conv = createConversation(msg.getID(), msg.getGroupType());
				break;
			}
		}
		if (conv == null || msg == null) {
			return;
		}
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				listener = (IDataManagerListener) listeners.elementAt(i);
				listener.onMessageDelivered(conv, msg);
			}
		}
	}

	/**
	 * The received confirmation goes out before the message is stored. When saveMessage returns
	 * false, processing stops with no listener call or sound. A listener returning true claims the
	 * conversation as currently open: the foreground sound then plays unless it is muted, and the
	 * background sound plays when no listener claims it. Silent messages play nothing.
	 */
	public void onMessageReceived(Message message) {
		try {
			viberAPI.sendReceivedConfirmation(message.getToken(), message
					.getTimeSent());
			if (!saveMessage(message)) {
				return;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return;
		}

		Conversation conv = createConversation(message.getID(), message.getGroupType());
		IDataManagerListener listener;
		boolean inCurrentConversation = false;
		boolean isCurrentConversationMuted = false;
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				listener = (IDataManagerListener) listeners.elementAt(i);
				if (listener.onMessageReceived(conv, message)) {
					inCurrentConversation = true;
					isCurrentConversationMuted = conv.isMuted();
				}
			}
		}

		if (!message.isSilent()) {
			if (inCurrentConversation && !isCurrentConversationMuted) {
				SoundPlayer.playSound("/incoming_fg.mp3");
			} else if (!inCurrentConversation) {
				SoundPlayer.playSound("/incoming_bg.mp3");
			}
		}
	}

	/**
	 * Moves the message to status 2 and stops tracking it as in flight before listeners are told.
	 */
	public void onMessageSent(Message message) {
		if (message == null) {
			return;
		}
		ConversationHistoryMgr chm = getManager(message.getID());
		if (chm != null) {
			chm.updateMessageStatus(message, 2);
			synchronized (sendingMessages) {
				sendingMessages.removeElement(message);
			}
		}
		IDataManagerListener listener;
		Conversation conv = createConversation(message.getID(), message.getGroupType());
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				listener = (IDataManagerListener) listeners.elementAt(i);
				listener.onMessageSent(conv, message);
			}
		}
	}

	/**
	 * Retries only a message still at status 1, within SENDING_TIMEOUT of its timeSent, and with a
	 * reason other than 1. For example, a failure five minutes after sending schedules a resend in
	 * three seconds and leaves the status unchanged, while one after eleven minutes sets status 0
	 * and reports to listeners. Each retry creates its own Timer.
	 */
	public void onMessageFailed(Message message, int reason) {
		if (message == null) {
			return;
		}
		boolean sending = false;
		if (message.getMessageStatus() == 1
				&& (System.currentTimeMillis() - message.getTimeSent()) <= SENDING_TIMEOUT
				&& reason != 1) {
			try {
				switch (message.getMessageType()) {
				case 0:
					final TextMessage textMessage = (TextMessage) message;
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {

						public void run() {
							viberAPI.sendText(textMessage);
						}
					}, MESSAGE_RESENT_TIMEOUT);
					sending = true;
					break;

				case 1:
					final OutgoingPictureMessage pictureMessage = (OutgoingPictureMessage) message;
					timer = new Timer();
					timer.schedule(new TimerTask() {

						public void run() {
							viberAPI.sendMedia(pictureMessage);
						}
					}, MESSAGE_RESENT_TIMEOUT);
					sending = true;
					break;
				}
			} catch (Exception e) {

			}

		}
		if (!sending) {
			ConversationHistoryMgr chm = getManager(message.getID());
			if (chm != null) {
				chm.updateMessageStatus(message, 0);
				synchronized (sendingMessages) {
					sendingMessages.removeElement(message);
				}
			}
			IDataManagerListener listener;
			Conversation conv = createConversation(message.getID(), message
					.getGroupType());
			// onMessageUnsentNotification reaches listeners only when none of them returned true
			// from onMessageUnsent.
			boolean isProcessed = false;
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					listener = (IDataManagerListener) listeners.elementAt(i);
					if (listener.onMessageUnsent(conv, message, reason)) {
						isProcessed = true;
					}
				}
			}
			if (!isProcessed) {
				synchronized (listeners) {
					for (int i = 0; i < listeners.size(); i++) {
						listener = (IDataManagerListener) listeners
								.elementAt(i);
						listener.onMessageUnsentNotification(message);
					}
				}
			}
		}
	}

	/**
	 * Type 0 keeps only the newest update notice. A new version comparing equal or lower, by
	 * String.compareTo, returns early and no listener is told. Type 1 is stored with a sound. Type
	 * 2 stops sends to the leaving number, keeps its last text as an unsent draft and forgets the
	 * number as registered. Every path except that early return reaches the listeners.
	 */
	public void onNotificationReceived(ViberNotification notification) {
		out("onNotificationReceived()");
		if (notification != null) {
			switch (notification.getType()) {
			case 0:
				ViberUpdateNotification update = nStorage
						.getUpdateNotification();
				if (update != null) {
					String curVersion = update.getUpdateVersion();
					String newVersion = ((ViberUpdateNotification) notification)
							.getUpdateVersion();
					if (curVersion.compareTo(newVersion) >= 0) {
						return;
					} else {
						deleteNotification(update);
					}
				}
				nStorage.addNotification(notification);

				SoundPlayer.playSound("/incoming_bg.mp3");

				break;

			case 1:
				nStorage.addNotification(notification);

				SoundPlayer.playSound("/incoming_bg.mp3");

				break;

			case 2:
				try {
					String phoneNumber = ((ContactLeaveNotification) notification)
							.getPhoneNumber();
					String lastMessage = stopMessageSending(phoneNumber);
					if (lastMessage != null) {
						saveLastUnsentMessageForConversation(phoneNumber,
								lastMessage);
					}
					deleteRegisteredNumber(phoneNumber);
				} catch (Exception e) {
					out("onNotificationReceived(): " + e);
				}
				break;

			}

			synchronized (listeners) {
				IDataManagerListener listener;
				for (int i = 0; i < listeners.size(); i++) {
					listener = (IDataManagerListener) listeners.elementAt(i);
					listener.onNotificationReceived(notification);
				}
			}
		}
	}

	/**
	 * Returns false only when a join notification's number is already registered (similar by
	 * isSimilarNumbers). A new number is recorded and true is returned. Any other type, an empty
	 * number or an exception also gives true.
	 */
	private boolean isFirstlyRegisteredNumber(ViberNotification notification) {
		if (notification != null) {
			if (1 == notification.getType()) {
				try {
					String phoneNumber = ((ContactJoinNotification) notification)
							.getPhoneNumber();
					if (phoneNumber != null && phoneNumber.length() > 0) {
						synchronized (syncObj) {
							if (registeredNumbersList != null) {
								for (int i = 0; i < registeredNumbersList
										.size(); i++) {
									if (ContactManager
											.isSimilarNumbers(
													phoneNumber,
													(String) registeredNumbersList
															.elementAt(i))) {
										return false;
									}
								}
								addRegisteredNumber(phoneNumber);
								return true;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return true;
	}
	
	/**
	 * Received (type 1) and delivered (type 0) confirmation results: success removes the pending
	 * entry and failure queues it for the timer's retry pass.
	 */
	public void onReceivedConfirmationSent(String messageToken) {
		removeConfirmation(messageToken, 1);
	}

	public void onReceivedConfirmationFailed(String messageToken, long time) {
		addConfirmation(1, messageToken, time);
	}

	public void onDeliveredConfirmationSent(String messageToken) {
		removeConfirmation(messageToken, 0);
	}

	public void onDeliveredConfirmationFailed(String messageToken, long time) {
		addConfirmation(0, messageToken, time);
	}
	
	/**
	 * Marks the message with status 6, stops tracking the download, and reports it to listeners.
	 */
	public void onDownloadComplete(Message message) {
		if (message == null) {
			return;
		}
		ConversationHistoryMgr chm = getManager(message.getID());
		if (chm != null) {
			chm.updateMessageStatus(message, 6);
			synchronized (downloadingMessages) {
				downloadingMessages.removeElement(message);
			}
		}

		IDataManagerListener listener;
		Conversation conv = createConversation(message.getID(), message
				.getGroupType());
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				listener = (IDataManagerListener) listeners.elementAt(i);
				listener.onDownloadingComplete(conv, message);
			}
		}
	}

	/**
	 * Reason 1 is treated as temporary: a picture is requested again after
	 * PICTURE_DOWNLOADING_TIMEOUT, staying at status 5 and in downloadingMessages. A reason-1
	 * failure of any other type does nothing. Any other reason sets status 7 and reports to
	 * listeners.
	 */
	public void onDownloadFailed(final Message message, int reason) {
		if (message == null) {
			return;
		}
		if (reason != 1) {
			ConversationHistoryMgr chm = getManager(message.getID());
			if (chm != null) {
				chm.updateMessageStatus(message, 7);
				synchronized (downloadingMessages) {
					downloadingMessages.removeElement(message);
				}
			}

			IDataManagerListener listener;
			Conversation conv = createConversation(message.getID(), message
					.getGroupType());
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					listener = (IDataManagerListener) listeners.elementAt(i);
					listener.onDownloadingFailed(conv, message, reason);
				}
			}
			return;
		}
		// retry the download of pictures after a short delay
		if (message.getMessageType() == 1) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				public void run() {
					try {
						viberAPI.downloadMedia((IncomingPictureMessage) message);
					} catch (Exception e) {
						
					}
				}
			}, PICTURE_DOWNLOADING_TIMEOUT);
		}
	}
	
	/**
	 * Typing events always build a conversation with group type 0.
	 */
	public void onUserIsTyping(String phoneNumber, boolean isTyping) {
		if (phoneNumber != null && phoneNumber.length() > 0) {
			Conversation conversation = createConversation(phoneNumber, 0);
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					IDataManagerListener listener = (IDataManagerListener) listeners
							.elementAt(i);
					listener.onUserIsTyping(conversation, isTyping);
				}
			}
		}
	}

	/**
	 * Incoming messages start with direction 0 and status 4; the picture form leaves the direction
	 * to IncomingPictureMessage.
	 */
	public TextMessage createIncomingTxtMessage(String msgText) {
		TextMessage tm = new TextMessage();
		tm.setDirection(0);
		tm.setMessageStatus(4);
		tm.setText(msgText);
		return tm;
	}

	public PictureMessage createIncomingPicMessage(String bucketName,
			String downloadId) {
		PictureMessage pm = new IncomingPictureMessage(bucketName, downloadId);
		pm.setMessageStatus(4);
		return pm;
	}

	/**
	 * A message still in flight is cancelled first, and a waiting one is dropped. If it is the
	 * conversation's only message, the whole conversation is deleted instead, through a new
	 * Conversation; this relies on Conversation equality for the removal from conversationsList.
	 */
	public void deleteMessage(Message message) {
		if (message != null) {
			ConversationHistoryMgr chm = getManager(message.getID());
			if (chm != null) {
				synchronized (sendingMessages) {
					if (sendingMessages.contains(message)) {
						cancelMessage(message);
					}
				}
				synchronized (waitingMessages) {
					waitingMessages.removeElement(message);
				}
				if (chm.getMessagesCount() != 1) {
					chm.deleteMessage(message);
					synchronized (listeners) {
						IDataManagerListener listener;
						for (int i = 0; i < listeners.size(); i++) {
							listener = (IDataManagerListener) listeners
									.elementAt(i);
							listener.onConversationsUpdated();
						}
					}
				} else {
					deleteConversation(Conversation.create(message.getID(), message.getGroupType()));
				}
			}
		}
	}

	/**
	 * The per-conversation accessors below delegate to the history manager from getManager, which
	 * creates one if needed, so calling them for an unknown conversation registers a new manager.
	 */
	public void saveDraftMessageForConversation(Conversation conversation,
			String text) {
		if (conversation != null) {
			ConversationHistoryMgr chm = getManager(conversation.getID());
			if (chm != null) {
				chm.setDraftMessage(text);
			}
		}
	}

	public String getDraftMessageForConversation(Conversation conversation) {
		String text = null;
		if (conversation != null) {
			ConversationHistoryMgr chm = getManager(conversation.getID());
			if (chm != null) {
				text = chm.getDraftMessage();
			}
		}
		return text;
	}
	
	public void saveLocationStateForConversation(Conversation conversation,
			boolean state) {
		if (conversation != null) {
			ConversationHistoryMgr chm = getManager(conversation.getID());
			if (chm != null) {
				chm.setLocationState(state);
			}
		}
	}
	
	public boolean getLocationStateForConversation(Conversation conversation) {
		boolean state = false;
		if (conversation != null) {
			ConversationHistoryMgr chm = getManager(conversation.getID());
			if (chm != null) {
				state = chm.getLocationState();
			}
		}
		return state;
	}
	
	public boolean isSystemConversation(Conversation conversation) {
		boolean isSystem = false;
		if (conversation != null) {
			ConversationHistoryMgr chm = getManager(conversation.getID());
			if (chm != null) {
				isSystem = chm.getIsSystem();
			}
		}
		return isSystem;
	}

	/**
	 * Takes a raw number because onNotificationReceived calls it with the number from a leave
	 * notice. Passing null text clears it, which clearLastUnsentMessageForConversation does.
	 */
	public void saveLastUnsentMessageForConversation(String phoneNumber,
			String text) {
		if (phoneNumber != null) {
			ConversationHistoryMgr chm = getManager(phoneNumber);
			if (chm != null) {
				chm.setLastUnsentMessage(text);
			}
		}
	}

	public void clearLastUnsentMessageForConversation(
			Conversation conversation) {
		if (conversation != null) {
			saveLastUnsentMessageForConversation(conversation.getID(), null);
		}
	}

	public String getLastUnsentMessageForConversation(Conversation conversation) {
		String text = null;
		if (conversation != null) {
			ConversationHistoryMgr chm = getManager(conversation.getID());
			if (chm != null) {
				text = chm.getLastUnsentMessage();
			}
		}
		return text;
	}
	
	public Message findMessage(Conversation conversation, String text) {
		Message message = null;
		if (conversation != null) {
			ConversationHistoryMgr chm = getManager(conversation.getID());
			if (chm != null) {
				message = chm.findMessageByText(text);
			}
		}
		return message;
	}	
	
	public Vector findMessages(Conversation conversation, String text) {
		Vector messages = null;
		if (conversation != null) {
			ConversationHistoryMgr chm = getManager(conversation.getID());
			if (chm != null) {
				messages = chm.findMessagesByText(text);
			}
		}
		return messages;
	}	

	/**
	 * Ends each download still at status 5 with status 7, and each tracked send still at status 1
	 * with status 0, the same values the failure callbacks set. It then detaches from the API,
	 * drops listeners and stops both timers. The singleton is not rebuilt afterwards, so further
	 * callbacks would find no listeners.
	 */
	public void close() {
		synchronized (downloadingMessages) {
			Message message;
			for (int i = 0; i < downloadingMessages.size(); i++) {
				message = (Message) downloadingMessages.elementAt(i);
				if (message != null
						&& message.getMessageStatus() == 5) {
					ConversationHistoryMgr chm = getManager(message.getID());
					if (chm != null) {
						chm
								.updateMessageStatus(message,
										7);
					}
				}
			}
			downloadingMessages.removeAllElements();
		}

		synchronized (sendingMessages) {
			Message message;
			for (int i = 0; i < sendingMessages.size(); i++) {
				message = (Message) sendingMessages.elementAt(i);
				if (message != null
						&& message.getMessageStatus() == 1) {
					ConversationHistoryMgr chm = getManager(message.getID());
					if (chm != null) {
						chm.updateMessageStatus(message,
								0);
					}
				}
			}
			sendingMessages.removeAllElements();
		}
		viberAPI.unregisterNotificationListener(this);
		synchronized (listeners) {
			listeners.removeAllElements();
		}
		confirmationsTimer.cancel();
		synchronized (waitingMessages) {
			if (locationTimer != null) {
				locationTimer.cancel();
			}
			waitingMessages.removeAllElements();
		}
	}

	/**
	 * Each push connection asks the API for recent messages, which arrive through
	 * onMessageReceived.
	 */
	public void onPushConnected() {
		viberAPI.getRecentMessages();
	}

	public void onNumberRegistered(ContactPhoneNumber phoneNumber) {
	}
	
	/**
	 * Cancels every in-flight and waiting message to numbers similar to phoneNumber and returns
	 * the text to keep as a draft. The scan runs backwards, and the first text message found sets
	 * the text, a picture leaving "". It returns null when nothing matched. Only one failure per
	 * queue is reported through onMessageFailed. Setting status 0 first makes onMessageFailed skip
	 * its retry branch and report the message as unsent.
	 */
	public String stopMessageSending(String phoneNumber) {
		String lastMessage = null;
		Message message = null;
		Message stopped = null;
		if (phoneNumber != null) {

			synchronized (sendingMessages) {
				for (int i = sendingMessages.size() - 1; i >= 0; i--) {
					try {
						message = (Message) sendingMessages.elementAt(i);
						if (message == null) {
							continue;
						}
						if (ContactManager.isSimilarNumbers(phoneNumber,
								message.getID())) {
							if (lastMessage == null || lastMessage.length() == 0) {
								lastMessage = "";
								if (message.getMessageType() == 0) {
									try {
										lastMessage = ((TextMessage)message).getText();
									} catch (Exception e) {
										out("stopMessageSending(): " + e);
									}
								}
							}
							stopped = message;
							cancelMessage(message);
						}
					} catch (Exception e) {
						out("stopMessageSending(): " + e);
					}
				}
				// stopped is the last matching message that was cancelled.
				if (stopped != null) {
					stopped.setMessageStatus(0);
					onMessageFailed(stopped, 0);
				}
			}
			synchronized (waitingMessages) {
				message = null;
				stopped = null;
				// Waiting messages were never handed to the API, so they are only removed, not
				// cancelled.
				for (int i = waitingMessages.size() - 1; i >= 0; i--) {
					try {
						message = (Message) waitingMessages.elementAt(i);
						if (message == null) {
							continue;
						}
						if (ContactManager.isSimilarNumbers(phoneNumber,
								message.getID())) {
							if (lastMessage == null || lastMessage.length() == 0) {
								lastMessage = "";
								if (message.getMessageType() == 0) {
									try {
										lastMessage = ((TextMessage)message).getText();
									} catch (Exception e) {
										out("stopMessageSending(): " + e);
									}
								}
							}
							stopped = message;
							waitingMessages.removeElementAt(i);
						}
					} catch (Exception e) {
						out("stopMessageSending(): " + e);
					}
				}
			}
			if (stopped != null) {
				stopped.setMessageStatus(0);
				onMessageFailed(stopped, 0);
			}
		}
		return lastMessage;
	}
	
	/**
	 * Adds a message once, and schedules a flush only if none is pending. The timer task starts a
	 * new thread so the location lookup in sendMessagesWithoutLocation does not block the Timer
	 * thread.
	 */
	private void addWaitingMessage(Message message) {
		if (message == null) {
			return;
		}
		synchronized (waitingMessages) {
			if (!waitingMessages.contains(message)) {
				waitingMessages.addElement(message);
			}
			if (locationTimer == null) {
				locationTimer = new Timer();
				locationTimer.schedule(new TimerTask() {
					
					public void run() {
						new Thread() {
							public void run() {
								sendMessagesWithoutLocation();
							}
						}.start();
					}
				}, LOCATION_TIMEOUT);
			}			
		}
		
	}
	
	/**
	 * Clears locationTimer, then moves every message older than LOCATION_TIMEOUT out of the queue;
	 * i-- keeps the index correct after each removal. The scan stops at the first younger message
	 * and reschedules for its remaining time: one waiting 4 s is checked again after 6 s, and
	 * messages behind it wait for that run. Each expired message is sent outside the lock, with
	 * the current location if one is available.
	 */
	final void sendMessagesWithoutLocation() {
		Message message;
		Vector messages = new Vector();
		
		synchronized (waitingMessages) {
			locationTimer = null;
			long passedTime;
			for (int i = 0; i < waitingMessages.size(); i++) {
				try {
					message = (Message) waitingMessages.elementAt(i);
					passedTime = System.currentTimeMillis() - message.getTimeSent();
					if (passedTime <= LOCATION_TIMEOUT) {
						locationTimer = new Timer();
						locationTimer.schedule(new TimerTask() {
							
							public void run() {
								new Thread() {
									public void run() {
										sendMessagesWithoutLocation();
									}
								}.start();
							}
						}, LOCATION_TIMEOUT - passedTime);
						break;
					} else {
						messages.addElement(message);
						waitingMessages.removeElementAt(i);
						i--;
					}
				} catch (Exception e) {
				}
			}			
		}
		LocationHelper.LocationCoordinates location;
		for (int i = 0; i < messages.size(); i++) {
			try {
				message = (Message) messages.elementAt(i);
				location = LocationHelper.getInstance().getLocationCoordinates();
				if (location != null) {
					message.setLatitude(location.latitude);
					message.setLongitude(location.longitude);
					sendMessageAndNotify(message, true);
				} else {
					sendMessageAndNotify(message, false);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Types other than 0 and 1 are not sent but are still tracked in sendingMessages. Listeners
	 * hear only about a failed location lookup; a successful send after waiting raises no event
	 * here.
	 */
	private void sendMessageAndNotify(Message message, boolean locationObtained) {
		if (message == null) {
			return;
		}
		switch (message.getMessageType()) {
		case 0:
			viberAPI.sendText((TextMessage) message);
			break;

		case 1:
			viberAPI.sendMedia((OutgoingPictureMessage) message);
			break;
		}
		
		synchronized (sendingMessages) {
			sendingMessages.addElement(message);
		}
		IDataManagerListener listener;
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				listener = (IDataManagerListener) listeners.elementAt(i);
				if (!locationObtained) {
					listener.onLocationFailed(createConversation(message
							.getID(), message.getGroupType()));
				}
			}			
		}
	}

	/**
	 * Stores the changed message again, with saveMessage rewriting its ID to the stored spelling,
	 * then tells listeners through onMessagePictureResized.
	 */
	public void messageUpdated(Message message) {
		saveMessage(message);
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				IDataManagerListener listener = (IDataManagerListener) listeners.elementAt(i);
				listener.onMessagePictureResized(message);
			}
		}		
	}
	
	/**
	 * Read confirmations use type 2 in the pending table.
	 */
	public void onMessageReadFailed(String messageToken, long time) {
		addConfirmation(2, messageToken, time);
	}
	
	public void onMessageReadSent(String messageToken) {
		removeConfirmation(messageToken, 2);
	}
	
	/**
	 * Notifications of message type 2 are ignored entirely. Those with flags 1 are passed to
	 * listeners but not stored in groupNotifStorage.
	 */
	public void onGroupChanged(GroupNotification notif) {
		out("onGroupChanged()");
		if (notif.getMsgType() == 2) {
			return;
		}
		Conversation conv = createConversation(notif.getGroupID(), 1);
		if (notif.getFlags() != 1) {
			groupNotifStorage.addNotification(notif);
		}
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				IDataManagerListener listener = (IDataManagerListener) listeners.elementAt(i);
				listener.onGroupChanged(conv, notif);
			}
		}
	}
}
