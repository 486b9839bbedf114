/*
 * Stand-in for JSR-75 javax.microedition.pim.PIMList (the phone's contacts API, absent from
 * MicroEmulator 2.0.4).
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

	boolean isSupportedField(int field);

	boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

	int stringArraySize(int stringArrayField);

	Enumeration items() throws PIMException;

	void close() throws PIMException;
}
