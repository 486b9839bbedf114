package com.jalreren.s40.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Splits text on a separator into either key/value pairs or raw lines, depending on the mode
 * passed in.
 */
public final class KeyValueStore {

    /**
     * Pairs map.
     */
    private Hashtable map = new Hashtable();

    /**
     * Not pair lines list.
     */
    private Vector lines = new Vector();

    /**
     * Creates new instance of key-value store.
     */
    public KeyValueStore(final String source) {
        this(source, null);
    }

    /**
     * Creates new instance of key-value store.
     */
    public KeyValueStore(final String source, final String separator) {
        this(source, separator, KeyValueStore.PAIRS);
    }

    /**
     * Creates new instance of key-value store.
     *
     * @param mode either PAIRS or LINES
     */
    public KeyValueStore(final String source, final String separator, final int mode) {
        super();
        if (source != null && source.length() > 0) {
            // The default separator must match ParamBuilder's default so that the two classes
            // round-trip.
            String mycopy = (separator != null && separator.length() > 0) ? separator : "\r;;\n";

            int len = mycopy.length();
            int start = 0;
            int end = source.indexOf(mycopy, start);

            // Only segments that end with a separator are kept. Any trailing text after the last
            // separator is dropped, so "a=1\r;;\nb=2" stores only a.
            while (end != -1) {
                // store one line
                if (mode == KeyValueStore.LINES) {
                    this.lines.addElement(source.substring(start, end));
                } else {
                    this.putPair(source.substring(start, end));
                }

                // move on to the next line
                start = end + len;
                // The search resumes after the whole separator, not one character on. Empty
                // segments between adjacent separators are stored as "" in LINES mode and skipped
                // in PAIRS mode.
                end = source.indexOf(mycopy, start);
            }
        }
    }

    /**
     * Returns value by name.
     */
    public final String getValue(final String name) {
        return (String) this.map.get(name);
    }

    /**
     * Copies all lines to given vector.
     */
    public final void copyLinesTo(final Vector vector) {
        if (vector != null) {
            for (int i = 0; i < this.lines.size(); i++) {
                vector.addElement(lines.elementAt(i));
            }
        }
    }

    /**
     * Stores pair of values separated by equals (if any) into map.
     */
    private void putPair(final String line) {
        // The split is at the first '='. A value may therefore contain '=', but a key cannot:
        // "a=b=c" gives key "a" and value "b=c".
        if (line != null && line.length() > 0) {
            int pos = line.indexOf('=');
            if (pos != -1) {
                // A pair with an empty value, such as "a=", is skipped. A pair with an empty key,
                // such as "=x", is stored under "". A later duplicate key overwrites the earlier
                // one.
                if (pos < line.length() - 1) {
                    this.map.put(line.substring(0, pos), line.substring(pos + 1));
                }
            }
        }
    }

    /**
     * Store pairs mode.
     */
    public static final int PAIRS = 0;

    /**
     * Store lines mode.
     */
    public static final int LINES = 1;
}
