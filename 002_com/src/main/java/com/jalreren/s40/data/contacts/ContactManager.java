/*
 * Keeps an in-memory view of the phone's native PIM address book as ViberContact objects, split
 * into saved contacts read from the native lists, unsaved contacts built from group member info,
 * and groups created or fetched through the Viber API. One lazily created instance opens every
 * native contact list when constructed, loads them, and hands the full number set to
 * ViberSynchronizer when any saved number is not already stored there. Synchronizer resync
 * callbacks and shareContacts queue events; a background thread batches these, rebuilds the saved
 * list and calls onContactsUpdated on each listener. Registration changes for single numbers are
 * applied to the live list and reported through onContactUpdated, while a second worker thread
 * drains a queue of group members to check.
 */
package com.jalreren.s40.data.contacts;

import com.sun.lwuit.Image;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.viberapi.ViberAPIFactory;
import com.jalreren.s40.viberapi.ViberRequestFailedException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.UnsupportedFieldException;

public class ContactManager {

	/**
	 * List type selectors for getContacts; any other value makes it throw
	 * IllegalArgumentException.
	 */
	public static final int ALL_CONTACTS = 0;
	public static final int VIBER_CONTACTS = 1;
	public static final int NONVIBER_CONTACTS = 2;

	/**
	 * Event codes queued by addEvent; processEvents turns a batch whose codes differ into
	 * COMPLEX_EVENT.
	 */
	private static final int CONTACTS_CHANGED_EVENT = 0;
	private static final int RESYNC_CONTACTS_EVENT = 1;
	private static final int COMPLEX_EVENT = 2;

	/**
	 * Replaced as a whole by updateContactList under the lock on this; readers copy it under the
	 * same lock.
	 */
	private Vector savedContactList = new Vector(0);
	/**
	 * Contacts made from group member info whose phone number matched neither a saved nor an
	 * already unsaved contact.
	 */
	private Vector unsavedContactList = new Vector(0);
	private Vector groupList = new Vector(0);

	private ViberSynchronizer synchronizer = null;

	private SynchronizationListener synchronizationListener = new SynchronizationListener();

	private Vector listeners = new Vector();

	/**
	 * One entry per native list name, opened read-write; stays null if listing throws, and close
	 * skips null entries.
	 */
	private ContactList[] nativeContactLists = null;

	/**
	 * The lock on pendingEvents also guards isProcessing and processingThread, so queueing and the
	 * thread's exit decision cannot interleave.
	 */
	private Vector pendingEvents = new Vector();
	private Thread processingThread = null;
	private boolean isProcessing = false;
	/**
	 * Set by close and read once per loop in processEvents, so the worker stops after its current
	 * sleep and batch.
	 */
	private boolean stopProcessing = false;

	private static ContactManager instance = null;

	/**
	 * True while a checkContactInfo thread is draining forCheckContact; read and written only
	 * under that vector's lock.
	 */
	private boolean isContactChecking;
	private Vector forCheckContact = new Vector();

	/**
	 * The first call runs the constructor, so the whole PIM load and synchronizer number check
	 * happen on the calling thread.
	 */
	public static ContactManager getInstance() {

		if (instance == null) {
			instance = new ContactManager();
		}

		return instance;
	}

	private ContactManager() {

		synchronizer = ViberSynchronizer.getInstance();
		synchronizer.addListener(synchronizationListener);

		try {

			String[] contactListNames = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);

			if (contactListNames != null) {
				nativeContactLists = new ContactList[contactListNames.length];

				for (int i = 0; i < contactListNames.length; i++) {
					nativeContactLists[i] = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST,
						PIM.READ_WRITE, contactListNames[i]);
				}
			}
		}
		catch (Exception exc) {
			Logger.print("ContactManager: initialization failed: " + exc);
		}

		// False here so the synchronizer is not asked to share contacts during start-up;
		// event-driven updates pass true.
		updateContactList(false);

		// check the list of numbers to be saved in synchronizer
		Vector savedAllNumbers = synchronizer.parseAllNumbers();
		Vector numbersToSave = new Vector();
		// Once one number is found missing the contains checks stop, but every number is still
		// collected. Example: stored {A, B}, contacts hold A and C, so C is missing and [A, C] is
		// saved, then contactListChanged is called.
		boolean allExists = true;

		for (int i = 0; i < savedContactList.size(); i++) {
			IViberContact cont = (IViberContact) savedContactList.elementAt(i);
			String[] numbers = cont.getAllPhoneNumbers();

			for (int j = 0; j < numbers.length; j++) {
				numbersToSave.addElement(numbers[j]);

				if (allExists) {
					allExists = savedAllNumbers.contains(numbers[j]);
				}
			}
		}

		if (!allExists) {
			synchronizer.saveAllNumbers(numbersToSave);
			synchronizer.contactListChanged();
		}
	}

	/**
	 * Adding a listener that is already present does nothing; null is rejected.
	 */
	public void addListener(IContactListListener listener) {

		if (listener == null) {
			throw new IllegalArgumentException();
		}

		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	/**
	 * Returns null when the API call fails or gives an empty ID. Numbers that match no saved
	 * contact are sent to the API but not added as local participants.
	 */
	public ViberGroupContacts createGroup(String groupName, Vector contacts) {
		String groupID = null;
		try {
			groupID = ViberAPIFactory.getViberAPI().createGroup(groupName, contacts);
		}
		catch (ViberRequestFailedException e) {
			out("createGroup(): " + e);
		}

		if (groupID == null || groupID.length() == 0) {
			return null;
		}

		// Starts with an empty member vector; participants are added one by one through
		// updateParticipant below.
		GroupInfo groupInfo = new GroupInfo(groupName, groupID, new Vector(0));

		ViberGroupContacts group = ViberGroupContacts.createFromID(groupID);
		group.update(groupInfo);
		ViberContact cont = null;

		for (int i = 0; i < contacts.size(); i++) {
			cont = findSavedContactByNumber((String) contacts.elementAt(i));

			if (cont != null) {
				group.updateParticipant(cont);
			}
		}

		groupList.addElement(group);

		return group;
	}

	/**
	 * Linear scan comparing each group's ID with equals, returning the first match or null.
	 */
	public ViberGroupContacts findGroupByID(String groupID) {
		ViberGroupContacts group = null;

		Enumeration enumeration = groupList.elements();
		// Iterate through the value Enumeration.
		while (enumeration.hasMoreElements()) {
			group = (ViberGroupContacts) enumeration.nextElement();
			if (group.getID().equals(groupID)) {

				return group;
			}

		}
		return null;
	}

	/**
	 * indexOf matches with ViberGroupContacts.equals, so an instance made from the ID serves as
	 * the lookup key. A group not yet known is fetched from the API, stored, and its members
	 * queued for the unsaved check; when the API returns no info the result is null.
	 */
	public ViberGroupContacts getGroupByID(String id) {
		ViberGroupContacts group = ViberGroupContacts.createFromID(id);

		int ind = -1;

		if ((ind = groupList.indexOf(group)) != -1) {
			group = (ViberGroupContacts) groupList.elementAt(ind);
		}
		else if (group != null) {
			GroupInfo info = null;

			if ((info = ViberAPIFactory.getViberAPI().getGroupInfo(id)) != null) {
				group.update(info);
				groupList.addElement(group);

				for (int i = 0; i < info.members.size(); i++) {
					checkForUnsavedContactInfo((UnsavedContactInfo) info.members.elementAt(i));
				}
			}
			else {
				group = null;
			}
		}

		return group;
	}

	/**
	 * Shallow copy, so callers can iterate or change the vector without touching groupList.
	 */
	public Vector getGroupsList() {
		Vector copy = new Vector(0);
		if (groupList != null && !groupList.isEmpty()) {
			for (int i = 0; i < groupList.size(); i++) {
				copy.addElement(groupList.elementAt(i));
			}
		}

		return copy;
	}

	private static void out(String msg) {
		Logger.print("ContactManager(): " + msg);
	}

	/**
	 * The server-side leave is requested even when the group was not in the local list.
	 */
	public void removeGroup(String groupID) {
		ViberGroupContacts group = ViberGroupContacts.createFromID(groupID);
		if (groupList.contains(group)) {
			groupList.removeElement(group);
		}

		leaveGroup(groupID);
	}

	protected void dropGroup(String id) {
	}

	/**
	 * Lookup order is saved contacts, then unsaved contacts, then groups, treating the number as a
	 * group ID.
	 */
	public IViberContact findContactByNumber(String phoneNumber) {
		IViberContact contact = findSavedContactByNumber(phoneNumber);

		if (contact == null) {
			contact = findUnsavedContactByNumber(phoneNumber);
		}

		if (contact == null) {
			contact = findGroupByID(phoneNumber);
		}

		return contact;
	}

	/**
	 * Tries the number as given first, then each original form the synchronizer maps it to; the
	 * first original that matches wins.
	 */
	private ViberContact findSavedContactByNumber(String phoneNumber) {
		out("findSavedContactByNumber(): phone: " + phoneNumber);

		ViberContact contact = findContactByExactNumber(phoneNumber);

		if (contact == null && synchronizer != null) {
			Vector originalNumbers = synchronizer.getOriginalNumbers(phoneNumber);

			for (int i = 0; i < originalNumbers.size(); i++) {
				contact = findContactByExactNumber((String) originalNumbers.elementAt(i));

				if (contact != null) {
					break;
				}
			}
		}

		return contact;
	}

	private ViberContact findUnsavedContactByNumber(String phoneNumber) {
		ViberContact cont = null;
		for (int i = 0; i < unsavedContactList.size(); i++) {
			cont = (ViberContact) unsavedContactList.elementAt(i);
			if (cont != null && cont.containsPhoneNumber(phoneNumber)) {
				return cont;
			}
		}

		return null;
	}

	/**
	 * Falls back to revision 1 when no synchronizer is set.
	 */
	public long getAddressBookRevision() {
		long revision = 1;

		if (synchronizer != null) {
			revision = synchronizer.getAddressBookRevision();
		}

		return revision;
	}

	/**
	 * Returns the number itself when no contact matches or the match has an empty name. Example:
	 * "123" with no match gives "123".
	 */
	public String getContactNameByNumber(String phoneNumber) throws IllegalArgumentException {
		if (phoneNumber == null || phoneNumber.length() <= 0) {
			throw new IllegalArgumentException();
		}

		String contactName = phoneNumber;
		IViberContact contact = findContactByNumber(phoneNumber);

		if (contact != null) {
			String tmp = contact.getFullName();

			if (tmp != null && tmp.length() > 0) {
				contactName = tmp;
			}
		}

		return contactName;
	}

	public Vector getContacts(int listType) throws IllegalArgumentException {
		return getContacts(listType, false);
	}

	/**
	 * The public path always passes false; true drops contacts that hold no phone numbers.
	 */
	private Vector getContacts(int listType, boolean isPhoneNumberRequired)
			throws IllegalArgumentException {
		Vector contacts = null;

		switch (listType) {
			case ALL_CONTACTS:
				contacts = getContactListCopy(isPhoneNumberRequired);
				break;

			case VIBER_CONTACTS:
				contacts = filterContactList(true, isPhoneNumberRequired);
				break;

			case NONVIBER_CONTACTS:
				contacts = filterContactList(false, isPhoneNumberRequired);
				break;

			default:
				throw new IllegalArgumentException("Invalid list type.");
		}

		return contacts;
	}

	public boolean isRegisteredNumber(String phoneNumber) {
		boolean isRegistered = false;

		if (synchronizer != null) {
			isRegistered = synchronizer.isRegisteredNumber(phoneNumber);
		}

		return isRegistered;
	}

	public static boolean isSimilarNumbers(String phoneNumber1, String phoneNumber2) {
		return ContactHelper.isSimilarNumbers(phoneNumber1, phoneNumber2);
	}

	public void removeListener(IContactListListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.removeElement(listener);
			}
		}
	}

	public void shareContacts() {
		addEvent(RESYNC_CONTACTS_EVENT);
	}

	public void clearData() {

		if (synchronizer != null) {
			synchronizer.clearData();
		}
	}

	/**
	 * Sets the stop flag without interrupting the worker's sleep, detaches from and closes the
	 * synchronizer, clears listeners, then closes each native list, ignoring PIMException.
	 */
	public void close() {
		stopProcessing = true;

		if (synchronizer != null) {
			synchronizer.removeListener(synchronizationListener);
			synchronizer.close();
		}

		synchronized (listeners) {
			listeners.removeAllElements();
		}

		if (nativeContactLists == null) {
			return;
		}

		for (int i = 0; i < nativeContactLists.length; i++) {
			if (nativeContactLists[i] != null) {
				try {
					((PIMList) nativeContactLists[i]).close();
				}
				catch (PIMException e) {
				}
			}
		}

	}

	/**
	 * Since findAllContactsByNumber never adds a null entry, this returns the first element of a
	 * search limited to one match, or null.
	 */
	private ViberContact findContactByExactNumber(String phoneNumber) {
		Vector contacts = findAllContactsByNumber(phoneNumber, null, true);
		ViberContact cont = null;
		ViberContact foundContact = null;

		for (int i = 0; i < contacts.size(); i++) {
			cont = (ViberContact) contacts.elementAt(i);

			if (cont != null) {
				foundContact = cont;
				break;
			}
		}

		return foundContact;
	}

	/**
	 * A null contacts vector means a copy of the saved list is searched; singleSearch stops after
	 * the first match. Null or empty numbers throw IllegalArgumentException.
	 */
	private Vector findAllContactsByNumber(String phoneNumber, Vector contacts, boolean singleSearch)
			throws IllegalArgumentException {
		if (phoneNumber == null || phoneNumber.length() <= 0) {
			throw new IllegalArgumentException();
		}

		if (contacts == null) {
			contacts = getContactListCopy(false);
		}

		Vector matchContacts = new Vector();
		ViberContact contact = null;

		for (int i = 0; i < contacts.size(); i++) {
			contact = (ViberContact) contacts.elementAt(i);

			if (contact == null || !contact.containsPhoneNumber(phoneNumber)) {
				continue;
			}

			matchContacts.addElement(contact);

			if (singleSearch) {
				break;
			}
		}

		return matchContacts;
	}

	/**
	 * Builds a fresh vector from every native list and marks registration status on it before
	 * publishing, so readers never see a half-marked list. On any exception the old list stays and
	 * a resync event is queued to retry.
	 */
	private void updateContactList(boolean isSharingRequired) {

		if (nativeContactLists == null) {
			return;
		}

		try {
			Vector viberContacts = new Vector();

			for (int i = 0; i < nativeContactLists.length; i++) {

				Enumeration contacts = ((PIMList) nativeContactLists[i]).items();

				while (contacts.hasMoreElements()) {
					Contact contact = (Contact) contacts.nextElement();
					viberContacts.addElement(new ViberContact(contact));
				}

			}
			updateContactsStatus(viberContacts, isSharingRequired);

			synchronized (this) {
				savedContactList = viberContacts;
			}
		}
		catch (Exception e) {
			System.out.println("ContactManager: failed to update contacts: " + e);

			addEvent(RESYNC_CONTACTS_EVENT);
		}
	}

	private Vector getContactListCopy(boolean isPhoneNumberRequired) {
		Vector copy = new Vector();

		synchronized (this) {
			ViberContact contact = null;
			for (int i = 0; i < savedContactList.size(); i++) {
				contact = (ViberContact) savedContactList.elementAt(i);
				if (!isPhoneNumberRequired || contact.containsPhoneNumbers()) {
					copy.addElement(contact);
				}
			}
		}

		return copy;
	}

	/**
	 * Array form of a contact vector for the synchronizer; null or empty input gives a zero-length
	 * array.
	 */
	private IViberContact[] getContactListCopy(Vector contactList) {
		IViberContact[] copy = new IViberContact[0];
		if (contactList != null && !contactList.isEmpty()) {
			copy = new IViberContact[contactList.size()];
			contactList.copyInto(copy);
		}

		return copy;
	}

	/**
	 * Keeps saved contacts whose registration flag equals isRegistered, optionally only those
	 * holding phone numbers.
	 */
	private Vector filterContactList(boolean isRegistered, boolean isPhoneNumberRequired) {
		Vector filter = new Vector();

		synchronized (this) {
			ViberContact contact = null;
			for (int i = 0; i < savedContactList.size(); i++) {
				contact = (ViberContact) savedContactList.elementAt(i);

				if (contact.isRegistered() != isRegistered) {
					continue;
				}

				if (!isPhoneNumberRequired || contact.containsPhoneNumbers()) {
					filter.addElement(contact);
				}
			}
		}

		return filter;
	}

	/**
	 * The vector here is the one still being built, so statuses are set without notifying
	 * listeners. Then, for each entry of the details table, the key is passed as the phone number
	 * and its value as the second argument to downloadContactPhoto.
	 */
	private void updateContactsStatus(Vector contacts, boolean isSharingRequired) {

		if (contacts == null || synchronizer == null) {
			return;
		}

		ContactPhoneNumber[] phoneNumbers = synchronizer.getRegisteredPhoneNumbers(
			getContactListCopy(contacts), isSharingRequired);

		if (phoneNumbers != null) {
			for (int i = 0; i < phoneNumbers.length; i++) {
				updateContactsStatusByNumber(contacts, phoneNumbers[i], true);
			}
		}

		Hashtable details = ViberAPIFactory.getViberAPI().checkForContactDetails();
		if (details != null) {
			Enumeration keys = details.keys();
			String phoneNumber;
			while (keys.hasMoreElements()) {
				phoneNumber = (String) keys.nextElement();
				ViberAPIFactory.getViberAPI().downloadContactPhoto(phoneNumber,
					(String) details.get(phoneNumber));
			}

		}
	}

	/**
	 * With a null contacts vector the search runs over a copy of the saved list and each changed
	 * contact is reported to listeners. A non-null vector is a list under construction, so nothing
	 * is reported. Example: onNumberRegistered passes null, so any saved contact whose
	 * setRegisteredNumber returns true triggers onContactUpdated.
	 */
	private void updateContactsStatusByNumber(Vector contacts, ContactPhoneNumber phoneNumber,
			boolean isRegistered) {

		if (phoneNumber == null) {
			return;
		}

		Vector matchContacts = findAllContactsByNumber(phoneNumber.getPhoneNumber(),
			contacts, false);

		out("==updateContactsStatusByNumber(): size: " + matchContacts.size());
		ViberContact cont = null;

		for (int i = 0; i < matchContacts.size(); i++) {
			cont = (ViberContact) matchContacts.elementAt(i);
			if (cont == null) {
				continue;
			}

			boolean updated = false;

			if (isRegistered) {
				updated = cont.setRegisteredNumber(phoneNumber);
				out("==updateContactsStatusByNumber(): upd: " + updated);
			}
			else {
				updated = cont.unsetRegisteredNumber(phoneNumber);
			}

			if (updated && contacts == null) {
				notifyContactUpdated(cont);
			}
		}
	}

	private void notifyContactUpdated(IViberContact contact) {
		synchronized (listeners) {

			for (int i = 0; i < listeners.size(); i++) {
				IContactListListener listener = (IContactListListener) listeners.elementAt(i);
				listener.onContactUpdated(contact);
			}
		}
	}

	/**
	 * Appends the event and starts a new worker only when the flag is clear or the old thread is
	 * gone, so a running worker simply picks up the event on its next loop.
	 */
	private void addEvent(int eventType) {
		synchronized (pendingEvents) {
			pendingEvents.addElement(new Integer(eventType));

			if (!isProcessing || processingThread == null || !processingThread.isAlive()) {
				isProcessing = true;
				processingThread = new Thread() {

					public void run() {
						processEvents();
					}
				};
				processingThread.start();
			}
		}
	}

	/**
	 * Sleeps 500 ms so bursts of events merge, then takes every queued code at once. Example:
	 * [RESYNC, RESYNC] runs one resync; [RESYNC, CONTACTS_CHANGED] becomes COMPLEX_EVENT.
	 */
	final void processEvents() {
		while (!stopProcessing) {
			try {
				Thread.sleep(500);
			}
			catch (Exception exc) {

			}

			int eventType = COMPLEX_EVENT;

			synchronized (pendingEvents) {

				// isProcessing is cleared under the same lock addEvent checks, so an event queued
				// after this point starts a fresh thread.
				if (pendingEvents.isEmpty()) {
					isProcessing = false;
					return;
				}

				eventType = ((Integer) pendingEvents.elementAt(0)).intValue();

				if (pendingEvents.size() > 1) {

					for (int i = 1; i < pendingEvents.size(); i++) {

						if (((Integer) pendingEvents.elementAt(i)).intValue() != eventType) {
							eventType = COMPLEX_EVENT;
							break;
						}
					}
				}

				pendingEvents.removeAllElements();
			}

			try {

				switch (eventType) {
					// There is no break here, so CONTACTS_CHANGED_EVENT runs the COMPLEX_EVENT
					// steps: tell the synchronizer, then rebuild and notify.
					case CONTACTS_CHANGED_EVENT:
						// process contact list update

					case COMPLEX_EVENT:
						synchronizer.contactListChanged();
						updateContactListAndNotify();
						break;

					case RESYNC_CONTACTS_EVENT:
						updateContactListAndNotify();
						break;
				}
			}
			catch (Exception exc) {
				// add to the end of queue in case of error
				// finish processing otherwise
				addEvent(eventType);
			}
		}
	}

	/**
	 * Rebuilds with sharing enabled, then calls onContactsUpdated on each listener while holding
	 * the listeners lock.
	 */
	private void updateContactListAndNotify() {

		updateContactList(true);

		synchronized (listeners) {

			for (int i = 0; i < listeners.size(); i++) {
				IContactListListener listener = (IContactListListener) listeners.elementAt(i);
				listener.onContactsUpdated();
			}
		}
	}

	/**
	 * Group name, ID and member vector; getGroupByID reads the members as UnsavedContactInfo
	 * entries.
	 */
	public static class GroupInfo {

		public String groupName = null;
		public String groupID = null;
		public Vector members = null;

		public GroupInfo(String name, String id, Vector groupMembers) {
			groupName = name;
			groupID = id;
			members = groupMembers;
		}
	}

	public static class UnsavedContactInfo {
		public String name = null;
		public String phone = null;
		public String photoID;

		public UnsavedContactInfo(String memberName, String memberPhone, String memberPhotoID) {
			name = memberName;
			phone = memberPhone;
			photoID = memberPhotoID;
		}
	}

	/**
	 * Bridges synchronizer callbacks: a resync goes through the event queue, while single-number
	 * changes are applied at once on the caller's thread.
	 */
	private class SynchronizationListener implements ViberSynchronizer.ISynchronizationListener {

		public void onResync() {
			addEvent(RESYNC_CONTACTS_EVENT);
		}

		public void onNumberRegistered(ContactPhoneNumber phoneNumber) {
			out("onNumberRegistered(): " + phoneNumber);
			updateContactsStatusByNumber(null, phoneNumber, true);
		}

		public void onNumberUnregistered(ContactPhoneNumber phoneNumber) {
			updateContactsStatusByNumber(null, phoneNumber, false);
		}
	}

	/**
	 * Queues the member and starts a worker only if none is running; the flag and queue share one
	 * lock, so a running worker will see the new entry.
	 */
	public void checkForUnsavedContactInfo(final UnsavedContactInfo cont) {
		synchronized (forCheckContact) {
			forCheckContact.addElement(cont);

			if (!isContactChecking) {
				isContactChecking = true;

				new Thread(new Runnable() {

					public void run() {
						checkContactInfo();
					}
				}).start();
			}
		}
	}

	/**
	 * Takes one entry at a time under the lock and does the lookups outside it. A member is added
	 * only when its phone matches neither a saved nor an unsaved contact, so repeated members do
	 * not pile up.
	 */
	private void checkContactInfo() {

		while (true) {
			UnsavedContactInfo cont = null;

			synchronized (forCheckContact) {
				if (forCheckContact.isEmpty()) {
					isContactChecking = false;
					return;
				}

				cont = (UnsavedContactInfo) forCheckContact.elementAt(0);
				forCheckContact.removeElementAt(0);
			}

			// check if contact is not present in the list of saved
			// if it's not, add it to the list of unsaved
			if (cont != null) {
				ViberContact checkCont = findSavedContactByNumber(cont.phone);
				if (checkCont == null
						&& findUnsavedContactByNumber(cont.phone) == null) {
					unsavedContactList.addElement(new ViberContact(cont.name,
							cont.phone, cont.photoID));
					notifyContactUpdated(checkCont);
				}
			}
		}
	}

	/**
	 * Only saved contacts can be added; the API call is made only when the contact is not already
	 * among the group's participants.
	 */
	public void addParticipantToGroup(String groupID, String participantNum) {

		ViberGroupContacts group = findGroupByID(groupID);

		ViberContact cont = findSavedContactByNumber(participantNum);

		if (group == null || cont == null) {
			return;
		}

		if (!group.getContacts().contains(cont)) {
			group.updateParticipant(cont);
			ViberAPIFactory.getViberAPI().addMemberToGroup(groupID,
					participantNum);
		}
	}

	private void leaveGroup(String id) {

		ViberAPIFactory.getViberAPI().leaveGroup(id);
	}

	/**
	 * Commits the new contact into the first native list that supports NAME, or into the last list
	 * if none does. Example: with two lists where the first lacks NAME, a contact is built there
	 * but never committed, and the second list gets the commit.
	 */
	public void addToContacts(String phoneNumber, String name) {

		if (nativeContactLists == null) {
			return;
		}

		try {
			for (int i = 0; i < nativeContactLists.length; i++) {

				// shouldn't be doubles
				if (findSavedContactByNumber(phoneNumber) != null) {
					return;
				}

				boolean isNameSupported = false;
				Contact c = null;

				PIMList contacts = nativeContactLists[i];
				c = ((ContactList) contacts).createContact();

				if (contacts.isSupportedField(Contact.NAME)) {
					isNameSupported = true;
					Logger.print("addToContacts: name is supported " + i);

					// Only the given-name slot is filled, and only when the list supports it;
					// other slots stay null.
					String[] nameElements = new String[contacts
							.stringArraySize(Contact.NAME)];

					if (contacts.isSupportedArrayElement(Contact.NAME,
							Contact.NAME_GIVEN)) {
						nameElements[Contact.NAME_GIVEN] = name;
					}
					c.addStringArray(Contact.NAME, Contact.ATTR_NONE,
							nameElements);
				}

				if (contacts.isSupportedField(Contact.TEL)) {
				    c.addString(Contact.TEL, Contact.ATTR_HOME,
						(phoneNumber));
				}

				if (isNameSupported || i == nativeContactLists.length - 1) {

					try {
						c.commit();
						ViberContact contact = new ViberContact(name,
								phoneNumber, null);

						// Mirrors the commit in memory: the new contact joins the saved list and
						// any unsaved entry for the number is dropped.
						synchronized (this) {
							savedContactList.addElement(contact);
							unsavedContactList
									.removeElement(findUnsavedContactByNumber(phoneNumber));
						}
					}
					catch (PIMException e) {
						Logger.print("Exception addToContacts: " + e.getMessage() + ", reason: " + e.getReason());
						e.printStackTrace();
					}

					return;
				}
			}
		}
		catch (UnsupportedFieldException e) {
			Logger.print("Excepuion UnsupportedFieldException: " + e.getField());
			e.printStackTrace();
		}
	}

	public Vector getUnsavedContacts() {
		Vector unsaved = new Vector();
		synchronized (this) {
			ViberContact contact = null;

			for (int i = 0; i < unsavedContactList.size(); i++) {
				contact = (ViberContact) unsavedContactList.elementAt(i);
				unsaved.addElement(contact);
			}
		}

		return unsaved;
	}

	public Vector getSavedContacts() {
		Vector saved = new Vector();
		synchronized (this) {
			ViberContact contact = null;

			for (int i = 0; i < savedContactList.size(); i++) {
				contact = (ViberContact) savedContactList.elementAt(i);
				saved.addElement(contact);
			}
		}

		return saved;
	}

	/**
	 * Resolves the contact to a saved one through any of its numbers and does nothing when none
	 * matches. A null or empty path clears the photo, and the same photo is pushed into every
	 * group before listeners are told.
	 */
	public void updateContactPhoto(IViberContact contact, String path) {
		ViberContact cnt = null; // contact in the contact list
		if (contact != null) {
			String[] numbers = contact.getAllPhoneNumbers();
			for (int i = 0; i < numbers.length; i++) {
				cnt = findSavedContactByNumber(numbers[i]);
				if (null != cnt) {
					break;
				}
			}
		}

		if (null == cnt) {
			return;
		}

		Image photo = null;
		if (null != path && !path.equals("")) {
			photo = MediaContentHelper.getImageFromFile(path);
		}
		cnt.setPhoto(photo);

		// update photo in group members
		for (int i = 0; i < groupList.size(); i++) {
			ViberGroupContacts group = (ViberGroupContacts) groupList
					.elementAt(i);
			group.setPhoto(cnt, photo);
		}

		notifyContactUpdated(cnt);
	}

}
