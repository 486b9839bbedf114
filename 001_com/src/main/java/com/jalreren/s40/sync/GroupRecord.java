/*
 * Holds one group's name, id and member PhoneEntry vector, which is persisted through Storable.
 * Two records are equal when their ids are equal, and name and members are ignored.
 */
package com.jalreren.s40.sync;

import com.jalreren.s40.storage.Storable;
import com.jalreren.s40.storage.StorageReader;
import com.jalreren.s40.storage.StorageWriter;

import java.io.IOException;
import java.util.Vector;

/**
 * 
 *         Stored data of a group: its name, id and member phone entries.
 */
public final class GroupRecord implements Storable {

	public String name;

	public String id;

	public Vector members;

	public GroupRecord() {
	}

	public GroupRecord(String name, String id, Vector members) {
		this.name = name;
		this.id = id;
		this.members = members;
	}

	// ======================================================================
	// Storable
	// ======================================================================

	public final int getSerialVersion() {
		return 0;
	}

	public final void writeTo(StorageWriter output) throws IOException {
		output.writeObject(name);
		output.writeObject(id);
		output.writeObject(members);
	}

	/**
	 * Fields are read in the same order writeTo writes them (name, id, members), so the two
	 * methods must change together.
	 */
	public final void readFrom(StorageReader input) throws IOException {
		name = (String) input.readObject();
		id = (String) input.readObject();
		members = (Vector) input.readObject();
	}
	
	/**
	 * Because only the id is compared, a record like the one removeGroup builds, with a null name
	 * and null members, still equals a full record with the same id.
	 */
	public final boolean equals(Object o) {
		if( o instanceof GroupRecord ) {
			GroupRecord gc2 = (GroupRecord)o;
			// Two records are equal when their ids are equal.
			return id == null ? gc2.id == null : id.equals(gc2.id);
		}
		return false;
	}
}
