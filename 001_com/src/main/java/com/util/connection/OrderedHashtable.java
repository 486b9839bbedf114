/*
 * A Hashtable that also lists, in insertion order, only the keys put through putOrdered with add
 * set to true; the list is null whenever it is empty.
 */
package com.util.connection;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Hashtable that can remember the insertion order of selected keys.
 *
 */
public final class OrderedHashtable extends Hashtable {

	private Vector keys = null;

	public final Object putOrdered(Object key, Object value, boolean add) {
		Object result = super.put(key, value);
		if (add) {
			if (keys == null) {
				keys = new Vector();
			}
			// A key put twice with add set is listed twice, and remove drops only its first
			// listing.
			keys.addElement(key);
		}
		return result;
	}

	public final Object remove(Object key) {
		Object result = super.remove(key);
		if (keys != null) {
			keys.removeElement(key);
			if (keys.size() == 0) {
				keys = null;
			}
		}
		return result;
	}
	public final void clear() {
		super.clear();
		keys = null;
	}
	
	/**
	 * Returns null when nothing is listed; otherwise it returns and unlists the earliest key, but
	 * its entry stays in the table.
	 */
	public final Object removeOldestKey() {
		if (keys == null) {
			return null;
		}
		Object key = keys.elementAt(0);
		keys.removeElementAt(0);
		if (keys.size() == 0) {
			keys = null;
		}
		return key;
	}
}
