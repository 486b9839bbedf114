/*
 * Stand-in for JSR-75 javax.microedition.pim.PIMItem (the phone's contacts API, absent from
 * MicroEmulator 2.0.4): one entry with fields, each holding values with attribute bits.
 */
package javax.microedition.pim;

public interface PIMItem {

	int ATTR_NONE = 0;

	int countValues(int field);

	String getString(int field, int index);

	String[] getStringArray(int field, int index);

	/** The value as Base64 text, as the phone hands out binary fields. */
	byte[] getBinary(int field, int index);

	int getAttributes(int field, int index);

	void addString(int field, int attributes, String value);

	void addStringArray(int field, int attributes, String[] value);

	void commit() throws PIMException;
}
