package com.jalreren.s40.util;

import java.util.Vector;

/**
 * The contents of a store written for the first time: an empty list of DataString entries, made
 * for the given version of the store's data layout.
 */
public final class DataVector {
	private final int version;
	private final Vector data = new Vector();

	public DataVector(int version) {
		this.version = version;
	}

	/**
	 * @return the entries (DataString), empty at first; the caller keeps adding to this vector
	 */
	public Vector getData() {
		// Every call returns the same vector, so entries added by the caller are seen in later
		// calls.
		return data;
	}
}
