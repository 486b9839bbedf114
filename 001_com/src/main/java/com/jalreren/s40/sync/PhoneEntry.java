/*
 * Stores a name, number and label triple and persists it through Storable. Two entries are equal
 * when their numbers match, whatever their names and labels. createGroup and addGroupMember use
 * this to skip duplicate members; for example, createGroup builds entries with empty name and
 * label for that check.
 */
package com.jalreren.s40.sync;

import com.jalreren.s40.storage.Storable;
import com.jalreren.s40.storage.StorageReader;
import com.jalreren.s40.storage.StorageWriter;

import java.io.IOException;

/**
 * 
 *         Instances of this class represent a phone contact entry: name,
 *         number and label.
 */
public final class PhoneEntry implements Storable {

	public String name;

	public String number;

	public String label;

	public PhoneEntry() {
	}

	public PhoneEntry(String name, String number, String label) {
		this.name = name;
		this.number = number;
		this.label = label;
	}

	// ======================================================================
	// Storable
	// ======================================================================

	public final int getSerialVersion() {
		return 0;
	}

	public final void writeTo(StorageWriter output) throws IOException {
		output.writeObject(name);
		output.writeObject(number);
		output.writeObject(label);
	}

	/**
	 * Reads name, number and label in the order writeTo writes them.
	 */
	public final void readFrom(StorageReader input) throws IOException {
		name = (String) input.readObject();
		number = (String) input.readObject();
		label = (String) input.readObject();
	}

    public final boolean equals(final Object obj) {
        if (obj instanceof PhoneEntry) {
            PhoneEntry p = (PhoneEntry) obj;
            // The comparison goes through AddressBookSynchronizer.numbersMatch rather than
            // String.equals, so two differently written numbers count as one entry when
            // numbersMatch accepts them.
            return AddressBookSynchronizer.numbersMatch(p.number, number);
        }

        // For any other object this falls back to identity.
        return super.equals(obj);
    }
}
