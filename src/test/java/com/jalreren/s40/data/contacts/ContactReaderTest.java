package com.jalreren.s40.data.contacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jalreren.s40.util.ViberApplicationManager;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

import org.junit.Test;

/** The phone's contacts (the example contacts file of the PIM stand-in) as the app reads them. */
public class ContactReaderTest {

	@Test
	public void exampleContactsComeOutWithTheirNumbers() throws Exception {
		System.clearProperty("stubs.contacts");
		// the reader names each number's type from the string table, as after the app's start
		ViberApplicationManager.getInstance().initStringResources();
		PIM pim = PIM.getInstance();
		PIMList list = pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE, pim.listPIMLists(PIM.CONTACT_LIST)[0]);
		// read as the app's ContactManager does (not its instance: other tests may have made it already)
		Hashtable contacts = new Hashtable();
		for (Enumeration e = list.items(); e.hasMoreElements();) {
			ViberContact contact = new ViberContact((Contact) e.nextElement());
			contacts.put(contact.getFullName(), contact);
		}
		ViberContact ann = (ViberContact) contacts.get("Ann Miller");
		assertArrayEquals(new String[] {"+12125550101", "+12125550102"}, ann.getAllPhoneNumbers());
		String mobile = ViberApplicationManager.getInstance().getResourceBundle().getString("PHONE_TYPE_MOBILE");
		assertEquals("Ann Miller (" + mobile + ")", ann.getFullName("+12125550101"));
		assertArrayEquals(new String[] {"+12125550103"}, ((ViberContact) contacts.get("Bob Jones")).getAllPhoneNumbers());
		assertArrayEquals(new String[] {"+12125550104"}, ((ViberContact) contacts.get("Carla")).getAllPhoneNumbers());
	}
}
