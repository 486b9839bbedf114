/*
 * Encodes messages in the length-prefixed element format that BinaryReader reads, appending to the
 * public out buffer. Each field writes a four-byte big-endian length covering the type byte, the
 * name, its zero terminator and the value, then those parts. Groups open with a header element and
 * close with a zero length. openStack checks that each end call matches the kind of the innermost
 * open group, and endStruct rejects a struct that received no element. The caller reads the buffer
 * after the outermost end.
 */
package app;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public final class BinaryWriter {
    public ByteArrayOutputStream out = new ByteArrayOutputStream();

    public final void beginNamedStruct(String name) {
        checkType((byte) 15);
        // The length covers the type byte, the name and its terminator; the name ab gives 4.
        writeInt(1 + name.length() + 1);
        writeByte(15);
        writeRawString(name);
        pushType((byte) 15);
    }

    public final void endNamedStruct() {
        // Throws IllegalStateException unless the innermost open group is a named struct.
        popType((byte) 15);
        writeInt(0);
    }

    public final void beginStruct(String name) {
        checkType((byte) 14);
        // Plain structs push -1 rather than 14, and endStruct pops -1 to match.
        pushType((byte) -1);
        writeInt(1 + name.length() + 1);
        writeByte(14);
        writeRawString(name);
        // endStruct still finds 14 only if no field header or nested struct end came after this.
        lastType = 14;
    }

    public final void endStruct() {
        popType((byte) -1);
        writeInt(0);
        byte lt = lastType;
        // This throws after the end mark has already been written.
        lastType = -2;
        if (lt==14)throw new IllegalStateException(
            "[ConvBEBWriter.endStruct] empty structs not allowed");
    }

    public final void beginArray(String name) {
        checkType((byte) 16);
        pushType((byte) 16);
        // The extra byte is the array's element-type byte, written here as 16.
        writeInt(1 + name.length() + 1 + 1);
        writeByte(16);
        writeRawString(name);
        writeByte(16);
    }

    public final void endArray() {
        popType((byte) 16);
        writeInt(0);
    }

    public final void writeBoolean(String name, boolean value) {
        writeField((byte) 0, name);
        out.write(value?1:0);
    }

    private void writeByte(int v) {
        // Accepts only 0..255.
        if (v < 0 || v > 255)throw new IllegalArgumentException(
            "[ConvBEBWriter.writeByte] byte value out of bounds");
        out.write((byte)(0xff&v));
    }

    private void writeShort(char v) {
        // Big-endian: high byte first.
        out.write((byte)(0xff&(v>>8)));
        out.write((byte)(0xff&v));
    }

    public final void writeUShort(String name, int value) {
        writeField((byte) 5, name);
        // The range check runs after the header is written, so a rejected value leaves the header
        // in out.
        if (value < 0 || value > 65535)throw new IllegalArgumentException(
            "[ConvBEBWriter.writeUShort] ushort value out of bounds");
        writeShort((char)value);
    }

    public final void writeInt(int v) {
        // Also used for length prefixes; 258 is written as 00 00 01 02.
        out.write(0xff&(v>>24));
        out.write(0xff&(v>>16));
        out.write(0xff&(v>>8));
        out.write(0xff&v);
    }

    public final void writeULong(String name, long value) {
        writeField((byte) 7, name);
        if (value < 0 || value > 4294967295l)throw new IllegalArgumentException(
            "[ConvBEBWriter.writeULong] ulong value out of bounds");
        // The cast keeps the low 32 bits, so 4294967295 is written as FF FF FF FF.
        writeInt((int)value);
    }

    private void writeRawString(String v) {
        for (int i = 0; i < v.length(); ++i) {
            // Writes only each char's low byte, which matches the one-byte-per-char lengths
            // callers compute.
            out.write((byte)v.charAt(i));
        }
        out.write(0);
    }

    public final void writeString(String name, String value) {
        if (value == null) {
            // A null value is written as an empty string, which is the lone terminator byte.
            value = new String();
        }
        writeFieldHeader((byte) 10, name, value.length() + 1);
        writeRawString(value);
    }

    public final void writeUtf8String(String name, String value) {
        try {
        if (value == null) {
            value = new String();
        }
        // The length comes from the encoded bytes, so multi-byte characters are counted; the
        // reader decodes type 10 as UTF-8 only when its utf8 flag is set.
        byte[] utf8 = value.getBytes("UTF-8");
        writeFieldHeader((byte) 10, name, utf8.length + 1);
        out.write(utf8);
        out.write(0);
        } catch (Throwable t) {throw rethrow(t);}
    }

    private void writeUtf16Raw(String utf16Str) {
        for (int i = 0; i < utf16Str.length(); ++i) {
            writeShort(utf16Str.charAt(i));
        }
        writeShort('\0');
    }

    public final void writeUtf16String(String name, String value) {
        if (value == null) {
            value = new String();
        }
        // Two bytes per char plus a two-byte terminator; ab gives 6.
        writeFieldHeader((byte) 11, name, (value.length() << 1) + 2);
        writeUtf16Raw(value);
    }

    public final void writeAsciiString(String name, String value) {
        if (value == null) {
            value = new String();
        }
        writeFieldHeader((byte) 13, name, value.length() + 1);
        writeRawString(value);
    }

    /**
     * Writes only the header, sized by the type's fixed width; the caller must append exactly that
     * many value bytes. Types outside 0..9 get size 0.
     */
    public final void writeField(byte type, String name) {
        int size;
        switch (type) {
            case 0:
            case 1:
            case 2:
                size = 1;
                break;
            case 3:
            case 4:
            case 5:
                size = 2;
                break;
            case 6:
            case 7:
            case 8:
                size = 4;
                break;
            case 9:
                size = 8;
                break;
            default: size = 0;
        }
        writeFieldHeader(type, name, size);
    }

    private byte lastType = -1; // Used only by endStruct(), hack

    private final void writeFieldHeader(byte type, String name, int dataSize) {
        lastType = type;
        checkType(type);
        // The length covers the type byte, the name, its terminator and dataSize.
        writeInt(1+name.length()+1+dataSize);
        writeByte(type);
        writeRawString(name);
    }

    private final void checkType(byte type) {
        if (peekType()==-1)return;
        if (type==peekType())return;
        throw new IllegalStateException();
    }

    private Vector openStack = new Vector();
    private Vector valueTypes = new Vector();
    private void pushType(byte type) {
        openStack.addElement(new Byte(type));
    }

    private void popType(byte type) {
        int size = openStack.size();
        // Throws on an empty stack or on a kind that does not match.
        if ((size == 0) || ((Byte)openStack.elementAt(size-1)).byteValue()!=type) {
            throw new IllegalStateException();
        }
        openStack.removeElementAt(size-1);
    }

    // valueTypes is never filled, so this always yields -1 and no type is enforced
    private final byte peekType() {
        if (valueTypes.size()==0)return -1;
        return ((Byte)openStack.elementAt(valueTypes.size()-1)).byteValue();
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
