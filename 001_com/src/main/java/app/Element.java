/*
 * Holds one decoded field of a binary message: a name, a type tag, and either a numeric or a
 * string value. Each typed getter first calls checkType, so reading a field as the wrong kind
 * throws MessageFormatException instead of returning a reinterpreted value. Arrays are not stored
 * here. getArray reads them on demand from the BinaryReader given to the constructor, and
 * pendingType, when it is not -1, names the element type the array must have.
 */
package app;

import java.io.IOException;

public final class Element {
  /**
   * The value -1 matches none of the type codes the getters ask for, so an element whose type was
   * never set rejects every typed read.
   */
  public byte type = (byte) -1;
  byte pendingType = (byte) -1;
  public String name = null;

  public long numericValue = 0;
  String stringValue = null;

  private BinaryReader reader = null;

  public final boolean getBoolean() {
    checkType((byte) 0);
    // Only a stored value of exactly 1 reads as true; any other number reads as false.
    return (numericValue == 1);
  }

  public final short getShort() {
    checkType((byte) 4);
    return (short) numericValue;
  }

  public final int getInt() {
    checkType((byte) 5);
    return (int) numericValue;
  }

  public final int getIntegerValue() {
    checkType((byte) 6);
    return (int) numericValue;
  }

  public final long getUnsignedInt() {
    checkType((byte) 7);
    // Masks to the low 32 bits, so a stored -1 reads back as 4294967295.
    return 0xFFFFFFFFL & numericValue;
  }

  public final String getStringValue() {
    checkType((byte) 10);
    return stringValue;
  }

  public final String getTextValue() {
    checkType((byte) 11);
    return stringValue;
  }

  public final String getEncodedString() {
    checkType((byte) 13);
    return stringValue;
  }

  Element() {
  }

  /**
   * Only elements built with a reader can serve getArray; the no-argument constructor leaves
   * reader null.
   */
  Element(BinaryReader BinaryReader) {
    reader = BinaryReader;
  }

  final void setType(byte type) {
    this.type = type;
    // Also clears pendingType, so setting the type drops any array element type recorded earlier.
    pendingType = (byte) -1;
  }

  public final void checkType(byte type) {
    try {
      if (this.type != type) {
        throw new MessageFormatException("[Element.checkType] '" + name + "'[type=" + type
                + "] expected, got [type=" + this.type + "]");
      }
    } catch (Throwable throwable) {
      // Rethrows the exception as is, so the getters that call checkType need no throws clause for
      // it.
      throw rethrow(throwable);
    }
  }

  /**
   * With type -1, it reads using pendingType. Otherwise, when no pendingType is recorded, it reads
   * using the requested type with no range check. When both are present, the requested type must
   * lie in 0..13 and equal pendingType. For example, getArray(5) with pendingType 4 throws "wrong
   * array type: 5 expected, got 4", and getArray(20) with pendingType 5 throws
   * IllegalArgumentException.
   */
  public final Object getArray(int type) throws MessageFormatException, IOException {
    if (this.type != 16) {
      throw new MessageFormatException("wrong element type - should be array");
    } else if (type != -1) {
      if (pendingType == (byte) -1) {
        return reader.readArray((byte) type);
      } else if (type >= 0 && type <= 13) {
        if (type != pendingType) {
          throw new MessageFormatException(
                  "wrong array type: " + type + " expected, got " + pendingType);
        }
      } else {
        throw new IllegalArgumentException("[Element.getArray] bad expectedType parameter");
      }
    }

    return reader.readArray(pendingType);
  }

  /**
   * Compares the names (null-safe), the types and the numeric values. The string value is compared
   * only when this element has one, so a null string here matches any string on the other element.
   */
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    } else if (obj != null && obj instanceof Element) {
      Element element = (Element) obj;
      if (name == null ? element.name != null : !name.equals(element.name)) {
        return false;
      } else if (type != element.type) {
        return false;
      } else if (stringValue != null && !stringValue.equals(element.stringValue)) {
        return false;
      } else {
        return numericValue == element.numericValue;
      }
    } else {
      return false;
    }
  }

  /**
   * Rethrows the given throwable without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
