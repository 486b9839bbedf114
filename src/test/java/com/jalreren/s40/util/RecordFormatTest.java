/*
 * Checks that key/value records survive being written as a string and read back with their type
 * and version, and that the parser reads only entries that are terminated.
 */
package com.jalreren.s40.util;

import java.util.Vector;

import junit.framework.TestCase;

/** The record format that settings and storage write and read back. */
public class RecordFormatTest extends TestCase {

	public void testRecordRoundTrip() {
		DataStringCreator creator = new DataStringCreator();
		creator.append("number", "+4915112345678");
		creator.append("url", "a=b;c");
		creator.append("empty", "");
		DataString record = new DataString(7, 2, creator.getData());

		DataString read = new DataString(record.toString());
		assertEquals(7, read.getType());
		assertEquals(2, read.getVersion());
		DataStringParser parser = new DataStringParser(read.getData());
		assertEquals("+4915112345678", parser.getValue("number"));
		assertEquals("a=b;c", parser.getValue("url"));
		// The test expects an empty value to be read back as null, not as an empty string.
		assertNull(parser.getValue("empty"));
	}

	public void testOnlyTerminatedRecordsAreRead() {
		// "b=2" has nothing after it, so the parser is expected to drop it.
		DataStringParser parser = new DataStringParser("a=1\r;;\nb=2");
		assertEquals("1", parser.getValue("a"));
		assertNull(parser.getValue("b"));

		Vector values = new Vector();
		// "z" has no "|" after it, so only "x" and "y" are expected.
		new DataStringParser("x|y|z", "|", DataStringParser.ARRAY_MODE).getValuesArray(values);
		assertEquals(2, values.size());
		assertEquals("y", values.elementAt(1));
	}
}
