/*
 * Writes tag-length-value fields as lowercase hex text into the caller's StringBuffer, two digits
 * per byte, with lengths and integers little-endian.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;

public final class TlvWriter
{
  private final StringBuffer out;

  public TlvWriter(StringBuffer stringbuffer)
  {
    out = stringbuffer;
  }

  public final void writeBooleanField(byte byte0, boolean flag)
  {
    writeByte(byte0);
    // Length 1, with ff for true and 00 for false as the value.
    writeShort((short)1);
    if (flag)
      writeHex(255);
    else
      writeHex(0);
  }

  public final void writeIntField(byte byte0, int i)
  {
    writeByte(byte0);
    writeShort((short)4);
    writeInt(i);
  }

  public final void writeShort(short word0)
  {
    // Low byte first, so a length of 4 is written "0400".
    writeHex(word0 & 0xff);
    writeHex(word0 >>> 8 & 0xff);
  }

  private void writeInt(int i)
  {
    // 0x12345678 is written "78563412".
    writeHex(i & 0xff);
    writeHex((i & 0xffff) >>> 8 & 0xff);
    writeHex((i & 0xffffff) >>> 16 & 0xff);
    writeHex((i & 0xffffff00) >>> 24 & 0xff);
  }

  // Maps degrees onto the 32-bit range; values past 2^31 wrap to negative
  private static int toFixedDegrees(float f)
  {
    float f1 = f * 4.2949673E+09F / 360F;
    long l;
    if (f1 <= 2.1474836E+09F)
      l = 0L;
    else
      l = 4294967296L;
    return (int)(f1 - (float)l);
  }

  public final void writeCoordinateField(byte byte0, GeoCoordinate geocoordinate)
  {
    writeByte(byte0);
    writeShort((short)8);
    // Latitude 0 shifted to 90 gives 2^30, written "00000040"; longitude 90 shifted to 270 gives
    // 3,221,225,472, which wraps to -1,073,741,824 and is written "000000c0".
    writeInt(toFixedDegrees((float)geocoordinate.getLatitude() + 90F));
    writeInt(toFixedDegrees((float)geocoordinate.getLongitude() + 180F));
  }

  public final void writeHex(int i)
  {
    // Pads a single digit to two; every caller here passes 0 to 255, so each byte becomes two
    // characters.
    if (i < 16)
      out.append('0');
    out.append(Integer.toHexString(i));
  }

  public final void writeByte(byte byte0)
  {
    writeHex(byte0 & 0xff);
  }
}
