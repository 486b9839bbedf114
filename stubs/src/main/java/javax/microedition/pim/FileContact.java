/*
 * Stand-in for a JSR-75 contact (javax.microedition.pim.Contact, absent from MicroEmulator 2.0.4):
 * one entry of the FileContactList, its fields holding values with attribute bits.
 */
package javax.microedition.pim;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps each field's values in the order they were added, with their attribute bits, and hands
 * commits to its list. The getters throw IndexOutOfBoundsException for a field the list does not
 * keep, where JSR-75 throws UnsupportedFieldException.
 */
final class FileContact implements Contact {

	private final FileContactList list;
	/** field (Integer) -> Vector of Object[] { value, attributes (Integer) } */
	private final Hashtable fields = new Hashtable();

	FileContact(FileContactList list) {
		this.list = list;
	}

	synchronized void add(int field, int attributes, Object value) {
		if (!list.isSupportedField(field)) {
			throw new UnsupportedFieldException("field not kept: " + field, field);
		}
		Vector values = (Vector) fields.get(new Integer(field));
		if (values == null) {
			values = new Vector();
			fields.put(new Integer(field), values);
		}
		values.addElement(new Object[] { value, new Integer(attributes) });
	}

	private synchronized Object[] entry(int field, int index) {
		Vector values = (Vector) fields.get(new Integer(field));
		if (values == null || index < 0 || index >= values.size()) {
			throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
		}
		return (Object[]) values.elementAt(index);
	}

	/** The value as one line of the contacts file. */
	String valueText(int field, int index) {
		Object value = entry(field, index)[0];
		if (value instanceof byte[]) {
			return new String((byte[]) value);
		}
		if (value instanceof String[]) {
			String[] parts = (String[]) value;
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < parts.length; i++) {
				text.append(i > 0 ? ";" : "").append(parts[i] != null ? parts[i] : "");
			}
			return text.toString();
		}
		return (String) value;
	}

	public synchronized int countValues(int field) {
		if (!list.isSupportedField(field)) {
			throw new UnsupportedFieldException("field not kept: " + field, field);
		}
		Vector values = (Vector) fields.get(new Integer(field));
		return values == null ? 0 : values.size();
	}

	public String getString(int field, int index) {
		return (String) entry(field, index)[0];
	}

	public String[] getStringArray(int field, int index) {
		return (String[]) entry(field, index)[0];
	}

	public byte[] getBinary(int field, int index) {
		return (byte[]) entry(field, index)[0];
	}

	public int getAttributes(int field, int index) {
		return ((Integer) entry(field, index)[1]).intValue();
	}

	public void addString(int field, int attributes, String value) {
		add(field, attributes, value);
	}

	public void addStringArray(int field, int attributes, String[] value) {
		add(field, attributes, value);
	}

	public void commit() throws PIMException {
		list.commit(this);
	}
}
