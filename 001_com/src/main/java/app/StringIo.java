package app;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Class which contains I/O functions corresponding to Strings.
 */
public final class StringIo {
  /**
   * Writes the null-able string into the given stream.
   * 
   * @param str string to write into the given stream.
   * @param out stream where the String would be written to.
   * @throws IOException if an I/O error occurs.
   */
  public static final int writeNullableString(String str, DataOutput out) throws IOException {
    // Writes a presence flag, then the string with writeUTF. Returns 1 for null, otherwise 3 (the
    // flag plus writeUTF's two-byte length) plus the UTF-8 length, so "ab" gives 5.
    if (str == null) {
      out.writeBoolean(false);
      return 1;
    }

    out.writeBoolean(true);
    byte[] bytes = str.getBytes("utf-8");
    out.writeUTF(str);

    return 3 + bytes.length;
  }

  static {
    System.getProperty("file.separator").charAt(0);
  }
}
