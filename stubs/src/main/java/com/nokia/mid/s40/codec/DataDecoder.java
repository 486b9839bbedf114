/*
 * Stand-in for the phone's com.nokia.mid.s40.codec.DataDecoder: reads the "Conv-BEB" messages of the
 * phone's local services, as DataEncoder (and the tree's napi MessageWriter) writes them. Reading is
 * in order; getName and getType look at the next entry without taking it. At the end of a group
 * getType gives the group's type and listHasMoreItems is false. The items of an array of values are
 * read one by one with the value getters. getEnd skips what is left unread in the group.
 */
package com.nokia.mid.s40.codec;

import java.io.IOException;
import java.util.Vector;

public class DataDecoder {
    private final byte[] data;
    private int pos;
    private final int limit;
    /** Open groups, innermost last. */
    private final Vector open = new Vector();

    // the next entry, as found by peek()
    private boolean atEnd;
    private int nextType;
    private String nextName;
    private int valueStart;
    private int valueEnd;

    public DataDecoder(String codec, byte[] data, int offset, int length) throws IOException {
        if (!"Conv-BEB".equalsIgnoreCase(codec)) {
            throw new IOException("unknown codec " + codec);
        }
        this.data = data;
        this.pos = offset;
        this.limit = offset + length;
    }

    public String getName() throws IOException {
        peek();
        return atEnd ? null : nextName;
    }

    public int getType() throws IOException {
        peek();
        if (atEnd) {
            return open.isEmpty() ? -1 : ((Group) open.lastElement()).type;
        }
        return nextType;
    }

    public boolean listHasMoreItems() throws IOException {
        if (open.isEmpty() && pos >= limit) {
            return false;
        }
        peek();
        return !atEnd;
    }

    public void getStart(int type) throws IOException {
        take(type);
        Group g = new Group(type, nextName);
        if (type == 16) {
            if (valueEnd > valueStart) {
                g.elementType = data[valueStart];
                boolean ofGroups = valueEnd - valueStart == 1
                        && (g.elementType == 14 || g.elementType == 15 || g.elementType == 16);
                if (!ofGroups) {
                    g.packedEnd = valueEnd;
                }
                pos = valueStart + 1;
            } else {
                g.packedEnd = valueEnd;
                pos = valueEnd;
            }
        } else {
            pos = valueEnd;
        }
        open.addElement(g);
    }

    public void getEnd(int type) throws IOException {
        if (open.isEmpty()) {
            throw new IOException("no open group");
        }
        for (peek(); !atEnd; peek()) {
            if (nextType == 14 || nextType == 15 || nextType == 16) {
                getStart(nextType);
                getEnd(nextType);
            } else {
                pos = valueEnd;
            }
        }
        Group g = (Group) open.lastElement();
        if (g.packedEnd < 0) {
            pos += 4;
        }
        open.removeElementAt(open.size() - 1);
    }

    public boolean getBoolean() throws IOException {
        take(0);
        pos = valueEnd;
        return data[valueStart] != 0;
    }

    public long getInteger(int type) throws IOException {
        int size = DataEncoder.integerSize(type);
        take(type);
        if (valueEnd - valueStart != size) {
            throw new IOException("bad size of integer '" + nextName + "'");
        }
        long value = 0;
        for (int i = valueStart; i < valueEnd; i++) {
            value = value << 8 | (data[i] & 0xFF);
        }
        pos = valueEnd;
        // 1, 4, 6 and 9 are signed; the others count from zero
        if (type == 1) {
            return (byte) value;
        }
        if (type == 4) {
            return (short) value;
        }
        if (type == 6) {
            return (int) value;
        }
        return value;
    }

    public String getString(int type) throws IOException {
        take(type);
        String value;
        if (type == 11) {
            value = new String(data, valueStart, Math.max(0, valueEnd - valueStart - 2), "UTF-16BE");
        } else if (type == 10 || type == 12 || type == 13) {
            value = new String(data, valueStart, Math.max(0, valueEnd - valueStart - 1), "UTF-8");
        } else {
            throw new IOException("not a string type: " + type);
        }
        pos = valueEnd;
        return value;
    }

    /** Checks that the next entry has the given type and leaves it found, not yet taken. */
    private void take(int type) throws IOException {
        peek();
        if (atEnd) {
            throw new IOException("end of group, entry of type " + type + " expected");
        }
        if (nextType != type) {
            throw new IOException("'" + nextName + "' has type " + nextType + ", " + type + " expected");
        }
    }

    /** Finds the entry at pos, or the end of the innermost group. */
    private void peek() throws IOException {
        Group g = open.isEmpty() ? null : (Group) open.lastElement();
        if (g != null && g.packedEnd >= 0) {
            // inside an array of values: the items have no header of their own
            atEnd = pos >= g.packedEnd;
            nextType = g.elementType;
            nextName = g.name;
            valueStart = pos;
            if (!atEnd) {
                valueEnd = pos + valueSize(g.elementType, pos, g.packedEnd);
            }
            return;
        }
        int length = readInt(pos);
        atEnd = length == 0;
        if (atEnd) {
            return;
        }
        int entryEnd = pos + 4 + length;
        if (length < 2 || entryEnd > limit) {
            throw new IOException("bad entry length " + length);
        }
        nextType = data[pos + 4];
        int nameEnd = pos + 5;
        while (nameEnd < entryEnd && data[nameEnd] != 0) {
            nameEnd++;
        }
        if (nameEnd == entryEnd) {
            throw new IOException("bad entry name");
        }
        nextName = new String(data, pos + 5, nameEnd - pos - 5, "ISO-8859-1");
        valueStart = nameEnd + 1;
        valueEnd = entryEnd;
    }

    /** Size of one packed array item at p. */
    private int valueSize(int type, int p, int end) throws IOException {
        int size;
        if (type == 0) {
            size = 1;
        } else if (type == 11) {
            size = 0;
            while (p + size + 1 < end && (data[p + size] != 0 || data[p + size + 1] != 0)) {
                size += 2;
            }
            size += 2;
        } else if (type == 10 || type == 12 || type == 13) {
            size = 0;
            while (p + size < end && data[p + size] != 0) {
                size++;
            }
            size++;
        } else {
            size = DataEncoder.integerSize(type);
        }
        if (p + size > end) {
            throw new IOException("bad array data");
        }
        return size;
    }

    private int readInt(int p) throws IOException {
        if (p + 4 > limit) {
            throw new IOException("unexpected end of data");
        }
        return (data[p] & 0xFF) << 24 | (data[p + 1] & 0xFF) << 16 | (data[p + 2] & 0xFF) << 8 | (data[p + 3] & 0xFF);
    }

    private static final class Group {
        final int type;
        final String name;
        int elementType = -1;
        /** End of the packed values of an array of values (or of an empty array), else -1. */
        int packedEnd = -1;

        Group(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }
}
