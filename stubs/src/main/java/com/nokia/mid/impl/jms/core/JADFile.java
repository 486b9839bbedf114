/*
 * Stand-in for the phone's internal com.nokia.mid.impl.jms.core.JADFile: an application descriptor
 * ("Name: value" lines) read from its bytes.
 */
package com.nokia.mid.impl.jms.core;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class JADFile {
    private final Hashtable properties = new Hashtable();
    final byte[] data;

    public JADFile(byte[] data, String encoding) {
        this.data = data;
        String text;
        try {
            text = new String(data, encoding == null ? "UTF-8" : encoding);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e.toString());
        }
        int from = 0;
        while (from < text.length()) {
            int to = text.indexOf('\n', from);
            if (to < 0) {
                to = text.length();
            }
            String line = text.substring(from, to);
            int colon = line.indexOf(':');
            if (colon > 0) {
                properties.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            from = to + 1;
        }
    }

    public String getProperty(String name) {
        return (String) properties.get(name);
    }
}
