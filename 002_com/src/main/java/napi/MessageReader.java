/*
 * Decodes a big-endian, length-prefixed binary message held in a byte array into a stream of
 * elements. Each entry is a 4-byte length, a type byte, a zero-terminated name and a payload. A
 * zero length ends the innermost open struct or array, whose names are kept on groupNames. next,
 * peek and the named or typed checks all go through readElement, which fills one shared
 * MessageElement, so callers must copy values out before the next read. For an array entry the
 * caller then calls getArray on the element, which calls back into readArray to consume the
 * payload and close the group.
 */
package napi;

import java.io.IOException;
import java.util.Vector;

public final class MessageReader {
    private final byte data[];
    private int offset;
    /**
     * Index of the last readable byte, inclusive; readByte fails once offset passes it.
     */
    private int limit;

    private final MessageElement element;
    /**
     * Value of the current entry's 4-byte length prefix. It counts the type byte, the name and the
     * payload, but not the prefix itself.
     */
    private int entryLength;
    /**
     * Payload bytes of the current entry after its type byte and name. For a nonempty array it is
     * reduced by one once the element type byte is read. readArray sizes its result from it.
     */
    private int dataSize;
    /**
     * Stack of names of open groups (types 14, 15, 16). A name is popped at each end marker and
     * when an array body is read.
     */
    private final Vector groupNames;
    /**
     * Set by peek so that the next read returns the element already decoded instead of advancing.
     */
    private boolean peeked;
    /**
     * Set when an array entry has no payload. The following read then yields an end element
     * without consuming any bytes.
     */
    private boolean endPending;

    /**
     * Chooses UTF-8 instead of US-ASCII for names and single-byte strings. It is read at decode
     * time, so it can be changed between reads.
     */
    public boolean utf8;

    public MessageReader(byte[] data) {
        this.offset = 0;
        this.limit = -1;
        this.element = new MessageElement(this);
        this.entryLength = -1;
        this.dataSize = -1;
        this.groupNames = new Vector();
        this.peeked = false;
        this.endPending = false;
        this.utf8 = false;
        this.data = data;
        this.offset = 0;
        // Example: a 10-byte array gives a limit of 9.
        this.limit = this.data.length-1;
    }

    public MessageReader(byte[] data, int offset, int len) {
        this.offset = 0;
        this.limit = -1;
        this.element = new MessageElement(this);
        this.entryLength = -1;
        this.dataSize = -1;
        this.groupNames = new Vector();
        this.peeked = false;
        this.endPending = false;
        this.utf8 = false;
        this.data = data;
        this.offset = offset;
        // Example: offset 4 and len 6 make indices 4 through 9 readable.
        this.limit = offset + len - 1;
    }

    public final MessageElement next() throws IOException, ParseException {
        return this.readElement(this.element);
    }

    /**
     * Decodes the next element now and marks it, so the next read call returns this same element
     * without consuming more input.
     */
    public final MessageElement peek() throws IOException, ParseException {
        this.readElement(this.element);
        this.peeked = true;
        return this.element;
    }

    /**
     * Because it peeks, the end marker stays unread after this returns true; skipEnd or next must
     * still consume it.
     */
    public final boolean atStructEnd() throws IOException, ParseException {
        final MessageElement peek = this.peek();
        return -2 == peek.type;
    }

    /**
     * The name comparison ignores case, and an n of -1 accepts any type.
     */
    public final MessageElement nextNamedOfType(final String s, final int n) throws IOException, ParseException {
        this.readElement(this.element);
        checkElement(this.element, s, n, true);
        return this.element;
    }

    public final void skipOfType(final int n) throws IOException, ParseException {
        this.readElement(this.element);
        checkElement(this.element, null, n, false);
    }

    public final void skipEnd() throws IOException, ParseException {
        this.readElement(this.element);
        checkElement(this.element, null, -2, false);
    }

    public final MessageElement nextNamed(final String s) throws IOException, ParseException {
        this.readElement(this.element);
        checkElement(this.element, s, -1, true);
        return this.element;
    }

    /**
     * Called through MessageElement.getArray right after an array header. It clears endPending and
     * pops the array's group name, because reading the body here ends the array with no separate
     * end marker. b selects the element type, and the element count is dataSize divided by the
     * element width; for example, a 12-byte payload of type 6 yields three ints.
     */
    final Object readArray(final byte b) throws IOException, ParseException {
        this.endPending = false;
        this.popGroup();
        final int dataSize = this.dataSize;
        switch (b) {
            // Reached when getArray is called with no expected type on an empty array, so nothing
            // is read.
            case -1: {
                return null;
            }

            case 0: {
                final boolean[] array = new boolean[dataSize];
                for (int i = 0; i < dataSize; ++i) {
                    array[i] = (this.readByte() == 1);
                }
                return array;
            }

            // Types 1 and 2 copy the payload as one block instead of byte by byte.
            case 1:
            case 2: {
                // limit is inclusive, so a block may end exactly on the last byte.
                if (this.offset + dataSize > this.limit + 1)
                    throw new IOException("[ConvBEBReader.checkDataSize] unexpected end of file");
                final byte[] array2;
                System.arraycopy(this.data, this.offset, array2 = new byte[dataSize], 0, dataSize);
                this.offset += dataSize;
                return array2;
            }

            case 3: {
                final char[] array3 = new char[dataSize / 2];
                for (int j = 0; j < array3.length; ++j)
                    array3[j] = (char)this.readShort();
                return array3;
            }

            case 4: {
                final short[] array4 = new short[dataSize / 2];
                for (int k = 0; k < array4.length; ++k)
                    array4[k] = this.readShort();
                return array4;
            }

            case 5: {
                // Type 5 holds unsigned 16-bit values; the char cast zero-extends them, so 0xFFFF
                // becomes 65535 rather than -1.
                final int[] array5 = new int[dataSize / 2];
                for (int l = 0; l < array5.length; ++l)
                    array5[l] = (char)this.readShort();
                return array5;
            }

            case 6: {
                final int[] array6 = new int[dataSize / 4];
                for (int n = 0; n < array6.length; ++n)
                    array6[n] = this.readInt();
                return array6;
            }

            case 7: {
                // Type 7 holds unsigned 32-bit values widened to long; for example, 0xFFFFFFFF
                // gives 4294967295.
                final long[] array7 = new long[dataSize / 4];
                for (int n2 = 0; n2 < array7.length; ++n2)
                    array7[n2] = (long)this.readInt() & 0xFFFFFFFFL;
                return array7;
            }

            case 8: {
                final float[] array8 = new float[dataSize / 4];
                for (int n3 = 0; n3 < array8.length; ++n3)
                    array8[n3] = Float.intBitsToFloat(this.readInt());
                return array8;
            }

            case 9: {
                final double[] array9 = new double[dataSize / 8];
                for (int n4 = 0; n4 < array9.length; ++n4)
                    array9[n4] = Double.longBitsToDouble(this.readLong());
                return array9;
            }

            // A string array is a run of zero-terminated strings that together fill dataSize
            // bytes, and readStrings decodes them recursively.
            case 10:
            case 12:
            case 13: {
                return this.readStrings(0, 0, false);
            }

            case 11: {
                return this.readStrings(0, 0, true);
            }

            default: {
                throw new ParseException("bad array type - should be primitive");
            }
        }
    }

    /**
     * Returns the element unchanged if peek ran, yields the pending end of an empty array, or
     * reads a fresh entry header. Every caller passes the shared element, so value and
     * this.element are the same object.
     */
    private MessageElement readElement(final MessageElement value) throws IOException, ParseException {
        if (this.peeked) {
            this.peeked = false;
            return this.element;
        }
        if (this.endPending) {
            value.setType((byte)(-2));
            this.endPending = false;
            this.popGroup();
            return value;
        }
        this.entryLength = this.readInt();
        // A zero length is an end marker for the innermost group. Its name is taken from the stack
        // so callers can match it. If the previous entry was a struct header (type 14), the struct
        // had no members, which the format rejects.
        if (this.entryLength == 0) {
            // Captured before setType overwrites it, because it still holds the previous entry's
            // type.
            final byte type = this.element.type;
            value.setType((byte)(-2));
            final String value2;
            if ((value2 = ((this.groupNames.size() == 0) ? null : (String)this.groupNames.elementAt(this.groupNames.size() - 1))) == null) {
                throw new ParseException("[ConvBEBReader.readElement] bad group end");
            }
            value.name = value2;
            this.popGroup();
            if (type == 14) {
                throw new ParseException("[ConvBEBReader.readElement] empty structs not allowed");
            }
        }
        else {
            final int start = this.offset;
            value.setType(this.readByte());
            value.name = this.readString();
            // Example: with length 12, the type byte plus the name "ab\0" use 4 bytes, so dataSize
            // is 8. The check below rejects a payload that would run past limit.
            this.dataSize = this.entryLength - (this.offset - start);
            if (this.dataSize < 0 || this.dataSize > this.limit - this.offset + 1) {
                throw new ParseException("[ConvBEBReader.readElement] bad entry length");
            }
            if (value.type == 16 || value.type == 15 || value.type == 14) {
                this.groupNames.addElement(value.name);
            }
            // Fixed-size payloads are read into value. Types 14 and 15 have no case here, so their
            // members follow as separate entries.
            switch (value.type) {
                case 0:
                case 1: {
                    value.value = this.readByte();
                    break;
                }

                case 2: {
                    value.value = (0xFF & this.readByte());
                    break;
                }

                case 3:
                case 5: {
                    value.value = (char)this.readShort();
                    break;
                }

                case 4: {
                    value.value = this.readShort();
                    break;
                }

                case 6:
                case 7:
                case 8: {
                    value.value = this.readInt();
                    break;
                }

                case 9: {
                    value.value = this.readLong();
                    break;
                }

                case 13:
                case 12:
                case 10: {
                    // dataSize - 1 drops the trailing zero byte; for example, "hi" is stored as 3
                    // bytes and decodes to 2 characters.
                    value.stringValue = new String(this.data, this.offset, this.dataSize - 1, this.utf8 ? "UTF-8" : "US-ASCII");
                    this.offset += this.dataSize;
                    break;
                }

                case 11: {
                    // The last 2 bytes are the zero terminator unit. Java's "UTF-16" decoder reads
                    // big-endian unless a byte-order mark says otherwise.
                    value.stringValue = new String(this.data, this.offset, this.dataSize - 2, "UTF-16");
                    this.offset += this.dataSize;
                    break;
                }

                case 16: {
                    byte arrayType = -1;
                    // A nonempty array payload begins with its element type byte, which is not
                    // part of the element data.
                    if (this.dataSize > 0) {
                        arrayType = this.readByte();
                        --this.dataSize;
                    }
                    else {
                        // An empty array carries no element type. The next read produces its end
                        // element without consuming any bytes.
                        this.endPending = true;
                    }
                    value.arrayType = arrayType;
                    break;
                }
            }
        }
        return value;
    }

    /**
     * Reads a named byte array (type 1) and assembles its first eight bytes into a long, most
     * significant byte first. An array shorter than 8 bytes throws ArrayIndexOutOfBoundsException.
     */
    public final long readNamedLong(final String s) throws ParseException, IOException {
        final byte[] array;
        return ((long)(array = (byte[])this.nextNamed(s).getArray(1))[0] & 0xFFL) << 56 | ((long)array[1] & 0xFFL) << 48 | ((long)array[2] & 0xFFL) << 40 | ((long)array[3] & 0xFFL) << 32 | ((long)array[4] & 0xFFL) << 24 | ((long)array[5] & 0xFFL) << 16 | ((long)array[6] & 0xFFL) << 8 | ((long)array[7] & 0xFFL);
    }

    private short readShort() throws IOException {
        // The first byte becomes the high byte. Masking the second byte keeps its sign from
        // spilling into the upper bits.
        return (short)((short)this.readByte() << 8 | (0xFF & this.readByte()));
    }

    private int readInt() throws IOException {
        // Masking the low half to 16 bits stops a negative low short from setting the upper bits;
        // for example, 0x0001 and 0xFFFF give 0x0001FFFF.
        return (int)this.readShort() << 16 | (0xFFFF & this.readShort());
    }

    private long readLong() throws IOException {
        return (long)this.readInt() << 32 | ((long)this.readInt() & 0xFFFFFFFFL);
    }

    private String readString() throws IOException {
        final int offset = this.offset;
        // The loop also consumes the terminator, so the length below subtracts one to leave it
        // out.
        while (this.readByte() != 0) {}
        return new String(this.data, offset, this.offset - offset - 1, this.utf8 ? "UTF-8" : "US-ASCII");
    }

    /**
     * n is the number of strings decoded so far and n2 the bytes consumed so far. The method
     * recurses once per string and allocates the result array only at the deepest call, filling
     * slots on the way back so the order is kept. Example: the payload "a\0bc\0" (5 bytes)
     * recurses with n2 at 2 and then 5, creates a 2-element array, and stores "bc" and then "a".
     */
    private String[] readStrings(final int n, final int n2, final boolean b) throws IOException, ParseException {
        if (n2 == this.dataSize) {
            return new String[n];
        }
        if (n2 > this.dataSize) {
            throw new ParseException("[ConvBEBReader.readStrings]");
        }
        String string = null;
        int n4;
        if (b) {
            final int offset;
            final int n3 = offset = this.offset;
            // scan two-byte units until a zero unit terminates the string
            do {
                while (this.readByte() != 0) {
                    ++this.offset;
                }
            } while (this.readByte() != 0);
            // The consumed bytes are counted as two per character plus the two-byte terminator.
            n4 = n2 + (2 + (string = new String(this.data, offset, this.offset - n3 - 2, "UTF-16")).length() * 2);
        }
        else {
            final int start = this.offset;
            string = this.readString();
            n4 = n2 + (this.offset - start);
        }
        final String[] strings;
        (strings = this.readStrings(n + 1, n4, b))[n] = string;
        return strings;
    }

    /**
     * b says whether the name must match, and with b set a null expected name throws
     * NullPointerException. An n of -1 skips the type check.
     */
    private static void checkElement(final MessageElement messageElement, final String s, final int n, final boolean b) throws ParseException {
        if (b && s == null) {
            throw new NullPointerException();
        }
        if ((!b || s.equalsIgnoreCase(messageElement.name)) && (n == -1 || messageElement.type == n)) {
            return;
        }
        throw new ParseException("[ConvBEBReader.checkNameAndType] '" + s + "'" + "[type=" + n + "]" + " expected, got " + "'" + messageElement.name + "'" + "[type=" + messageElement.type + "]");
    }

    private void popGroup() {
        // Removes the innermost name. On an empty stack, Vector throws
        // ArrayIndexOutOfBoundsException.
        this.groupNames.removeElementAt(this.groupNames.size() - 1);
    }

    private byte readByte() throws IOException {
        // limit is inclusive, so reading the byte at limit is still allowed.
        if (this.offset > this.limit) {
            throw new IOException("[ConvBEBReader.read] unexpected end of file");
        }
        return this.data[this.offset++];
    }
}
