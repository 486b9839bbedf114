/*
 * Stand-in for the phone's contacts service (localmsg://nokia.contacts), versions 1.0 to 2.1. getFirst
 * and getNext page through the contacts of the setting stub.contacts ("Name=number;Name=number;...");
 * contact ids are their positions from 1. Each contact comes with contactID, displayName, firstName
 * and one number.
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.util.Hashtable;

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
        String[] contacts = split(setting("stub.contacts", ""), ';');
        long count = number(fields, "numEntries", 1);
        DataEncoder reply = event(name, fields);
        reply.put(10, "status", "OK");
        reply.putStart(16, "entries");
        for (int i = from; i < contacts.length && i < from + count; i++) {
            String[] contact = split(contacts[i], '=');
            reply.putStart(15, "contact");
            reply.put(11, "contactID", String.valueOf(i + 1));
            reply.put(11, "displayName", contact[0]);
            reply.put(11, "firstName", contact[0]);
            reply.putStart(16, "numbers");
            reply.putStart(15, "number");
            reply.put(7, "kind", 1);
            reply.put(11, "number", contact.length > 1 ? contact[1] : "");
            reply.putEnd(15, "number");
            reply.putEnd(16, "numbers");
            reply.putEnd(15, "contact");
        }
        reply.putEnd(16, "entries");
        send(reply);
    }

    private static String[] split(String s, char separator) {
        java.util.Vector parts = new java.util.Vector();
        int from = 0;
        while (from < s.length()) {
            int to = s.indexOf(separator, from);
            if (to < 0) {
                to = s.length();
            }
            parts.addElement(s.substring(from, to).trim());
            from = to + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
