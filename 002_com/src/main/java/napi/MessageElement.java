/*
 * Holds one decoded entry of the binary message format: a type code, a name, and either a number
 * in value or text in stringValue. MessageReader fills one shared instance on every read, so the
 * next read overwrites these fields. The typed getters check the type code first and throw
 * ParseException on a mismatch. Array contents are not stored here; getArray reads them from the
 * reader on demand.
 */
package napi;

import java.io.IOException;

public final class MessageElement {
    /**
     * -1 means no type has been set yet. The reader uses -2 for a group end, 14 and 15 for groups,
     * and 16 for an array.
     */
    public byte type = -1;
    /**
     * Element type of an array entry. It is -1 when the array has no payload or the entry is not
     * an array, and setType resets it.
     */
    byte arrayType = -1;
    public String name = null;
    public long value = 0L;
    String stringValue = null;
    private MessageReader reader = null;

    public final boolean getBoolean() throws ParseException {
        this.checkType((byte)0);
        return this.value == 1L;
    }

    public final short getShort() throws ParseException {
        this.checkType((byte)4);
        return (short)this.value;
    }

    public final int getUShort() throws ParseException {
        this.checkType((byte)5);
        return (int)this.value;
    }

    public final int getInt() throws ParseException {
        this.checkType((byte)6);
        return (int)this.value;
    }

    public final long getULong() throws ParseException {
        this.checkType((byte)7);
        // Masks to the low 32 bits, so a value read as the int -1 comes back as 4294967295.
        return 0xFFFFFFFFL & this.value;
    }

    public final String getString() throws ParseException {
        this.checkType((byte)10);
        return this.stringValue;
    }

    public final String getUtf16String() throws ParseException {
        this.checkType((byte)11);
        return this.stringValue;
    }

    public final String getCharString() throws ParseException {
        this.checkType((byte)13);
        return this.stringValue;
    }

    MessageElement() {
    }

    MessageElement(final MessageReader reader) {
        this.reader = reader;
    }

    final void setType(final byte type) {
        // Clearing arrayType stops an earlier array's element type from carrying over into the
        // next entry, since the element object is reused.
        this.type = type;
        this.arrayType = -1;
    }

    public final void checkType(final byte b) throws ParseException {
        if (this.type != b) {
            throw new ParseException("[Element.checkType] '" + this.name + "'" + "[type=" + b + "]" + " expected, got " + "[type=" + this.type + "]");
        }
    }

    /**
     * n is the expected element type, or -1 to accept whatever was recorded. For an empty array
     * (arrayType -1), n decides which empty array the reader builds; otherwise n must equal the
     * recorded type. Call this right after the array element is read, because the reader takes the
     * array's bytes from its current offset.
     */
    public final Object getArray(final int n) throws IOException, ParseException {
        if (this.type != 16) {
            throw new ParseException("wrong element type - should be array");
        }
        if (n != -1) {
            if (this.arrayType == -1) {
                return this.reader.readArray((byte)n);
            }
            if (n < 0 || n > 13) {
                throw new IllegalArgumentException("[Element.getArray] bad expectedType parameter");
            }
            if (n != this.arrayType) {
                throw new ParseException("wrong array type: " + n + " expected, got " + this.arrayType);
            }
        }
        return this.reader.readArray(this.arrayType);
    }

    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || !(o instanceof MessageElement)) {
            return false;
        }
        final MessageElement obj = (MessageElement)o;
        if (this.name == null ? obj.name != null : !this.name.equals(obj.name)) {
            return false;
        }
        if (this.type != obj.type) {
            return false;
        }
        if (this.stringValue != null && !this.stringValue.equals(obj.stringValue)) {
            return false;
        }
        if (this.value == obj.value) {
            return true;
        }
        return false;
    }
}
