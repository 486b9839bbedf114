/*
 * Reads binary values from a stream of ASCII hex text, two digits per byte with the high digit
 * first; multi-byte numbers are little-endian.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class ResponseStream
{
  private final InputStream input;

  public ResponseStream(InputStream inputstream)
  {
    input = inputstream;
  }

  public final void skipBytes(int i)
    throws IOException
  {
    // Consumes two characters for each skipped byte.
    for (int j = 0; j < i; j++) {
      readByte();
    }
  }

  public final byte readByte()
    throws IOException
  {
    byte byte0 = readHexDigit();
    byte byte1;
    byte1 = readHexDigit();
    // For example, "3F" gives 3<<4 | 15 = 0x3F.
    return (byte)(byte0 << 4 & 0xf0 | byte1);
  }

  public final int readShortLE()
    throws IOException
  {
    byte abyte0[] = new byte[2];
    for (int i = 0; i < abyte0.length; i++) {
      abyte0[i] = readByte();
    }
    // Unsigned 16 bits: "3412" reads as 0x1234 = 4660, and the mask drops the sign extension of
    // the high byte.
    return abyte0[0] & 0xff | abyte0[1] << 8 & 0xff00;
  }

  public final long readIntLE()
    throws IOException
  {
    byte abyte0[] = new byte[4];
    for (int j = 0; j < abyte0.length; j++) {
      abyte0[j] = readByte();
    }
    return (abyte0[0] & 0xff) + ((abyte0[1] & 0xff) << 8) + ((abyte0[2] & 0xff) << 16) + ((abyte0[3] & 0xff) << 24);
  }

  public final int readInt()
    throws IOException
  {
    return (int)readIntLE();
  }

  private byte readHexDigit()
    throws IOException
  {
    int i;
    i = input.read();
    // Running out in the middle of a value is an error, not a short read.
    if (i < 0) {
      throw new IOException("Unexcepted eof");
    }

    if (48 <= i && i <= 57) {
      return (byte)(i - 48 & 0xf);
    }

    if (65 <= i && i <= 70) {
      return (byte)(i - 65 + 10 & 0xf);
    }

    if (97 <= i && i <= 102) {
      return (byte)(i - 97 + 10 & 0xf);
    } else {
      throw new IOException("Malformed input");
    }
  }

  public final String readUtf16String(int i)
    throws IOException
  {
    // The length counts the two-byte terminator, so 0 means no string and a length of 6 reads 4
    // bytes, which are two UTF-16 characters.
    if (i == 0) {
      return null;
    }

    byte abyte0[] = new byte[i - 2];
    for (int j = 0; j < abyte0.length; j++) {
      abyte0[j] = readByte();
    }
    // The last two bytes are the terminator
    readByte();
    readByte();
    return new String(abyte0, "UTF-16LE");
  }
}
