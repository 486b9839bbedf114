package com.jalreren.s40.sync;

import com.zentarel.client.ContactsService;
import com.zentarel.client.ServiceException;
import com.zentarel.client.model.ContactSource;
import com.zentarel.client.model.SearchFilter;
import com.jalreren.s40.api.ContentException;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.TaskScheduler;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.UnsupportedFieldException;

/**
 * The <code>ContactManager</code> class provides contact-related functionality for the application:
 * <ol>
 * <li>uploading the address book </li>
 * <li>updating the list of members and their statuses </li>
 * <li>creating a contact group </li>
 * </ol>
 */
public final class ContactManager {

	private Vector contacts;

	private Vector cachedContacts;

	private Vector groups;

	private AddressBookSynchronizer backend;

	private SyncListener observer;

	private Vector listeners;

	private com.zentarel.client.model.Contact[] contactRecords;

	private Vector pendingRefreshes;
	
	private Thread refreshThread;
	
	private boolean refreshPending;
	private boolean started;
	
	/**
	 * Created eagerly when the class loads, so the constructor below runs once and starts the
	 * initial contact sync thread at that point.
	 */
	private static ContactManager instance = new ContactManager();

	private boolean contactsLoaded;
	
	private boolean groupsLoaded;
	
	private Object contactsLock;
	
	private Object groupsLock;
	
	private ContactsService storage;
	
	private SearchFilter query;

	private ContactSource[] sources;
	
    private boolean contactsInitialized;

    /**
	 * 
	 * @return the singleton instance of ContactManager. 
	 */
	public static ContactManager getInstance() {
		return instance;
	}
	
	private ContactManager() {
		this.contacts = new Vector(0);
		this.cachedContacts = new Vector(0);
		this.groups = new Vector(0);
		this.backend = null;
		this.observer = new SyncListener(this, (byte) 0);
		this.listeners = new Vector();
		this.contactRecords = null;
		this.pendingRefreshes = new Vector();
		this.refreshThread = null;
		this.refreshPending = false;
		this.started = false;
		this.contactsLoaded = false;
		this.groupsLoaded = false;
		this.contactsLock = new Object();
		this.groupsLock = new Object();
		this.storage = null;
		this.query = null;
		this.sources = null;

		// Requires SyncHolder.synchronizer to be non-null here; the listener is attached before
		// any sync thread starts, so no backend event is missed.
		this.backend = SyncHolder.synchronizer;
		this.backend.addListener(this.observer);
		
        // Every storage query reads from both the local and the default contact source.
        sources = new ContactSource[2];
        sources[0] = new ContactSource();
        sources[0].setSource(ContactSource.SOURCE_LOCAL);
        sources[1] = new  ContactSource();
        sources[1].setSource(ContactSource.SOURCE_DEFAULT);
        query = new SearchFilter();
        contactsInitialized = false;
        
        try {
			storage	= ContactsService.getInstance();
        } catch (Exception e) {
			System.out.println("FAiled to open");
        	e.printStackTrace();
		} finally {
			// Runs whether or not getInstance threw, so a null or closed storage is always
			// reported; construction still continues either way.
			if(!isStorageOpen()) {
				System.out.println("Error opening connection");
			}
		}
        
		// The initial load and upload run off the caller's thread; the thread reads the fields set
		// above, so it must start last.
		Thread thr = new ContactSyncThread(this); 
		thr.start();
	}

	// the listeners will be notified at each contact-related event.
	public final void addListener(ContactListener l) {
		if (l == null)
			throw new IllegalArgumentException();

		// A listener is registered at most once, so a repeated add does not cause duplicate
		// notifications.
		if (!listeners.contains(l))
			listeners.addElement(l);
	}

	public final ContactGroup createGroup(String name, Vector members) {
		/* Registers the group on the server, which returns the group id. */
		String groupId = null;
		try{
			groupId = ViberApiImpl.getInstance().createGroup(name, members);
		} catch (final ContentException e){
			log("createGroup(): " + e);
		}
			
		// With no id from the server nothing is stored locally and the caller gets null.
		if (groupId == null || groupId.length() == 0)
			return null;

		// Builds the phone entries, skipping duplicate numbers.
		Vector phoneEntries = new Vector(members.size());
		for (int i = 0; i < members.size(); i++) {
			PhoneEntry phone = new PhoneEntry("", (String) members
					.elementAt(i), "");
			// PhoneEntry.equals compares numbers with numbersMatch, so members written in
			// different formats of the same number collapse into one entry.
			if (!phoneEntries.contains(phone)) {
				phoneEntries.addElement(phone);
			}
		}

		GroupRecord group = new GroupRecord(name, groupId, phoneEntries);
		backend.changeGroup(group);

		ContactGroup cgroup = new ContactGroup(group);
		synchronized (groups) {
			groups.addElement(cgroup);
		}
		return cgroup;
	}
	
	
	public final ContactGroup getGroup(final String groupId) {
		ContactGroup group = null;

		if (groups != null) {
			// The lookup relies on ContactGroup equality by group id; a throwaway instance is
			// built just to find the index.
			int index = groups.indexOf(new ContactGroup(groupId));
			if (index != -1)
				group = (ContactGroup) groups.elementAt(index);
			// On a miss the group is loaded from the backend record and cached, so later calls
			// find it in the list.
			if (group == null) {
				GroupRecord record = backend.getGroupInfo(groupId);
				if (record != null) {
					synchronized (groups) {
						group = new ContactGroup(record);
						groups.addElement(group);
					}
				}
			}
		}

		return group;
	}

	public final Vector getGroups() {
		Vector result = new Vector(0);
		if (groups == null || groups.isEmpty())
			return result;

		for (int i = 0; i < groups.size(); i++)
			result.addElement(groups.elementAt(i));

		return result;
	}
	
	private static void log(String text){
		Logger.log("INFO", "ContactManager(): " + text);
	}

	/**
	 * Removes the specified group from the server and the local address book.
	 * 
	 * @param groupId
	 *            id of the group
	 */
	public final void removeGroup(final String groupId) {
		ContactGroup g = new ContactGroup(groupId);
		synchronized (groups) {
			if (groups.contains(g))
				groups.removeElement(g);
		}

		ViberApiImpl.getInstance().leaveGroup(groupId);
		// notify the backend to change group info.
		backend.changeGroup(new GroupRecord(null, groupId, null));
	}
	
	/*
	 * Passes the contact flag for the given name to the server API.
	 */
	public static void setContactFlag(String name, boolean flag){
		ViberApiImpl.getInstance().changeMute(name, flag);
	}

	/**
	 * Retrieves information about the contact with the given ID: name, number
	 * etc.
	 * 
	 * 1. try and look for this contact in saved contacts 2. look inside groups
	 * 3. return null.
	 * 
	 * @param id
	 *            ID of a contact to retrieve
	 * @return contact with the specified ID
	 */
	public final Contact getContact(final String id) {
		return findContact(id, false);
	}
	
	public final Contact findContact(final String id, final boolean create) {
		// Lookup order: saved contacts, then (only when create is true) cached unsaved contacts,
		// then groups.
		Contact contact = findSavedContactByNumber(id);
		
		if (create && contact == null) {
			// find and create cached contact; 
			// not saved in the phonebook
			contact = findCachedContact(id);
		}
		
		if (contact == null) {
			contact = getGroup(id);
		}

		return contact;		
	}

	/**
	 * 
	 * Search for saved contacts matching phone number
	 * @param phone
	 *            number to match
	 * @return the first saved contact matching the number, or null if no
	 *         matches are found
	 */
	protected final ViberContact findSavedContactByNumber(String phone) {
		log("findSavedContactByNumber(): phone: " + phone);
		ViberContact contact = findContactInList(phone);
		// If the number itself matches no saved contact, the numbers the backend lists for it are
		// tried in turn, and the first saved match wins.
		if (contact == null && backend != null) {
			Vector numbers = backend.getNumbersByGroup(phone);

			for (int i = 0; i < numbers.size(); i++) {
				String n = (String) numbers.elementAt(i);

				contact = findContactInList(n);
				if (contact != null)
					return contact;
			}
		}
		return contact;
	}
	
	private ViberContact findCachedContact(String phone){
		ViberContact contact = null;
			
		for (int i = 0; i < cachedContacts.size(); i++) {
			ViberContact c = (ViberContact) cachedContacts.elementAt(i);
			if (c != null && c.containsNumber(phone)) {
				contact = c;
				break;
			}
		}
		
		// get unsaved contact and add it to cached contacts list.
		if (contact == null) {
			// A number not yet cached is turned into a contact only if the backend holds an
			// unsaved entry for it; otherwise the result stays null.
			PhoneEntry entry = backend.getUnsavedContact(phone);
			if (entry != null) {
				contact = new ViberContact(entry.name, entry.number, entry.label);
				cachedContacts.addElement(contact);
			}
		}
		return contact;
	}

	/**
	 * Retrieves the version of the local contact list.
	 * 
	 * @return version of the local contact list
	 */
	public final long getVersion() {
		// Returns 1 when there is no backend.
		return backend != null ? backend.getRevision() : 1;
	}

	/**
	 * Determines display name for the contact with the given phone number.
	 * Searches for a saved contact, and, if not found, returns the number.
	 * 
	 * @param id
	 *            phone number to get name of
	 * @return display name for the given number
	 */
	public final String getDisplayName(final String id) {
		return resolveDisplayName(id, false);
	}

	/**
	 * Determines display name for the contact with the given phone number.
	 * 
	 * @param id
	 *            phone number to get name of
	 * @param create
	 *            if <code>true</code>, creates a contact for this phone
	 *            and saves it in the internal storage
	 * @return display name for the given number
	 */
	public final String resolveDisplayName(final String id,
			final boolean create) {
		// Returned only for a null or empty id; otherwise the fallback is the id itself.
		String name = "Invalid Contact";
		if (id != null && id.length() > 0) {
			name = id;

			Contact contact = findContact(id, create);
			if (contact != null) {
				String contactName = contact.getName();

				if (contactName != null && contactName.length() > 0)
					name = contactName;
				// A group whose name is just its id is shown as "Group" instead of the raw id.
				if (contact instanceof ContactGroup) {
					if (name.equals(((ContactGroup) contact).getGroupId()))
						name = "Group";
				}
			}
		}

		return name;
	}

	/**
	 * Retrieves the list of contacts of a certain type. In case this manager is
	 * not properly initialized or no contacts are loaded, returns an empty list
	 * instead.
	 * 
	 * @param type
	 *            type of a contact list to return: 0 for all contacts, 1 for
	 *            registered and 2 for unregistered contacts
	 * @return list of contacts of the specified type
	 */
	public final Vector getContactList(final int type) {
		switch (type) {
		case 0:
			return copyContacts(false);

		case 1:
			return filterContacts(true, false);

		case 2:
			return filterContacts(false, false);

		default:
			throw new IllegalArgumentException("Invalid list type.");
		}
	}

	/**
	 * Determines if a group is a registered group.
	 * 
	 * @param id
	 *            the group id
	 * @return <code>true</code> if the given group is a registered group
	 */
	public final boolean isRegisteredGroup(final String id) {
		return backend != null ? backend.isRegisteredNumber(id) : false;
	}

	/**
	 * Compares two phone numbers.
	 * 
	 * @param n1
	 *            first number
	 * @param n2
	 *            second number
	 * @return <code>true</code> if the two numbers match
	 */
	public static boolean isSameNumber(final String n1, final String n2) {
		return AddressBookSynchronizer.numbersMatch(n1, n2);
	}

	/**
	 * 
	 * Un-register contact listener.
	 * 
	 * @param l
	 *            listener to remove
	 */
	public final void removeListener(final ContactListener l) {
		if (l != null)
			synchronized (listeners) {
				listeners.removeElement(l);
			}
	}

	/**
	 * 
	 * Enqueues a request to refresh this manager's list of contacts in the
	 * background.
	 */
	public final void requestRefresh() {
		scheduleRefresh(ContactManager.UPDATE_CONTACTS);
	}

	/**
	 * Clears the contents of local address book.
	 */
	public final void flush() {
		if (backend != null)
			backend.reset();
	}

	// ======================================================================
	// PRIVATE
	// ======================================================================

	// ---------------------------- event handling

	// Queued requests of the same type are handled in bulk; requests of
	// different types are merged into a full refresh.

	/** Re-read locally stored address book from storage. */
	private static final int REFRESH_CONTACTS = 0;

	/** Update contact list. */
	private static final int UPDATE_CONTACTS = 1;
	
	//==================contacts handling=======================
	
	/**
	 * Reads contact records from storage and merges them into a single array.
	 */
	private void loadContactRecords() {
		
		Vector recordSet = new Vector();
		
		com.zentarel.client.model.Contact[] records = fetchFirstPage();
		
		int totalLength = 0;
		if (records != null && records.length > 0) {
			totalLength += records.length;
			recordSet.addElement(records);
			// Paging resumes after the first record, because the first page is requested with size
			// 1.
			com.zentarel.client.model.Contact lastRecord = records[0];
			// Counts one slot more than the records actually collected. The copy loop below fills
			// only the real records, so the last array slot stays null, and refreshContacts stops
			// one short because of it.
			totalLength++;
			try {
				while (true) {
					// Later pages are fetched 10 at a time. The loop ends on an empty or null
					// page, or on any I/O or service error, keeping whatever pages were already
					// read.
					records = storage.getNextContacts(sources, lastRecord, query, false, 10);
					if (records == null || records.length == 0) {
						break;
					}					
					
					recordSet.addElement(records);	
					lastRecord = records[records.length-1];
					totalLength += records.length;
				}
			} catch (IOException e) {
			} catch (ServiceException e) {
				e.printStackTrace();
			}
		}

		// If the first page fails, totalLength is 0 and contactRecords becomes an empty array
		// rather than null, so loading is not retried.
		contactRecords = new com.zentarel.client.model.Contact[totalLength];
		int offset = 0;
		for (int i = 0; i < recordSet.size(); i++) {
			System.arraycopy((com.zentarel.client.model.Contact[]) recordSet.elementAt(i), 0,
					contactRecords, offset, ((com.zentarel.client.model.Contact[]) recordSet
							.elementAt(i)).length);
			offset += ((com.zentarel.client.model.Contact[]) recordSet.elementAt(i)).length;
		}
	}
	
	private com.zentarel.client.model.Contact[] fetchFirstPage() {
		com.zentarel.client.model.Contact[] contacts = null;
		try {
			contacts = storage.getFirstContacts(sources, 1, query);
		} catch (IOException e) {
			return null;
		} catch (ServiceException e) {
			e.printStackTrace();
			
			return null;
		}
		return contacts;
	}
	
	private boolean isStorageOpen(){
		if(storage != null && storage.isOpen())
			return true;
		else 
			return false;
	}
	
	private ViberContact findContactInList(String phone) {
		Vector matches = matchContacts(phone, null, true);
		ViberContact contact = null;

		for (int i = 0; i < matches.size(); i++) {
			ViberContact c = (ViberContact) matches.elementAt(i);
			if (c != null) {
				contact = c;
				break;
			}
		}

		return contact;
	}
	
	private Vector matchContacts(String phone, Vector members, boolean first) {
		Vector result = new Vector();
		if (phone == null || phone.length() <= 0)
			return result;

		// With no list given, the search runs over a snapshot of the saved contacts.
		if (members == null)
			members = copyContacts(false);

		for (int i = 0; i < members.size(); i++) {
			ViberContact c = (ViberContact) members.elementAt(i);
			if (c == null || !c.containsNumber(phone))
				continue;

			result.addElement(c);

			if (first)
				break;
		}

		return result;
	}
	
	private void refreshContacts(boolean notifyManager) {
	    // A requested refresh (notifyManager) reads the stored address book again, so changes made
	    // after the first load reach the list.
	    if (!contactsInitialized || notifyManager) {
            if (contactRecords == null || notifyManager)
                loadContactRecords();
            
            try {
                Vector newContacts = new Vector();
                // Skips the trailing null slot and caps the list at 1000 contacts. For example, 5
                // records give an array of 6 and build contacts from indices 0 to 4.
                for (int i = 0; i < contactRecords.length-1 && i < 1000; i++) {
                    ViberContact c;                 
                    c = new ViberContact(contactRecords[i]);
                    newContacts.addElement(c);
                }
                synchronized (this) {
                    contacts = newContacts;
                    contactsInitialized = true;
                }
            } catch (Exception e) {
                Logger.describeError(e, "ContactManager", "updateContactList");
                scheduleRefresh(ContactManager.UPDATE_CONTACTS);                            
            }		    
	    }
	    // Runs on every call, even when the list was already built, so server registration status
	    // is refreshed each time.
	    syncContacts(contacts, notifyManager);
	}
	
	
	private Vector copyContacts(boolean numbersOnly) {
		Vector result = new Vector();
		synchronized (this) {
			for (int i = 0; i < contacts.size(); i++) {
				ViberContact c = (ViberContact) contacts.elementAt(i);
				if (numbersOnly && !c.hasNumbers())
					continue;

				result.addElement(c);
			}
		}

		return result;
	}
	
	private Vector filterContacts(final boolean registered,
			final boolean numbersOnly) {
		Vector result = new Vector();

		synchronized (this) {
			for (int i = 0; i < contacts.size(); i++) {
				ViberContact c = (ViberContact) contacts.elementAt(i);
				if (c.hasRegisteredNumber() != registered
						|| (numbersOnly && !c.hasNumbers()))
					continue;

				// Unnamed contacts are left out of the registered and unregistered lists, but they
				// stay in the full list.
				if (c.getName() == null)
					continue;
				result.addElement(c);
			}
		}
		
		return result;
	}

	private void syncContacts(Vector list, boolean notifyManager) {
		if (list == null)
			return;
		if (backend != null) {
			/*
			 * call sync function synchronously here. 
			 */
			Contact[] array = new Contact[0];
			if (!list.isEmpty()) {
				array = new Contact[list.size()];
				list.copyInto(array);
			}
			// The backend returns the numbers it reports as registered; each one marks its
			// matching contacts in this list without per-contact notification.
			PhoneNumber[] numbers = backend.shareAddressBook(array, notifyManager);

			if (numbers != null) {

				for (int i = 0; i < numbers.length; i++)
					updateContactStatus(list, numbers[i], true);
			}	
			
			/*
			 * Update group status as well.  
			 */
			Hashtable groupIdMap = ViberApiImpl.getInstance().takeContactNames();
			if ( groupIdMap != null) {
				Enumeration Keys = groupIdMap.keys(); //returns an enumeration of the table entry keys
				while (Keys.hasMoreElements()) {
					final String groupId = (String) Keys.nextElement();
					String phone = (String) groupIdMap.get(groupId);
					
					ViberApiImpl.getInstance().downloadContactPhoto(groupId, phone);
				}
			}

			// Listeners hear onSyncFinished only once both contacts and groups have loaded;
			// whichever load finishes last fires it.
			synchronized (contactsLock) {
				contactsLoaded = true;
			}

			if (isReady()) {
				for (int i = 0; i < listeners.size(); i++)
					((ContactListener) listeners.elementAt(i)).onSyncFinished();
			}
		}
	}
	
	/**
	 * 
	 * @return <code>true</code> if this manager is ready for release, 
	 * that is, contacts and groups are loaded.
	 */
	public final boolean isReady() {
		return contactsLoaded && groupsLoaded;
	}
	
	protected final void onGroupsLoaded() {
		synchronized (groupsLock) {
			groupsLoaded = true;
		}
		
		if (isReady()) {
			for (int i = 0; i < listeners.size(); i++) {
				((ContactListener) listeners.elementAt(i)).onSyncFinished();
			}
		}
	}
	
	/**
	 * Passes the given groups to the backend for checking.
	 */
	public final void saveGroups(final Vector groups) {
		backend.checkGroupList(groups);
	}

	private void updateContactStatus(Vector list, PhoneNumber id,
			boolean registered) {
		if (id == null)
			return;

		Vector contacts = matchContacts(id.getName(), list, false);
		log("==updateContactsStatusByNumber(): size: " + contacts.size());
		for (int i = 0; i < contacts.size(); i++) {
			ViberContact c = (ViberContact) contacts.elementAt(i);
			if (c == null)
				continue;

			boolean changed = registered ? c.markRegistered(id) : c
					.unmarkRegistered(id);

			// notify contact change listeners, unless list of contacts is being
			// bulk-updated
			if (changed && list == null)
				notifyListeners(c);
		}
	}
	
	private void notifyListeners(final Contact c) {
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				ContactListener l = (ContactListener) listeners.elementAt(i);
				l.onContactChanged(c);
			}
		}
	}

	private void scheduleRefresh(final int type) {
		synchronized (pendingRefreshes) {
			pendingRefreshes.addElement(new Integer(type));
			// Only one refresh thread runs at a time. A new request is queued and left to the live
			// thread, which drains the queue before it exits.
			if (refreshPending && refreshThread != null
					&& refreshThread.isAlive())
				return;

			refreshPending = true;

			refreshThread = new ContactRefreshThread(this);
			refreshThread.start();
		}
	}
	
	private void refreshAndNotify() {
		refreshContacts(true);

		// notify sync listeners
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				ContactListener l = (ContactListener) listeners.elementAt(i);
				l.onSyncStarted();
			}
		}
	}
	
	//==================End of contacts handling================
	
	/**
	 * Adds the given member to a group, both locally and on the server.
	 */
	public final void addGroupMember(String groupId, String phone) {
		ContactGroup group = getGroup(groupId);
		ViberContact contact = findSavedContactByNumber(phone);
		if (group == null || contact == null)
			return;

		group.addMember(contact);
		GroupRecord record = backend.getGroupInfo(groupId);
		PhoneEntry entry = new PhoneEntry(contact.getName(), phone, "");
		// Requires the backend to hold a record for this group, because record is dereferenced
		// directly. The server is called only for a new member, and the local record is updated
		// only when the server accepts.
		if (!record.members.contains(entry)
				&& ViberApiImpl.getInstance().addMemberToGroup(groupId, phone)) {
			record.members.addElement(entry);
			backend.changeGroup(record);
		}
	}

	/**
	 * Saves a new contact with the given number and name in the phone's
	 * address book, unless a saved contact with that number exists.
	 */
	public final void addToContacts(String phone, String name) {
		if (findSavedContactByNumber(phone) != null)
			return;

		if (contactRecords == null)
			loadContactRecords();

		try {
			int attempt = 0;
			// Retries while the PIM name field is unsupported, with the number of attempts bounded
			// by the loaded record count; the last attempt commits even without a name.
			while (attempt == 0 || attempt < contactRecords.length) {
				boolean nameSupported = false;
				// contact list, write only
				ContactList list = (ContactList) PIM.getInstance().openPIMList(1, 2);
				PIMList pimList = list;
				PIMItem item = list.createContact();
				// 106: name field
				if (pimList.isSupportedField(106)) {
					nameSupported = true;
					Logger.log("INFO", "addToContacts: name is supported " + attempt);
					String[] nameParts = new String[pimList.stringArraySize(106)];
					if (pimList.isSupportedArrayElement(106, 1))
						nameParts[1] = name;
					// Only the element at index 1 is filled; the other name parts stay null.
					item.addStringArray(106, 0, nameParts);
				}
				// 115: telephone field
				if (pimList.isSupportedField(115))
					item.addString(115, 8, phone);

				if (!nameSupported && attempt < contactRecords.length - 1) {
					attempt++;
					continue;
				}

				try {
					item.commit();
					ViberContact contact = new ViberContact(name, phone, null);
					synchronized (this) {
						contacts.addElement(contact);
						// Once saved, the number is dropped from the unsaved cache and from the
						// backend's unsaved store, and the groups containing it get an update.
						cachedContacts.removeElement(findCachedContact(phone));
						backend.removeFromUnsavedContacts(phone);
						scheduleGroupUpdate(phone);
						return;
					}
				} catch (PIMException e) {
					Logger.describeError(e, "ContactManager", "addToContacts 1");
					return;
				}
			}
			return;
		} catch (UnsupportedFieldException e) {
			Logger.describeError(e, "ContactManager", "addToContacts 2");
			return;
		} catch (PIMException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules an update of the groups containing the given number.
	 */
	protected final void scheduleGroupUpdate(String number) {
		TaskScheduler.getInstance().submit(
				new GroupUpdateTask(this, "updateGroups()",
						"try to update groups", this, number));
	}

	public final Vector getCachedContacts() {
		Vector result = new Vector();
		synchronized (this) {
			for (int i = 0; i < cachedContacts.size(); i++)
				result.addElement((ViberContact) cachedContacts.elementAt(i));
		}
		return result;
	}

	public final void addCachedContact(ViberContact contact) {
		synchronized (this) {
			if (!cachedContacts.contains(contact))
				cachedContacts.addElement(contact);
			backend.addToUnsavedContacts(contact.getFirstRegisteredNumber(),
					contact.getName(), null);
		}
	}

	public static Contact createContact(String number) {
		return new ViberContact("", number, null);
	}

	public final Vector getContacts() {
		Vector result = new Vector();
		synchronized (this) {
			for (int i = 0; i < contacts.size(); i++)
				result.addElement((ViberContact) contacts.elementAt(i));
		}
		return result;
	}
	
	public final void setContactImage(final Contact contact, final String path) {
		ViberContact c = null;

		if (contact != null) {
			String[] numbers = contact.getPhoneNumbers();
			for (int i = 0; i < numbers.length; i++) {
				c = findSavedContactByNumber(numbers[i]);
				if (c != null)
					break;
			}
		}

		if (c == null)
			return;

		Image image = null;
		if (path != null && !path.equals(""))
			image = MediaContentHelper.loadImage(path);

		c.setPhoto(image);
		// The new photo is pushed into every group that lists this contact as a member.
		for (int i = 0; i < groups.size(); i++) {
			ContactGroup g = (ContactGroup) groups.elementAt(i);
			g.updateMember(c);
		}

		notifyListeners(c);
	}

	// ======================================================================
	// Access for the helper classes of this package
	// ======================================================================

	static void refreshContactsOf(ContactManager manager, boolean notifyManager) {
		// The notifyManager argument is ignored; the contact list is always synced with false.
		manager.refreshContacts(false);
	}

	static AddressBookSynchronizer getBackendOf(ContactManager manager) {
		return manager.backend;
	}

	static Vector getContactsOf(ContactManager manager) {
		return manager.contacts;
	}

	static void logInfo(String text) {
		log(text);
	}

	static void updateContactsOf(ContactManager manager, Vector list,
			boolean notifyManager) {
		// The notifyManager argument is ignored; the sync always passes true.
		manager.syncContacts(list, true);
	}

	/**
	 * Processes queued refresh requests until the queue is empty.
	 */
	static void runRefreshLoop(ContactManager manager) {
		while (true) {
			try {
				// The 500 ms pause lets requests arrive close together and be merged into one
				// pass.
				Thread.sleep(500L);
			} catch (Exception e) {
				// nothing to do
			}

			int type;
			synchronized (manager.pendingRefreshes) {
				if (manager.pendingRefreshes.isEmpty()) {
					// Cleared under the same lock that scheduleRefresh uses, so a request added
					// after this point starts a new thread.
					manager.refreshPending = false;
					return;
				}

				type = ((Integer) manager.pendingRefreshes.elementAt(0)).intValue();
				if (manager.pendingRefreshes.size() > 1) {
					for (int i = 1; i < manager.pendingRefreshes.size(); i++) {
						if (((Integer) manager.pendingRefreshes.elementAt(i)).intValue() != type) {
							// mixed request types: do a full refresh
							type = 2;
							break;
						}
					}
				}

				manager.pendingRefreshes.removeAllElements();
			}

			try {
				switch (type) {
				case REFRESH_CONTACTS:
				case 2:
					manager.backend.onAddressBookChanged();
					manager.refreshAndNotify();
					break;

				case UPDATE_CONTACTS:
					manager.refreshAndNotify();
					break;

				default:
					break;
				}
			} catch (Exception e) {
				// On failure the same type is queued again; the thread still alive skips starting
				// a new one, so the loop retries the request.
				manager.scheduleRefresh(type);
			}
		}
	}

	static Vector getGroupsOf(ContactManager manager) {
		return manager.groups;
	}

	static SyncListener getObserverOf(ContactManager manager) {
		return manager.observer;
	}

	static void scheduleRefreshOf(ContactManager manager, int type) {
		// The type argument is ignored; the update is always queued as UPDATE_CONTACTS.
		manager.scheduleRefresh(UPDATE_CONTACTS);
	}

	static void updateContactStatusOf(ContactManager manager, Vector list,
			PhoneNumber id, boolean registered) {
		// The list argument is ignored; passing null makes each changed contact notify its
		// listeners.
		manager.updateContactStatus(null, id, registered);
	}

	static void notifyListenersOf(ContactManager manager, Contact c) {
		manager.notifyListeners(c);
	}
}
