/*
 * Reads and writes UTF-8 text files through the JSR-75 file connection API, one CRLF-terminated
 * line per record. writeFile and writeRecord replace a file's whole content, and readLines splits
 * it back with readLine. Every failure is only logged, so callers see an empty or partial result
 * rather than an exception. recordUsage, toggleUsage and currentUsage keep a marker file named
 * prefix plus "uses", holding prefix plus "first" or prefix plus "second".
 */
package com.jalreren.s40.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtils {

  static {
    new StringBuffer().append(
        System.getProperty("fileconn.dir.photos"))
        .append("ContactLogs");
  }

  /**
   * Sends messages at INFO type, which Logger keeps only in debug mode.
   */
  private static void logInfo(String message) {
    Logger.log("INFO", new StringBuffer().append("FileUtils: ").append(
          message).toString());
  }

  /**
   * Each element must be a CodeEntry; its toString text becomes one CRLF-terminated line,
   * replacing any existing content.
   */
  public static void writeLines(String path, Vector entries) {
    writeFile(path, entries, false);
  }

  // With singleString set only the first element, a String, is written.
  private static void writeFile(String path, Vector lines,
      boolean singleString) {
    FileConnection fc = null;
    OutputStream os = null;
    try {
      fc = (FileConnection) Connector.open(path,
          Connector.READ_WRITE);
      // An existing file is truncated to zero first, so a shorter write never leaves old bytes at
      // its end.
      if (!fc.exists()) {
        fc.create();
      } else {
        fc.truncate(0L);
      }
      os = fc.openOutputStream();
      int i = 0;
      // In single-string mode the loop writes element 0 and breaks; with an empty vector nothing
      // is written and the file ends up empty.
      while (i < lines.size()) {
        if (!singleString) {
          os.write(((CodeEntry) lines.elementAt(i)).toString()
              .getBytes("UTF-8"));
          os.write("\r\n".getBytes("UTF-8"));
          i++;
        } else {
          os.write(((String) lines.elementAt(0)).toString()
              .getBytes("UTF-8"));
          break;
        }
      }
      os.flush();
    } catch (Exception e) {
      // Open, write and cast failures are only logged, so the caller cannot tell whether the file
      // was written.
      logInfo(new StringBuffer().append(
            "exception while writing to file: ").append(e.toString())
          .toString());
    } finally {
      try {
        if (os != null) {
          os.close();
        }
        if (fc != null) {
          fc.close();
        }
      } catch (IOException closeError) {
        logInfo(new StringBuffer().append(
              "exception while closing writable file 1: ")
            .append(closeError.toString()).toString());
      }
    }
  }

  /**
   * Same create-or-truncate write as writeFile, so the file ends holding exactly this one line.
   */
  public static void writeRecord(String path,
      CodeEntry entry) {
    FileConnection fc = null;
    OutputStream os = null;
    try {
      fc = (FileConnection) Connector.open(path,
          Connector.READ_WRITE);
      if (!fc.exists()) {
        fc.create();
      } else {
        fc.truncate(0L);
      }
      os = fc.openOutputStream();
      os.write(entry.toString().getBytes("UTF-8"));
      os.write("\r\n".getBytes("UTF-8"));
      os.flush();
    } catch (Exception e) {
      logInfo(new StringBuffer().append(
            "exception while writing to file: ").append(
            e.toString()).toString());
    } finally {
      try {
        if (os != null) {
          os.close();
        }
        if (fc != null) {
          fc.close();
        }
      } catch (IOException closeError) {
        logInfo(new StringBuffer().append(
              "exception while closing writable file 2: ").append(
              closeError.toString()).toString());
      }
    }
  }

  // Reads bytes up to the next CRLF into line; returns false at end of stream.
  private static boolean readLine(InputStream in,
      ByteArrayOutputStream line) throws IOException {
    // With a two-byte separator the inner loop never runs, so after a CR exactly one more byte is
    // read and compared with LF.
    String separator = "\r\n";
    line.reset();
    ByteArrayOutputStream pending =
        new ByteArrayOutputStream();
    int ch;
    while ((ch = in.read()) != -1) {
      if (ch == separator.charAt(0)) {
        pending.reset();
        pending.write(ch);
        int matched = 1;
        int next = in.read();
        while ((matched < separator.length() - 1) && (next != -1)) {
          pending.write(next);
          if (next != separator.charAt(matched)) {
            break;
          }
          matched++;
          next = in.read();
        }
        // When that byte is not LF, the CR and the byte both stay in the line: "a\rb\r\n" yields
        // the line "a\rb".
        if ((next == -1) || (next != separator.charAt(separator.length() - 1))) {
          pending.write(next);
          line
            .write(pending.toByteArray());
        } else {
          return true;
        }
      } else {
        line.write(ch);
      }
    }
    return false;
  }

  /**
   * Returns CodeEntry objects or, with asStrings, plain Strings; a missing or unreadable file
   * gives an empty or partly filled vector, never null.
   */
  public static Vector readLines(String path, boolean asStrings) {
    FileConnection fc = null;
    Vector lines = new Vector();
    InputStream in = null;
    try {
      fc = (FileConnection) Connector.open(path,
          Connector.READ);
      if (!fc.exists()) {
        throw new IOException("file doesn't exist");
      }
      in = fc.openInputStream();
      ByteArrayOutputStream buffer =
          new ByteArrayOutputStream();
      while (readLine(in, buffer)) {
        if (!asStrings) {
          lines.addElement(new CodeEntry(new String(
                buffer.toByteArray(), "UTF-8")));
        } else {
          lines.addElement(new String(
                buffer.toByteArray(), "UTF-8"));
        }
      }
      // Picks up an unterminated last line: for "ab\r\ncd" the loop adds "ab" and this adds "cd",
      // while a file ending in CRLF adds nothing here.
      if (buffer.size() > 0) {
        if (!asStrings) {
          lines.addElement(new CodeEntry(new String(
                buffer.toByteArray(), "UTF-8")));
        } else {
          lines.addElement(new String(
                buffer.toByteArray(), "UTF-8"));
        }
      }
    } catch (Exception e) {
      logInfo(new StringBuffer().append(
            "exception while read from file: ").append(e.toString())
          .toString());
    } finally {
      try {
        if (in != null) {
          in.close();
        }
        if (fc != null) {
          fc.close();
        }
      } catch (IOException closeError) {}
    }
    return lines;
  }

  /**
   * The path comes from name itself: "/d/appfirst" is stored in "/d/appuses", the file
   * currentUsage and toggleUsage read for prefix "/d/app".
   */
  public static void recordUsage(String name) {
    Vector v = new Vector();
    v.addElement(name);
    String value = null;
    // A name ending in neither suffix leaves value null as the path.
    if (name.endsWith("first")) {
      value = new StringBuffer().append(name.substring(0, name.indexOf("first"))).append("uses").toString();
    }
    if (name.endsWith("second")) {
      value = new StringBuffer().append(name.substring(0, name.indexOf("second"))).append("uses").toString();
    }
    writeFile(value, v, true);
  }

  /**
   * Returns the opposite of the stored name without saving it: "pfirst" yields "psecond", and the
   * file keeps "pfirst" until recordUsage stores the new choice.
   */
  public static String toggleUsage(String prefix) {
    String usesPath = null;

    usesPath = new StringBuffer().append(prefix).append("uses").toString();
    Vector v = readLines(usesPath, true);
    // Only the first line counts; a stored value ending in neither suffix is returned unchanged.
    if (v.size() > 0) {
      String current = (String) v.elementAt(0);
      if (current.endsWith("second")) {
        current = new StringBuffer().append(current.substring(0, current.indexOf("second"))).append("first").toString();
      } else {
        if (current.endsWith("first")) {
          current = new StringBuffer().append(current.substring(0, current.indexOf("first"))).append("second").toString();
        }
      }
      return current;
    } else {
      // With no file or an empty one the implied current value is first, as in currentUsage, so
      // second is both written and returned.
      Vector v2 = new Vector();
      v2.addElement(new StringBuffer().append(prefix).append("second").toString());

      writeFile(usesPath, v2, true);
      return new StringBuffer().append(prefix).append("second").toString();
    }
  }

  /**
   * Returns the stored name or, on first use, creates the marker file holding prefix plus "first"
   * and returns that.
   */
  public static String currentUsage(String prefix) {
    String usesPath = null;

    usesPath = new StringBuffer().append(prefix).append("uses").toString();
    Vector v = readLines(usesPath, true);
    if (v.size() > 0) {
      String current = (String) v.elementAt(0);
      return current;
    } else {
      Vector v2 = new Vector();
      v2.addElement(new StringBuffer().append(prefix).append("first").toString());
      writeFile(usesPath, v2, true);
      return new StringBuffer().append(prefix).append("first").toString();
    }
  }
}
