/*
 * Encodes elements into the same big-endian, length-prefixed layout that MessageReader decodes,
 * appending to the public output stream. Each scalar or string call writes a 4-byte length, a type
 * byte, a zero-terminated name and a payload. startStruct writes a header with no payload, and
 * endStruct writes a zero length to close it. markerStack pairs each startStruct with its
 * endStruct, and currentType tracks the last type written so that a struct closed right after it
 * opens is rejected.
 */
package napi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class MessageWriter {
    public ByteArrayOutputStream output;
    /**
     * Holds one -1 marker per open struct; endStruct requires a marker on top.
     */
    private Vector markerStack;
    private Vector typeStack;
    /**
     * Type of the most recent header. It is -1 before anything is written and -2 after a struct
     * end.
     */
    private byte currentType;

    public MessageWriter() {
        this.output = new ByteArrayOutputStream();
        this.markerStack = new Vector();
        this.typeStack = new Vector();
        this.currentType = -1;
    }

    /**
     * The length covers the type byte, the name and its terminator; for example, "ab" gives 4. A
     * struct has no payload bytes of its own.
     */
    public final void startStruct(final String s) throws IOException {
        this.checkExpectedType((byte)14);
        final int allocType = -1;
        final MessageWriter ews = this;
        ews.markerStack.addElement(new Byte((byte)allocType));
        this.writeInt(1 + s.length() + 1);
        this.writeByte(14);
        this.writeRawString(s);
        this.currentType = 14;
    }

    public final void endStruct() throws IOException {
        final int allocType = -1;
        final MessageWriter ews = this;
        final int size;
        if ((size = ews.markerStack.size()) == 0 || ((Byte)ews.markerStack.elementAt(size - 1)).byteValue() != allocType)
            throw new IllegalStateException();
        ews.markerStack.removeElementAt(size - 1);
        // The zero length is the end marker that the reader matches to the innermost open group
        // name.
        this.writeInt(0);
        final byte currentType = this.currentType;
        this.currentType = -2;
        // The struct and its end are already written when this throws, so the output still
        // contains the empty struct.
        if (currentType == 14)
            throw new IllegalStateException("[ConvBEBWriter.endStruct] empty structs not allowed");
    }

    public final void writeBoolean(final String s, final boolean b) throws IOException {
        this.writeHeader((byte)0, s);
        this.output.write(b ? 1 : 0);
    }

    /**
     * Accepts 0 to 255 as unsigned byte values.
     */
    private void writeByte(final int n) throws IOException {
        if (n < 0 || n > 255) {
            throw new IllegalArgumentException("[ConvBEBWriter.writeByte] byte value out of bounds");
        }
        this.output.write((byte)(0xFF & n));
    }

    /**
     * Writes the high byte first, matching the reader's readShort.
     */
    private void writeChar(final char c) throws IOException {
        this.output.write((byte)(0xFF & c >> 8));
        this.output.write((byte)(0xFF & c));
    }

    public final void writeUShort(final String s, final int n) throws IOException {
        this.writeHeader((byte)5, s);
        final int n2 = n;
        final MessageWriter ews = this;
        if (n2 < 0 || n2 > 65535) {
            throw new IllegalArgumentException("[ConvBEBWriter.writeUShort] ushort value out of bounds");
        }
        ews.writeChar((char)n2);
    }

    /**
     * Writes the most significant byte first. It is public so callers can also write raw ints
     * outside an element.
     */
    public void writeInt(final int n) throws IOException {
        this.output.write(0xFF & n >> 24);
        this.output.write(0xFF & n >> 16);
        this.output.write(0xFF & n >> 8);
        this.output.write(0xFF & n);
    }

    public final void writeULong(final String s, final long n) throws IOException {
        this.writeHeader((byte)7, s);
        final long n2 = n;
        final MessageWriter ews = this;
        // The allowed range is 0 to 4294967295. Values above Integer.MAX_VALUE are written as
        // their low 32 bits, and the reader's getULong masks them back.
        if (n2 < 0L || n2 > 4294967295L) {
            throw new IllegalArgumentException("[ConvBEBWriter.writeULong] ulong value out of bounds");
        }
        ews.writeInt((int)n2);
    }

    private void writeRawString(final String s) throws IOException {
        for (int i = 0; i < s.length(); ++i) {
            // Each char is truncated to its low 8 bits. The length fields count chars, so they
            // match the byte count only for single-byte characters.
            this.output.write((byte)s.charAt(i));
        }
        this.output.write(0);
    }

    public final void writeString(final String s, String s2) throws IOException {
        if (s2 == null) {
            s2 = new String();
        }
        // The payload size counts the terminator; for example, "hi" gives 3. A null value is
        // written as an empty string, one zero byte.
        this.writeHeaderWithSize((byte)10, s, s2.length() + 1);
        this.writeRawString(s2);
    }

    private void writeUtf16Chars(final String s) throws IOException {
        for (int i = 0; i < s.length(); ++i) {
            this.writeChar(s.charAt(i));
        }
        this.writeChar('\0');
    }

    public final void writeUtf16String(final String s, String s2) throws IOException {
        if (s2 == null) {
            s2 = new String();
        }
        // Two bytes per character plus a two-byte terminator; for example, "hi" gives 6.
        this.writeHeaderWithSize((byte)11, s, 2 + (s2.length() << 1));
        this.writeUtf16Chars(s2);
    }

    public final void writeCharString(final String s, String s2) throws IOException {
        if (s2 == null) {
            s2 = new String();
        }
        this.writeHeaderWithSize((byte)13, s, s2.length() + 1);
        this.writeRawString(s2);
    }

    /**
     * Maps fixed-size types to their payload width and gives every other type 0. The string
     * writers therefore use writeHeaderWithSize instead. A public caller must write exactly that
     * many payload bytes after the header.
     */
    public final void writeHeader(final byte b, final String s) throws IOException {
        int n = 0;
        switch (b) {
            case 0:
            case 1:
            case 2: {
                n = 1;
                break;
            }

            case 3:
            case 4:
            case 5: {
                n = 2;
                break;
            }

            case 6:
            case 7:
            case 8: {
                n = 4;
                break;
            }

            case 9: {
                n = 8;
                break;
            }

            default: {
                n = 0;
                break;
            }
        }
        this.writeHeaderWithSize(b, s, n);
    }

    private final void writeHeaderWithSize(final byte b, final String s, final int n) throws IOException {
        // currentType is updated before the check, so it changes even when the check throws.
        this.currentType = b;
        this.checkExpectedType(b);
        this.writeInt(1 + s.length() + 1 + n);
        this.writeByte(b);
        this.writeRawString(s);
    }

    private final void checkExpectedType(final byte b) {
        if (this.topType() != -1 && b != this.topType()) {
            throw new IllegalStateException();
        }
    }

    /**
     * Returns -1 when typeStack is empty, and checkExpectedType then accepts any type.
     */
    private final byte topType() {
        int size;
        if ((size = this.typeStack.size()) == 0) {
            return -1;
        }
        return ((Byte)this.markerStack.elementAt(size - 1)).byteValue();
    }
}
