/*
 * Stand-in for the phone's com.nokia.mid.s40.codec.DataEncoder: writes the "Conv-BEB" messages that
 * the phone's local services (localmsg://) speak. The format is the one the tree's napi MessageReader
 * reads: each entry is a 4-byte big-endian length (type byte + name + NUL + data), the type byte, the
 * name with a NUL, then the data. Structs (14) and lists (15) end with a zero length. An array (16)
 * of plain values carries its element type and the packed values as its data; an array of structs
 * or lists carries only the element type, then its items and a zero length; an empty array has no data.
 */
package com.nokia.mid.s40.codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class DataEncoder {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /** Open groups, innermost last. */
    private final Vector open = new Vector();

    public DataEncoder(String codec) {
        if (!"Conv-BEB".equalsIgnoreCase(codec)) {
            throw new IllegalArgumentException("unknown codec " + codec);
        }
    }

    public byte[] getData() {
        return out.toByteArray();
    }

    public void putStart(int type, String name) {
        if (type != 14 && type != 15 && type != 16) {
            throw new IllegalArgumentException("not a group type: " + type);
        }
        Group array = openArray();
        if (array != null && !array.headerWritten) {
            // first item of an array of groups: the array header carries only the element type
            if (array.packed.size() > 0) {
                throw new IllegalStateException("mixed array items");
            }
            writeHeader(16, array.name, 1);
            out.write(type);
            array.headerWritten = true;
            array.elementType = type;
        }
        if (type != 16) {
            writeHeader(type, name, 0);
        }
        open.addElement(new Group(type, name));
    }

    public void putEnd(int type, String name) {
        if (open.isEmpty()) {
            throw new IllegalStateException("no open group");
        }
        Group g = (Group) open.lastElement();
        if (g.type != type) {
            throw new IllegalStateException("open group is " + g.type + ", not " + type);
        }
        open.removeElementAt(open.size() - 1);
        if (type == 16 && !g.headerWritten) {
            if (g.elementType < 0) {
                writeHeader(16, g.name, 0);
            } else {
                writeHeader(16, g.name, 1 + g.packed.size());
                out.write(g.elementType);
                byte[] values = g.packed.toByteArray();
                out.write(values, 0, values.length);
            }
        } else {
            writeInt(out, 0);
        }
    }

    public void put(int type, String name, boolean value) {
        if (type != 0) {
            throw new IllegalArgumentException("not a boolean type: " + type);
        }
        ByteArrayOutputStream to = target(type, name, 1);
        to.write(value ? 1 : 0);
    }

    public void put(int type, String name, long value) {
        int size = integerSize(type);
        ByteArrayOutputStream to = target(type, name, size);
        for (int shift = (size - 1) * 8; shift >= 0; shift -= 8) {
            to.write((int) (value >> shift) & 0xFF);
        }
    }

    public void put(int type, String name, String value) {
        byte[] bytes = encodeString(type, value == null ? "" : value);
        ByteArrayOutputStream to = target(type, name, bytes.length);
        to.write(bytes, 0, bytes.length);
    }

    /** Bytes of a string value with its terminator: UTF-16 for type 11, UTF-8 for 10, 12 and 13. */
    static byte[] encodeString(int type, String value) {
        try {
            if (type == 11) {
                byte[] chars = value.getBytes("UTF-16BE");
                byte[] bytes = new byte[chars.length + 2];
                System.arraycopy(chars, 0, bytes, 0, chars.length);
                return bytes;
            }
            if (type == 10 || type == 12 || type == 13) {
                byte[] chars = value.getBytes("UTF-8");
                byte[] bytes = new byte[chars.length + 1];
                System.arraycopy(chars, 0, bytes, 0, chars.length);
                return bytes;
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.toString());
        }
        throw new IllegalArgumentException("not a string type: " + type);
    }

    /** Data size of the fixed-width types; 1, 2, 4 or 8 bytes. */
    static int integerSize(int type) {
        switch (type) {
            case 1:
            case 2:
                return 1;
            case 3:
            case 4:
            case 5:
                return 2;
            case 6:
            case 7:
            case 8:
                return 4;
            case 9:
                return 8;
            default:
                throw new IllegalArgumentException("not an integer type: " + type);
        }
    }

    /**
     * Where a value's bytes go: inside an array of values they are packed into the array's data,
     * elsewhere they follow an entry header written here.
     */
    private ByteArrayOutputStream target(int type, String name, int size) {
        Group array = openArray();
        if (array == null) {
            writeHeader(type, name, size);
            return out;
        }
        if (array.headerWritten || (array.elementType >= 0 && array.elementType != type)) {
            throw new IllegalStateException("mixed array items");
        }
        array.elementType = type;
        return array.packed;
    }

    /** The innermost open group when it is an array, else null. */
    private Group openArray() {
        if (open.isEmpty()) {
            return null;
        }
        Group g = (Group) open.lastElement();
        return g.type == 16 ? g : null;
    }

    private void writeHeader(int type, String name, int dataSize) {
        writeInt(out, 1 + name.length() + 1 + dataSize);
        out.write(type);
        for (int i = 0; i < name.length(); i++) {
            out.write((byte) name.charAt(i));
        }
        out.write(0);
    }

    private static void writeInt(ByteArrayOutputStream to, int value) {
        to.write(value >> 24 & 0xFF);
        to.write(value >> 16 & 0xFF);
        to.write(value >> 8 & 0xFF);
        to.write(value & 0xFF);
    }

    private static final class Group {
        final int type;
        final String name;
        int elementType = -1;
        boolean headerWritten;
        final ByteArrayOutputStream packed = new ByteArrayOutputStream();

        Group(int type, String name) {
            this.type = type;
            this.name = name;
        }
    }
}
