/*
 * Stand-in for the phone's contacts service (localmsg://nokia.contacts), versions 1.0 to 2.1. getFirst
 * and getNext page through the phone's one phonebook, the one the JSR-75 PIM stand-in keeps
 * (javax.microedition.pim, the file "stubs.contacts" names); contact ids are their positions from 1.
 * Each contact comes with contactID, displayName, firstName, company and its numbers. A page with no
 * contact left answers "Entry not found", as the phone does.
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

public final class Contacts extends Service {

    protected String[] versions() {
        return new String[] {"2.1", "2.0", "1.0"};
    }

    protected void handle(String name, Hashtable fields) throws IOException {
        int from;
        if ("getFirst".equals(name)) {
            from = 0;
        } else if ("getNext".equals(name)) {
            Hashtable start = (Hashtable) fields.get("startEntry");
            from = Integer.parseInt((String) start.get("contactID"));
            if (Boolean.TRUE.equals(fields.get("includeStartEntry"))) {
                from--;
            }
        } else {
            return;
        }
        Contact[] contacts = phonebook();
        long count = number(fields, "numEntries", 1);
        DataEncoder reply = event(name, fields);
        if (from >= contacts.length) {
            reply.put(10, "status", "Entry not found");
            send(reply);
            return;
        }
        reply.put(10, "status", "OK");
        reply.putStart(16, "entries");
        for (int i = from; i < contacts.length && i < from + count; i++) {
            reply.putStart(15, "contact");
            reply.put(11, "contactID", String.valueOf(i + 1));
            String display = text(contacts[i], Contact.FORMATTED_NAME);
            String[] parts = contacts[i].countValues(Contact.NAME) > 0 ? contacts[i].getStringArray(Contact.NAME, 0) : null;
            String first = parts != null && parts[Contact.NAME_GIVEN] != null ? parts[Contact.NAME_GIVEN] : name;
            if (display == null && parts != null) {
                display = (first == null ? "" : first + " ") + (parts[Contact.NAME_FAMILY] == null ? "" : parts[Contact.NAME_FAMILY]);
            }
            reply.put(11, "displayName", display == null ? "" : display.trim());
            reply.put(11, "firstName", first == null ? "" : first);
            if (text(contacts[i], Contact.ORG) != null) {
                reply.put(11, "company", text(contacts[i], Contact.ORG));
            }
            reply.putStart(16, "numbers");
            for (int n = 0; n < contacts[i].countValues(Contact.TEL); n++) {
                reply.putStart(15, "number");
                reply.put(7, "kind", 1);
                reply.put(11, "number", contacts[i].getString(Contact.TEL, n));
                reply.putEnd(15, "number");
            }
            reply.putEnd(16, "numbers");
            reply.putEnd(15, "contact");
        }
        reply.putEnd(16, "entries");
        send(reply);
    }

    /** The phonebook's contacts, in the order the PIM list gives them. */
    private static Contact[] phonebook() throws IOException {
        Vector all = new Vector();
        try {
            PIMList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
            for (Enumeration e = list.items(); e.hasMoreElements();) {
                all.addElement(e.nextElement());
            }
            list.close();
        } catch (PIMException e) {
            throw new IOException(e.getMessage());
        }
        Contact[] contacts = new Contact[all.size()];
        all.copyInto(contacts);
        return contacts;
    }

    private static String text(Contact c, int field) {
        return c.countValues(field) > 0 ? c.getString(field, 0) : null;
    }
}
