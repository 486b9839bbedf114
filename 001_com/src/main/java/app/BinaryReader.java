/*
 * Decodes a byte array of length-prefixed elements into one reused Element, one element per call,
 * while keeping the names of open structs and arrays on a stack. Callers drive it with next(),
 * peek(), atEnd() and the expect and endGroup checks. Each of these reads the next element into
 * current, and the checks throw MessageFormatException on a name or type mismatch. peek() leaves
 * the element pending, so the next read returns it unchanged. Multi-byte numbers are big-endian,
 * and checked exceptions are rethrown unchecked.
 */
package app;

import java.io.IOException;
import java.util.Vector;

/**
 * Reads a binary message element by element, guided by
 * expectNamed()/expectType()/peek() calls.
 * This reader is not thread-safe.
 * 
 * <pre>
 * Binary format is:
 * [field-length][type][name]\0[value]
 *  length: 4-byte integer - covers type, name, its null-terminator and value; 0 ends a group
 *  type: 1-byte - a constant, see Element.type
 *  name: null (0) terminated string
 *  value: variable length
 * </pre>
 */
public final class BinaryReader {
    private final byte[] data;
    /**
     * Index of the next unread byte; every read advances it.
     */
    private int offset = 0;
    /**
     * Inclusive index of the last readable byte; reads beyond it fail as end of file.
     */
    private int end = -1;
    /**
     * The single Element that every read fills and returns, so an element a caller holds is
     * overwritten by the next read.
     */
    private final Element current = new Element(this);
    /**
     * Length prefix of the element last read; it covers the type byte, the name with its
     * terminator, and the value.
     */
    private int elementSize = -1;
    /**
     * Value bytes left after the type and name; the string cases and readArray size their reads
     * from it.
     */
    private int valueLength = -1;
    /**
     * Names of open groups, innermost last; a group header pushes its name and its end mark pops
     * it.
     */
    private final Vector nameStack = new Vector();
    /**
     * Set by peek(), so the next read returns current without consuming input.
     */
    private boolean elementPending = false;
    /**
     * Set when an array header carries no element-type byte, so the next read yields an end mark
     * without reading a length.
     */
    private boolean endPending = false;

    /**
     * When true, names and 8-bit strings in this data are decoded as UTF-8,
     * otherwise as US-ASCII.
     */
    public boolean utf8 = false;

    /**
     *
     * @param data the byte array from which this reader should read its data.
     */
    public BinaryReader(byte[] data) {
        // end is the last index, so an empty array makes end -1 and the first read fails.
        this.data = data;
        offset = 0;
        end = data.length-1;
    }

    public BinaryReader(byte[] data, int offset, int length) {
        this.data = data;
        // reading always starts at the beginning of data
        this.offset = 0;
        // Reads are bounded by length alone.
        this.end = length-1;
    }

    /** an element with type == -2 indicates an end-of-struct end-of-array mark */
    public final Element next() {
        return readElement(current);
    }

    /** returns a non-null element with type == -2 at the end of a struct/array*/
    public final Element peek() {
        // A second peek before a read returns the same element, because readElement hands back
        // current while one is pending and peek then marks it pending again.
        readElement(current);
        elementPending = true;
        return current;
    }

    /**
     * @return TRUE when the next element is an end-of-group mark. The element
     * is left pending, so the following read returns it again.
     */
    public final boolean atEnd() {
        return -2==peek().type;
    }

    /**
     * The name is compared ignoring case; passing type -1 accepts any type.
     */
    public final Element expectNamedType(String name, int type) {
        readElement(current);
        checkNameAndType(current, name, type, true);
        return current;
    }

    /**
     * Only the type is checked, not the name; CamServiceClient uses this to step into struct and
     * array headers.
     */
    public final void expectType(int type) {
        readElement(current);
        checkNameAndType(current, null, type, false);
    }

    /**
     * Consumes the closing mark of the current group; -2 is the end-mark type, so any other
     * element throws.
     */
    public final void endGroup() {
        readElement(current);
        checkNameAndType(current, null, -2, false);
    }

    /**
     * Type -1 skips the type check, so only the name must match, ignoring case.
     */
    public final Element expectNamed(String name) {
        readElement(current);
        checkNameAndType(current, name, -1, true);
        return current;
    }

    public final long readLongField(String name)
        throws MessageFormatException, IOException
    {
        // Combines the first eight bytes of the named element's byte array into a big-endian long,
        // so the array needs at least eight bytes; for example, 00 00 00 00 00 00 01 02 gives 258.
        long l0,l1;
        byte[] x = (byte[])expectNamed(name).getArray(1);
        l0 = x[0] & 0xff;
        l1 = (l0<<56)
            | ((long)(x[1] & 0xff) << 48)
            | ((long)(x[2] & 0xff) << 40)
            | ((long)(x[3] & 0xff) << 32)
            | ((long)(x[4] & 0xff) << 24)
            | ((long)(x[5] & 0xff) << 16)
            | ((long)(x[6] & 0xff) << 8)
            | (x[7] & 0xff);
        return l1;
    }

    /**
     * Passes when the name check is off or the name matches ignoring case, and the type is -1 or
     * equal. Otherwise it throws MessageFormatException through rethrow, so callers need not
     * declare it. A null name with checkName set throws NullPointerException.
     */
    private static final void checkNameAndType(Element element, String name, int type, boolean checkName) {
        try {
        if ((checkName && (name == null)))throw new NullPointerException();
        if (!(checkName && !name.equalsIgnoreCase(element.name))
            && (type == -1
            || element.type == type)) {
            return;
        }
        throw new MessageFormatException(
        "[ConvBEBReader.checkNameAndType] '" + name + "'[type=" + type + "]" // requested
        + " expected, got "
           + "'" + element.name + "'[type=" + element.type + "]" // real
        );
        } catch (Throwable t) {throw rethrow(t);}
    }

    final Object readArray(final byte elementType)
        throws MessageFormatException, IOException
    {
        // Decodes the current value bytes as a primitive array, with valueLength as the byte
        // count. Clearing endPending and popping the name first treats the whole array as one
        // value with no separate end mark. Counts divide the byte count by the element width: 12
        // bytes of type 6 give three ints.
        endPending = false;
        popGroup();
        Object result;
        int length = valueLength;
        // Type -1 yields null for any length; every other type needs a non-negative length that
        // fits in the remaining data.
        if (elementType != -1) {
            checkValueLength(0);
        }
        switch (elementType) {
          case -1: {
            result = null;
            break;
          }

          case 0: {
            boolean[] array = new boolean[length];
            for (int i = 0; i < length; i++) {
                // A byte counts as true only when it is exactly 1.
                array[i] = readByte() == 1;
            }
            result = array;
            break;
          }

          case 1:
          case 2: {
            if (offset + length > end) {
                throw new IOException("[ConvBEBReader.checkDataSize] unexpected end of file");
            }
            byte[] bytes = new byte[length];
            byte[] src = data;
            System.arraycopy(src,offset,bytes,0,length);
            offset += length;
            result = bytes;
            break;
          }

          case 3: {
            char[] array = new char[length/2];
            for (int i = 0; i < array.length; i++) {
                array[i] = (char)readShort();
            }
            result = array;
            break;
          }

          case 4: {
            short[] array = new short[length/2];
            for (int i = 0; i < array.length; i++) {
                array[i] = readShort();
            }
            result = array;
            break;
          }

          case 5: {
            int[] array = new int[length/2];
            for (int i = 0; i < array.length; i++) {
                // Each 2-byte value is widened through char, so it stays unsigned: 0xFFFF gives
                // 65535.
                array[i] = (char)readShort();
            }
            result = array;
            break;
          }

          case 6: {
            int[] array = new int[length/4];
            for (int i = 0; i < array.length; i++) {
                array[i] = readInt();
            }
            result = array;
            break;
          }

          case 7: {
            long[] array = new long[length/4];
            long mask = 0xffffffffl;
            for (int i = 0; i < array.length; i++) {
                // The mask keeps each 32-bit value unsigned: 0xFFFFFFFF gives 4294967295.
                array[i] = mask & (long)readInt();
            }
            result = array;
            break;
          }

          case 8: {
            float[] array = new float[length/4];
            for (int i = 0; i < array.length; i++) {
                array[i] = Float.intBitsToFloat(readInt());
            }
            result = array;
            break;
          }

          case 9: {
            double[] array = new double[length/8];
            for (int i = 0; i < array.length; i++) {
                array[i] = Double.longBitsToDouble(readLong());
            }
            result = array;
            break;
          }

          case 10:
          case 12:
          case 13: {
            // Strings are read back to back until valueLength bytes are used; type 11 instead uses
            // UTF-16 with two-byte terminators.
            result = readStrings(0,0,false);
            break;
          }

          case 11: {
            result = readStrings(0,0,true);
            break;
          }

          default: throw new MessageFormatException("bad array type - should be primitive");
        }
        return result;
    }

    private Element readElement(Element element) {
        try {
        // Returns current rather than the argument; every caller here passes current.
        if (elementPending) {elementPending = false; return current;}
        // An array header without an element-type byte closes its own group on the next read.
        if (endPending) {
            element.setType((byte) -2);
            endPending = false;
            popGroup();
            return element;
        }
        elementSize = readInt();
        if (elementSize == 0) {
            // end-of-group marker, e.g. field size 0
            byte type = current.type;
            element.setType((byte) -2);
            String groupName = nameStack.size()==0 ? null : (String)nameStack.elementAt(nameStack.size()-1);
            // An end mark with no open group is a format error.
            if (groupName==null)throw new MessageFormatException("[ConvBEBReader.readElement] bad group end");
            element.name = groupName;
            popGroup();
            if (type==14)throw new MessageFormatException("[ConvBEBReader.readElement] empty structs not allowed");
            return element;
        }
        element.setType(readByte());
        // Name bytes are counted from here; for example, a length of 9 with the name ab (three
        // bytes with terminator) leaves 9-1-3 = 5 value bytes.
        int nameStart = offset;
        element.name = readString();
        // minus the type byte and the name's bytes, null-terminator included
        valueLength = elementSize-1-(offset-nameStart);
        boolean group = (element.type==16 ||
            element.type==15 ||
            element.type==14);
        // Struct, named-struct and array headers push their name, so the matching end mark can
        // report it.
        if (group)nameStack.addElement(element.name);
        switch (element.type) {
          case 0:
          case 1: {
            // Types 0 and 1 sign-extend the byte, while type 2 masks it to 0..255, so 0xFF gives
            // 255.
            element.numericValue = (long)readByte();
            break;
          }
          case 2: {
            element.numericValue = (long)0xff & (long)readByte();
            break;
          }
          case 3:
          case 5: {
            // readShort is signed, need to fix by hand here
            element.numericValue = (long)(char)readShort();
            break;
          }
          case 4: {
            element.numericValue = (long)(readShort());
            break;
          }
          case 6:
          case 7:
          case 8: {
            // Types 6, 7 and 8 all keep the signed 32-bit value; for type 8 these are the raw
            // float bits.
            element.numericValue = (long)readInt();
            break;
          }
          case 9: {
            element.numericValue = readLong();
            break;
          }
          case 10:
          case 12:
          case 13: {
            String value;
            // At least one byte is needed for the terminator; it is left out of the string but
            // still skipped in offset.
            checkValueLength(1);
            element.stringValue = value = new String(data,offset,valueLength-1,utf8?"UTF-8":"US-ASCII");
            offset += valueLength;
            break;
          }
          case 11: {
            String value;
            checkValueLength(2);
            // The two-byte terminator is dropped from the decoded text.
            element.stringValue = value = new String(data,offset,valueLength-2,"UTF-16");
            offset += valueLength;
            break;
          }
          case 16: {
            byte b = -1;
            // An array header may carry one byte naming its element type; it becomes pendingType
            // and is taken off valueLength. Without it, pendingType is -1 and endPending is set.
            if (valueLength > 0) {
              b = readByte();
              --valueLength;
            }
            else {
                endPending = true;
            }
            element.pendingType = b;
            break;
          }
          // Struct headers read no value; their members follow as separate elements.
          default: break;
        }
        return element;
        } catch (Throwable t) {throw rethrow(t);}
    }

    private void checkValueLength(int minimum) throws IOException {
        // Fails when the value is shorter than minimum or longer than the bytes from offset to end
        // inclusive.
        if (valueLength < minimum || valueLength > end - offset + 1) {
            throw new IOException("[ConvBEBReader.checkDataSize] unexpected end of file");
        }
    }

    private short readShort() throws IOException {
        // Big-endian: the high byte is shifted up and the low byte masked against sign extension,
        // so 0x12 0x34 gives 0x1234.
        return (short)((short)(((short)readByte())<<8) | ((short)readByte() & 0xff));
    }

    private int readInt() throws IOException {
        // The low half is masked so its sign bit does not spill into the high half.
        return ((((int)readShort())<<16) | (((int)readShort()) & 0xffff));
    }

    private long readLong() throws IOException {
        return ((((long)readInt())<<32l) | (((long)readInt()) & 0xffffffffl));
    }

    private byte readByte() throws IOException {
        // Every primitive read passes this bounds check.
        if (offset > end) {
            throw new IOException("[ConvBEBReader.read] unexpected end of file");
        }
        return data[offset++];
    }

    /**
     * Recursively reads strings until readLength, the bytes used so far, equals valueLength. The
     * deepest call allocates an array sized by the count, and each level stores its string on the
     * way back. Overshooting valueLength throws.
     */
    private String[] readStrings(int index, int readLength, boolean utf16)
        throws MessageFormatException, IOException
    {
        if (readLength==valueLength)return new String[index];
        if (readLength > valueLength) throw new MessageFormatException(
            "[ConvBEBReader.readStrings]");
        String value;
        if (utf16) {
            int voffset = offset;
            // Scans two-byte units: a nonzero first byte skips the second, and a zero first byte
            // ends the string only if the second byte is zero too.
            while (true) {
                // check double zeros
                if (readByte()!=0) {
                    ++offset;
                    continue;
                }
                if (readByte()==0)break;
            }
            // The length excludes the two terminator bytes.
            value = new String(data, voffset, offset-voffset-2, "UTF-16");
            // readLength to include the double-zero
            readLength += 2 * value.length() + 2;
        } else {
            int voffset = offset;
            value = readString();
            // readLength includes the zero terminator
            readLength +=  offset - voffset;
        }
        String[] strings = readStrings(index+1, readLength,utf16);
        strings[index] = value;
        return strings;
    }

    private String readString() throws IOException {
        // Reads up to and including a zero byte; a name with no terminator runs into end and
        // throws.
        int p = offset;
        while (readByte() != 0);
        return new String(data,p,offset-p-1,utf8?"UTF-8":"US-ASCII");
    }

    private void popGroup() {
        // With no group open, Vector throws ArrayIndexOutOfBoundsException.
        nameStack.removeElementAt(nameStack.size()-1);
    }

    /**
     * The cast to the type variable is erased, so any Throwable, including checked ones, is thrown
     * undeclared; the return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
