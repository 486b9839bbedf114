/*
 * Stand-in for JSR-75 javax.microedition.pim.ContactList (the phone's contacts API, absent from
 * MicroEmulator 2.0.4).
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {

	Contact createContact();
}
