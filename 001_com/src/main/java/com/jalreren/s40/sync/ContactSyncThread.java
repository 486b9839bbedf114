/*
 * Loads the address book once in the background, started by ContactManager's constructor, and
 * uploads it again only when it holds a phone number the backend has not saved. In that case the
 * saved list is replaced, the backend is told the address book changed, and the contacts are
 * shared with the server.
 */
package com.jalreren.s40.sync;

import java.util.Vector;

/**
 * Retrieves phone numbers from the address book and uploads them to the server
 */
final class ContactSyncThread extends Thread {
	private final ContactManager manager;

	ContactSyncThread(final ContactManager manager) {
		this.manager = manager;
	}

	public final void run() {
		try {
			ContactManager.refreshContactsOf(manager, false);

			// Turns false at the first number missing from the saved list. Removed numbers alone
			// keep it true: saved {A,B} with current {A} skips the upload, while current {A,C}
			// triggers it.
			boolean numExist = true;
			Vector savedNumbers = ContactManager.getBackendOf(manager)
					.getAllNumbers();
			Vector curNumbers = new Vector();
			ContactManager.logInfo("==ContactManager num of contacts "
					+ ContactManager.getContactsOf(manager).size());
			for (int i = 0; i < ContactManager.getContactsOf(manager).size(); i++) {
				Contact c = (Contact) ContactManager.getContactsOf(
						manager).elementAt(i);
				String[] phones = c.getPhoneNumbers();
				for (int j = 0; j < phones.length; j++) {
					curNumbers.addElement(phones[j]);

					if (numExist && !savedNumbers.contains(phones[j]))
						numExist = false;

				}
			}

			if (!numExist) {
				ContactManager.getBackendOf(manager).saveAllNumbers(curNumbers);
				ContactManager.getBackendOf(manager).onAddressBookChanged();
				ContactManager.updateContactsOf(manager,
						ContactManager.getContactsOf(manager), true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("NPE: " + e);
		}
	}

}
