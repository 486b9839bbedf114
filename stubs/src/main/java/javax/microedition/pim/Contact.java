/*
 * Stand-in for JSR-75 javax.microedition.pim.Contact (the phone's contacts API, absent from
 * MicroEmulator 2.0.4): the field ids, name array indexes and phone attributes the app reads.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {

	int EMAIL = 103;
	int FORMATTED_NAME = 105;
	int NAME = 106;
	int ORG = 109;
	int PHOTO = 110;
	int TEL = 115;

	int NAME_FAMILY = 0;
	int NAME_GIVEN = 1;

	int ATTR_AUTO = 2;
	int ATTR_FAX = 4;
	int ATTR_HOME = 8;
	int ATTR_MOBILE = 16;
	int ATTR_PAGER = 64;
	int ATTR_PREFERRED = 128;
	int ATTR_WORK = 512;
}
