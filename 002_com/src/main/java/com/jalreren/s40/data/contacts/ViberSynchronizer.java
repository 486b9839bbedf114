/*
 * Keeps a persisted record of which contact phone numbers are registered with the messaging
 * service, and of the address-book sharing revision, and keeps that record in step with API
 * notifications. State lives in savedData, a Vector of typed DataString records (common data,
 * registered numbers, all numbers); every change goes through saveData and commit, which rewrite
 * the whole private file. The constructor loads and parses that file, or writes an empty store
 * when it can't. getRegisteredPhoneNumbers shares the address book, raising the revision when the
 * book changed, and caches the numbers returned; if sharing fails while streaming is active, a
 * one-minute timer later asks listeners to resync. Join, leave and message notifications add or
 * remove numbers and then notify ISynchronizationListeners, group notifications update groups
 * found through ContactManager, and the number and revision fields are guarded by syncObj while
 * the listener list uses its own lock.
 */
package com.jalreren.s40.data.contacts;

import com.jalreren.s40.data.ContactJoinNotification;
import com.jalreren.s40.data.ContactLeaveNotification;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.ViberNotification;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.util.Arrays;
import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.DataStringCreator;
import com.jalreren.s40.util.DataStringParser;
import com.jalreren.s40.util.DataVector;
import com.jalreren.s40.util.FileUtils;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.viberapi.BaseNotificationListener;
import com.jalreren.s40.viberapi.IViberAPI;
import com.jalreren.s40.viberapi.ViberAPIFactory;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

final class ViberSynchronizer {
	/**
	 * Appended to the private file-connection directory path in the constructor to form the
	 * storage file name.
	 */
	private static final long PERSISTENT_KEY = 4070773567796580128L;
	/**
	 * Stamped on every record written through saveData; parseData reads records without checking
	 * it.
	 */
	private static final int DATA_VERSION = 1;

	/**
	 * Separates the original number from the canonized number in one stored entry, e.g.
	 * "555::+1555" gives original "555" and canonized "+1555".
	 */
	private static final String NUMBERS_DELIMITER = "::";

	/**
	 * Record type codes compared with DataString.getType(); saveData updates the first record of a
	 * type instead of adding another.
	 */
	private static final int COMMON_DATA = 0;
	private static final int REGISTERED_NUMBERS = 1;
	private static final int ALL_NUMBERS = 2;
	
	private static final String SHARED_REVISION = "shared_revision";
	private static final String ADDRBOOK_CHANGED = "addrbook_changed";

	/**
	 * 1000 * 60 = 60000 ms, the delay before a scheduled resync fires.
	 */
	private final static long RESYNC_DELAY = 1000 * 60;

	/**
	 * All records written out as one unit by commit.
	 */
	private Vector savedData = null;
	/**
	 * In-memory list of registered numbers; null means none are known.
	 */
	private ContactPhoneNumber[] phoneNumbers = null;
	/**
	 * Revision of the last successful share; 0 means no share has succeeded yet.
	 */
	private long lastSharedRevision = 0;
	/**
	 * Starts true, so a fresh store shares revision 0 + 1 = 1 first.
	 */
	private boolean isAddressBookChanged = true;
	private IViberAPI viberAPI = null;
	private Vector listeners = new Vector();
	private ViberNotificationListener listener = new ViberNotificationListener();
	/**
	 * Non-null only while a resync is pending; read and written under the lock on this.
	 */
	Timer resyncTimer = null;

	private String fname = null;
	/**
	 * Lock for savedData, phoneNumbers, lastSharedRevision and isAddressBookChanged.
	 */
	private Object syncObj = new Object();

	private static void out(String msg) {
		Logger.print("ViberSynchronizer: " + msg);
	}

	/**
	 * Holder idiom: the instance is built on the first getInstance call, and class initialization
	 * makes it exactly once.
	 */
	private static class ViberSynchronizerHolder {
		public static ViberSynchronizer instance = new ViberSynchronizer();

	}

	protected static ViberSynchronizer getInstance() {
		return ViberSynchronizerHolder.instance;
	}

	/**
	 * Registers the listener, then loads the store; if the file is missing, empty or unreadable,
	 * an empty DataVector is committed so the file exists for later writes.
	 */
	private ViberSynchronizer() {
		viberAPI = ViberAPIFactory.getViberAPI();
		viberAPI.registerNotificationListener(listener);

		fname = System.getProperty("fileconn.dir.private") + PERSISTENT_KEY;
        try {
			Vector lines = FileUtils.readFromFile(fname);
			if ((lines != null) && (lines.size() > 0)) {
				savedData = lines;
				// Fills the cached fields from the loaded records.
				parseData();
			}

		} catch (Exception e) {
			out("ViberSynchronizer: " + e);
		}

		// Still null when the file had no lines or reading threw.
		if (savedData == null) {
			DataVector contents= new DataVector(DATA_VERSION);
			savedData = contents.getData();
			try {
				commit();
			} catch (Exception e) {
                out("ViberSynchronizer: failed to init storage: " + e);
			}
		}
	}

	/**
	 * Dispatches each record by type; ALL_NUMBERS records are skipped here and read on demand by
	 * parseAllNumbers, and a record that fails is logged and skipped so later ones still load.
	 */
	private void parseData() {
		synchronized (syncObj) {
			if (savedData != null) {
				for (int i = 0; i < savedData.size(); i++) {
					try {
						DataString dataSet = (DataString) savedData.elementAt(i);

						switch (dataSet.getType()) {
						case COMMON_DATA: {
							parseCommonData(dataSet.getData());
							break;
						}
						case REGISTERED_NUMBERS: {
							parseRegisteredNumbers(dataSet.getData());
							break;
						}
						default:
							break;
						}
					} catch (Exception e) {
						out("ViberSynchronizer: parseData: " + e);
					}
				}
			}
		}
	}

	/**
	 * Each value is parsed in its own try, so a bad or missing one keeps the field's current value
	 * without affecting the other; ADDRBOOK_CHANGED "1" gives true and "0" gives false.
	 */
	private void parseCommonData(String data) {
		DataStringParser parser = new DataStringParser(data);
		try {
			lastSharedRevision = Long.parseLong(parser.getValue(SHARED_REVISION));
		} catch (Exception e) { }
		try {
			isAddressBookChanged = (Integer.parseInt(parser.getValue(ADDRBOOK_CHANGED)) > 0) ? true : false;
		} catch (Exception e) { }
	}

	/**
	 * Splits the record on "\r;;\n" and each entry at the first "::"; entries without the
	 * delimiter are dropped.
	 */
	private void parseRegisteredNumbers(String data) {
		Vector numbers = new Vector();
		DataStringParser strParser = new DataStringParser(data, "\r;;\n", 1);
        strParser.getValuesArray(numbers);
		String currentNumber = null;
		Vector parsedPhoneNumbers = new Vector(numbers.size());

		synchronized (syncObj) {
            for (int i = 0; i < numbers.size(); i++) {
                currentNumber = (String) numbers.elementAt(i);
                if (currentNumber != null) {
                    int index = currentNumber.indexOf(NUMBERS_DELIMITER);
                    if (index != -1) {
                        ContactPhoneNumber phoneNumber = new ContactPhoneNumber(currentNumber.substring(0, index), currentNumber.substring(index + NUMBERS_DELIMITER.length()));
                        parsedPhoneNumbers.addElement(phoneNumber);
                    }
                }
            }

            // If no entry parsed, phoneNumbers keeps its previous value rather than becoming an
            // empty array.
            if (parsedPhoneNumbers.size() > 0) {
                phoneNumbers = new ContactPhoneNumber[parsedPhoneNumbers.size()];
                parsedPhoneNumbers.copyInto(phoneNumbers);
            }
		}
	}

	/*
	 * Parses phone numbers from storage.
	 * @return Not null value, parsed list
	 */

	protected Vector parseAllNumbers() {
		// Collects the values of every ALL_NUMBERS record into one Vector, in record order; a
		// record that fails is logged and skipped.
		Vector parsedNumbers = new Vector();

		synchronized (syncObj) {
			if (savedData != null) {
				for (int i = 0; i < savedData.size(); i++) {
					try {
						DataString dataSet = (DataString) savedData.elementAt(i);
						if (dataSet.getType() == ALL_NUMBERS) {
							DataStringParser strParser =  new DataStringParser(dataSet.getData(), "\r;;\n", 1);
                            strParser.getValuesArray(parsedNumbers);
						}
					} catch (Exception e) {
						out("ViberSynchronizer: parseAllNumbers: " + e);
					}
				}
			}
		}

		return parsedNumbers;
	}

	/**
	 * This method release all occupied resources as well as unregister
	 * notification listeners.
	 */

	protected void close() {
		// Drops all listeners, detaches from the API and cancels any pending resync timer.
		synchronized (listeners) {
			listeners.removeAllElements();
		}

		if (null != viberAPI) {
			viberAPI.unregisterNotificationListener(listener);
		}
        synchronized (this) {
            if (null != resyncTimer) {
                resyncTimer.cancel();
            }        
        }
	}

	/**
	 * Replaces data and version of the first record of the given type, or appends a new record,
	 * then writes the whole store; nothing is written when savedData is null.
	 */
	private void saveData(int type, int version, String data) {
		synchronized (syncObj) {
			if (savedData != null) {
				boolean found = false;
				for (int i = 0; i < savedData.size(); i++) {
					try {
						DataString dataSet = (DataString) savedData.elementAt(i);
						if (dataSet.getType() == type) {
							if (dataSet.getVersion() != version) {
								dataSet.setVersion(version);
							}
							dataSet.setData(data);
							found = true;
							break;
						}
					} catch (Exception e) {
						out("ViberSynchronizer: saveData: " + e);
					}
				}
				if (!found) {
					savedData.addElement(new DataString(type, version, data));
				}
				commit();
			}
		}
	}

	/**
	 * Rebuilds the common record from the current field values, with the flag stored as 1 or 0.
	 */
	private void saveCommonData() {
		synchronized (syncObj) {
			DataStringCreator strCreator = new DataStringCreator();
			strCreator.append(SHARED_REVISION, String.valueOf(lastSharedRevision));
			strCreator.append(ADDRBOOK_CHANGED, String.valueOf(isAddressBookChanged ? 1 : 0));
			saveData(COMMON_DATA, DATA_VERSION, strCreator.getData());
		}
	}

	/**
	 * Writes each number as "original::canonized\r;;\n", the form parseRegisteredNumbers reads
	 * back; a null list saves an empty record.
	 */
	private void saveRegisteredNumbers() {
		synchronized (syncObj) {
			String numbers = "";
			if (phoneNumbers != null) {
				for (int i = 0; i < phoneNumbers.length; i++) {
					numbers += (phoneNumbers[i].getPhoneNumber()
							+ NUMBERS_DELIMITER
							+ phoneNumbers[i].getCanonizedNumber()
							+ "\r;;\n");
				}
			}
			saveData(REGISTERED_NUMBERS, DATA_VERSION, numbers);
		}
	}

	/**
	 * Each string is followed by the "\r;;\n" separator that parseAllNumbers splits on; locking
	 * happens inside saveData.
	 */
	protected void saveAllNumbers(Vector numbers) {
		StringBuffer saveNumbers = new StringBuffer();
		for (int i = 0; i < numbers.size(); i++) {
			saveNumbers.append((String) numbers.elementAt(i));
			saveNumbers.append("\r;;\n");
		}
		saveData(ALL_NUMBERS, DATA_VERSION, saveNumbers.toString());
	}

	/**
	 * Failures are only logged, so the in-memory state can then differ from the file until the
	 * next successful write.
	 */
	private void commit() {
		synchronized (syncObj) {
			try {
				FileUtils.writeToFile(fname, savedData);
			} catch (Exception e) {
                out("ViberSynchronizer: failed to commit changes: " + e);
			}
		}
	}

	/**
	 * Resets the fields to their constructor defaults and empties the file, so the next share uses
	 * revision 1.
	 */
	protected void clearData() {
		synchronized (syncObj) {
			phoneNumbers = null;
			lastSharedRevision = 0;
			isAddressBookChanged = true;

			if (savedData != null) {
				savedData.removeAllElements();
				commit();
			}
		}
	}

	/**
	 * Writes only when the flag changes from false to true, so repeated calls cost no extra file
	 * writes.
	 */
	protected void contactListChanged() {
		synchronized (syncObj) {
			if (!isAddressBookChanged) {
				isAddressBookChanged = true;
				saveCommonData();
			}
		}
	}

	/**
	 * Returns null for null contacts. Otherwise it shares only when sharing is required and the
	 * app state is 3. Example: lastSharedRevision 4 with the book changed shares revision 5 and,
	 * on success, stores 5 and clears the flag; with the book unchanged it shares 4 again. If no
	 * share happens or it fails, the cached list is returned.
	 */
	protected ContactPhoneNumber[] getRegisteredPhoneNumbers(IViberContact[] contacts, boolean isSharingRequired) {
		ContactPhoneNumber[] phoneNumbers = null;

		if (contacts != null) {
			boolean isShared = false;

			if (isSharingRequired) {
				int appState = ViberSettings.getInstance().getAppState();

				// Address book is shared only in app state 3
				if (3 == appState) {
					long revision = 1;
					synchronized (syncObj) {
						revision = lastSharedRevision;
						if (isAddressBookChanged) {
							revision += 1;
						}
					}

					try {
						// Called without holding syncObj; the numbers returned replace the cached
						// list only on success.
						phoneNumbers = viberAPI.shareAddressBook(revision,	contacts);
						isShared = true;

						synchronized (syncObj) {
							// The numbers are cached and saved before the revision and flag are
							// updated and saved.
							this.phoneNumbers = phoneNumbers;
							saveRegisteredNumbers();
							lastSharedRevision = revision;
							isAddressBookChanged = false;
							saveCommonData();
						}
					} catch (Exception e) {
						out("ViberSynchronizer: failed to share address book: " + e);

						// A resync is scheduled only while streaming is active; otherwise the
						// cached numbers are simply returned.
						if (viberAPI.isStreamingActive()) {
							// Schedule resynchronization for unsynchronized contact list.
							scheduleResync();
						}
					}
				}
			}

			if (!isShared) {
				// Cached phone numbers will be returned if sharing was not
				// performed or has been unsuccessful for any reason

				synchronized (syncObj) {
					phoneNumbers = this.phoneNumbers;
				}
			}
		}

		return phoneNumbers;
	}

	/*
	 * @param (String) canonizedNumber
	 * @return Vector of numbers, never NULL
	 */

	protected Vector getOriginalNumbers(String canonizedNumber) {
		// Exact match on the canonized form; several original numbers can map to the same
		// canonized one, so all of them are collected.
		Vector originalNumbers = new Vector();

		if ((canonizedNumber != null) && (canonizedNumber.length() > 0)) {
			synchronized (syncObj) {
				if (phoneNumbers != null) {
					for (int i = 0; i < phoneNumbers.length; i++) {
						if(canonizedNumber.equals(phoneNumbers[i].getCanonizedNumber())) {
							originalNumbers.addElement(phoneNumbers[i].getPhoneNumber());
						}
					}
				}
			}
		}

		return originalNumbers;
	}

	/**
	 *  
	 * Gets address book revision number.
	 * Next sequential revision number should be applied for
	 * shared address book data.
	 * 
	 * @return Address book revision number
	 */

	protected long getAddressBookRevision() {
		// Same rule as sharing uses, e.g. last revision 2 with the book changed gives 3.
		long revision;
		synchronized (syncObj) {
			revision = lastSharedRevision;
			if (isAddressBookChanged) {
				revision++;
			}
		}
		return revision;
	}

	/**
	 * Shares always use a revision of at least 1, so a positive stored revision means one share
	 * succeeded.
	 */
	protected boolean isFirstSyncComplete() {
		boolean isComplete = false;
		synchronized (syncObj) {
			isComplete = (lastSharedRevision > 0);
		}
		return isComplete;
	}

	/**
	 * Answers from the local cache only; on a miss a background thread asks the API, which may add
	 * the number and notify listeners later, so a first query for an unknown number returns false
	 * even if it is registered.
	 */
	protected boolean isRegisteredNumber(final String phoneNumber) {
		out("isRegisteredNumber(): phone: " + phoneNumber);
		boolean isRegistered = false;

		if ((phoneNumber != null) && (phoneNumber.length() > 0)) {
			isRegistered = containsPhoneNumber(phoneNumber);

			if (!isRegistered) {
				Thread thread = new Thread() {
					public void run() {	checkNumber(phoneNumber); }
				};
				thread.start();
			}
		}
		return isRegistered;
	}

    
	/**
	 * A confirmed number is stored with the same string as its original and canonized form.
	 */
	final void checkNumber(String phoneNumber) {
		if ((phoneNumber != null) && (phoneNumber.length() > 0)) {
			try {
				if (viberAPI.isRegisteredNumber(phoneNumber)) {
					updateRegisteredNumbersList(new ContactPhoneNumber(phoneNumber, phoneNumber), true);
				}
			} catch (Exception e) {
				out("ViberSynchronizer: failed to check number: " + e);
			}	
		}
	}

	/**
	 * Returns the first cached entry whose original number ContactHelper.isSimilarNumbers accepts,
	 * or null if none matches.
	 */
	protected ContactPhoneNumber getRegisteredNumber(String originalNumber) {
		ContactPhoneNumber phoneNumber = null;

		if ((originalNumber != null) && (originalNumber.length() > 0)) {
			synchronized (syncObj) {
				if (phoneNumbers != null) {
					for (int i = 0; i < phoneNumbers.length; i++) {
						if(ContactHelper.isSimilarNumbers(originalNumber, phoneNumbers[i].getPhoneNumber())) {
							phoneNumber = phoneNumbers[i];
							break;
						}
					}
				}
			}
		}
		return phoneNumber;
	}

	/**
	 * Exact match against either the original or the canonized form.
	 */
	private boolean containsPhoneNumber(String phoneNumber) {
		boolean contains = false;
		if ((phoneNumber != null) && (phoneNumber.length() > 0)) {
			synchronized (syncObj) {
				if (phoneNumbers != null) {
					for (int i = 0; i < phoneNumbers.length; i++) {
						if (phoneNumber.equals(phoneNumbers[i].getPhoneNumber())
						 || phoneNumber.equals(phoneNumbers[i].getCanonizedNumber())) {
							contains = true;
							break;
						}
					}
				}
			}
		}
		return contains;
	}

	/**
	 * Duplicates are detected by original number only; the number is added to addedNumbers even
	 * when it is already cached, so listeners are notified either way, but it is saved only when
	 * new.
	 */
	private void addPhoneNumber(ContactPhoneNumber phoneNumber, Vector addedNumbers) {
		if (phoneNumber != null) {
			synchronized (syncObj) {
				boolean found = false;
				if (phoneNumbers != null) {
					for (int i = 0; i < phoneNumbers.length; i++) {
						if (phoneNumber.getPhoneNumber().equals(
								phoneNumbers[i].getPhoneNumber())) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					if (phoneNumbers == null) {
						phoneNumbers = new ContactPhoneNumber[] { phoneNumber };
					} else {
						phoneNumbers = (ContactPhoneNumber[]) Arrays.add(
								phoneNumbers, phoneNumber);
					}
					saveRegisteredNumbers();
				}
				addedNumbers.addElement(phoneNumber);
			}
		}
	}

	/**
	 * Walks backward so removeAt doesn't shift entries not yet visited; every entry equal to the
	 * argument is removed and collected, and the list is saved once at the end.
	 */
	private void removePhoneNumber(ContactPhoneNumber phoneNumber, Vector removedNumbers) {
		if (phoneNumber != null) {
			synchronized (syncObj) {
				if (phoneNumbers != null) {
					boolean updated = false;
					for (int i = phoneNumbers.length - 1; i >= 0; i--) {
						if (phoneNumber.equals(phoneNumbers[i])) {
							if (removedNumbers != null) {
								removedNumbers.addElement(phoneNumbers[i]);
							}
							phoneNumbers = (ContactPhoneNumber[]) Arrays.removeAt(phoneNumbers, i);
							updated = true;
						}
					}
					if (updated) {
						saveRegisteredNumbers();
					}
				}
			}
		}
	}

	/**
	 * Null is rejected with IllegalArgumentException; a listener already present is not added
	 * twice.
	 */
	protected void addListener(ISynchronizationListener listener) throws IllegalArgumentException {
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	protected void removeListener(ISynchronizationListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.removeElement(listener);
			}
		}
	}

	/**
	 * At most one timer is pending, and calls made meanwhile are dropped. After RESYNC_DELAY the
	 * task starts a thread that notifies listeners and then cancels and clears the timer, so a
	 * later failure can schedule again.
	 */
	private void scheduleResync() {
        synchronized (this) {
            if (resyncTimer == null) {
                resyncTimer = new Timer();
                resyncTimer.schedule(new TimerTask() {
                    public void run() { 
                        Thread thread = new Thread() {
                            public void run() {
                                notifyResync();
                                synchronized (ViberSynchronizer.this) {
                                    resyncTimer.cancel();
                                    resyncTimer = null;
                                }
                            }
                        };
                        thread.start(); }
                }, RESYNC_DELAY);
            }
        }
	}

	/**
	 * Listeners hear about it only if the address book is still marked changed, since a successful
	 * share in the meantime clears the flag.
	 */
	final void notifyResync() {
        boolean notify = false;
		synchronized (syncObj) {
			notify = isAddressBookChanged;
        }
        
        if (notify) {
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    ISynchronizationListener listener = (ISynchronizationListener) listeners.elementAt(i);
                    listener.onResync();
                }
            }
        }
	}

	/**
	 * Listener callbacks run while the listeners lock is held.
	 */
	private void notifyRegistered(ContactPhoneNumber number) {
		if (null != number) {
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					ISynchronizationListener listener = (ISynchronizationListener)listeners.elementAt(i);
					listener.onNumberRegistered(number);
				}
			}
		}
	}

	private void notifyUnregistered(ContactPhoneNumber number) {
		if (null != number) {
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++) {
					ISynchronizationListener listener = (ISynchronizationListener)listeners.elementAt(i);
					listener.onNumberUnregistered(number);
				}
			}
		}
	}

	/**
	 * The list is changed under syncObj, but listeners are notified after that lock is released.
	 */
	private void updateRegisteredNumbersList(ContactPhoneNumber number, boolean isAdd) {
		out("updateRegisteredNumbersList()");

		if (number != null) {
			Vector updatedNumbers = new Vector();
			synchronized (syncObj) {
				if(isAdd) {
					addPhoneNumber(number, updatedNumbers);
				} else {
					removePhoneNumber(number, updatedNumbers);
				}
			}

			if (isAdd) {
				for (int i = 0; i < updatedNumbers.size(); i++) {
					notifyRegistered((ContactPhoneNumber) updatedNumbers.elementAt(i));
				}
			} else {
				for (int i = 0; i < updatedNumbers.size(); i++) {
					notifyUnregistered((ContactPhoneNumber) updatedNumbers.elementAt(i));
				}
			}
		}
	}

	/**
	 * Turns API callbacks into changes to the registered list and to groups.
	 */
	private class ViberNotificationListener extends BaseNotificationListener {
		public void onNotificationReceived(ViberNotification notification) {
			out( "onNotificationReceived()");
			if (null != notification) {
				String phoneNumber = null;
				switch (notification.getType()) {
				case 1: { // contact joined
					phoneNumber = ((ContactJoinNotification)notification).getPhoneNumber();
					// Joined and left numbers are wrapped with the same string as original and
					// canonized; a leave removes entries equal to that pair.
					updateRegisteredNumbersList(new ContactPhoneNumber(phoneNumber,	phoneNumber), true);
					break;
				}
				case 2: { // contact left
					phoneNumber = ((ContactLeaveNotification)notification).getPhoneNumber();
					updateRegisteredNumbersList(new ContactPhoneNumber(phoneNumber,	phoneNumber), false);
					break;
				}
				default:
					break;
				}
			}
		}

		public void onMessageReceived(Message message) {
			// A non-system message from a number not yet cached marks that sender as registered.
			if ((message != null) && !message.getIsSystem()) {
				String phoneNumber = message.getID();
				if ((phoneNumber != null) && (phoneNumber.length() > 0) && !containsPhoneNumber(phoneNumber)) {
					updateRegisteredNumbersList(new ContactPhoneNumber(phoneNumber, phoneNumber), true);
				}
			}
		}

		public void onNumberRegistered(ContactPhoneNumber phoneNumber) {
			if (phoneNumber != null) {
				updateRegisteredNumbersList(phoneNumber, true);
			}
		}

		public void onGroupChanged(GroupNotification notif)
		{
		    out("onGroupChanged()");

		    switch (notif.getMsgType()) 
		    {
		    case 0: // group name changed
		    {
		        changeGroupName(notif.getGroupID(), notif.getName(), notif.getPhone());
		        break;
		    }
            case 1: // member added
            {
                addMemberToGroup(notif.getGroupID(), notif.getPhone());
                break;
            }
            case 2: // member removed
            {
                removeMemberFromGroup(notif.getGroupID(), notif.getPhone());
                break;
            }
            default:
                break;
		    }
		}

		/**
		 * Updates the group with the new name and an empty member vector.
		 */
		public void changeGroupName(String id, String name, String phone)
        {
            ViberGroupContacts group = null;
            if ((group = ContactManager.getInstance().findGroupByID(id)) != null)
            {
                ContactManager.GroupInfo info = new ContactManager.GroupInfo(name, id, new Vector());
                group.update(info);
            }
        }
		/**
		 * Changes the group only when both the group and the contact are found.
		 */
		public void addMemberToGroup(String id, String phone)
        {
            ViberGroupContacts group = ContactManager.getInstance().findGroupByID(id);
            if (group != null)
            {
                IViberContact cont = ContactManager.getInstance().findContactByNumber(phone);
                if (cont != null)
                {
                    out("onGroupMemberAdded(): bef upd");
                    group.updateParticipant((ViberContact) cont);
                    out("onGroupMemberAdded(): after upd");
                }
            }
        }
		/**
		 * Removes the contact from the vector returned by getContacts, rebuilds the member list
		 * from each remaining contact's first registered phone, and updates the group with a null
		 * name; the group is left unchanged when the contact isn't found.
		 */
		public void removeMemberFromGroup(String id, String phone)
        {
            ViberGroupContacts group = null;
            if ((group = ContactManager.getInstance().findGroupByID(id)) != null)
            {
                Vector groupMembers = group.getContacts();
                IViberContact leftCont = ContactManager.getInstance().findContactByNumber(phone);
                if ((leftCont != null) && (leftCont instanceof ViberContact))
                {
                    int ind = -1;
                    if ((ind = groupMembers.indexOf(leftCont)) != -1)
                    {
                        groupMembers.removeElementAt(ind);
                        Vector newMembers = new Vector();
                        for (int i = 0; i < groupMembers.size(); i++)
                        {
                            ViberContact cont = (ViberContact)groupMembers.elementAt(i);
                            newMembers.addElement(new ContactManager.UnsavedContactInfo(null, cont.getFirstRegisteredPhone(), null));
                        }
                        ContactManager.GroupInfo info = new ContactManager.GroupInfo(null, id, newMembers);
                        group.update(info);
                    }
                    else
                    {
                        out("onGroupMemberLeft(): ERROR doesn't finded");
                    }
                }
                else
                {
                    out("onGroupMemberLeft(): ERROR doesn't finded in cont mgr");
                }
            }
        }
	}

	/**
	 * onResync runs on the resync thread; the register and unregister callbacks run on whichever
	 * thread updates the list.
	 */
	protected interface ISynchronizationListener {
		abstract void onResync();
		abstract void onNumberRegistered(ContactPhoneNumber number);
		abstract void onNumberUnregistered(ContactPhoneNumber number);
	}
}
