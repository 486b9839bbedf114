/*
 * Writes and reads line-oriented UTF-8 files through FileConnection. One set of helpers handles
 * DataString records; the other handles CodeEntry or plain String lines and a "uses" marker file
 * that holds either prefix+"first" or prefix+"second". Every writer creates the file or truncates
 * it, so each call replaces the whole content. Every reader splits lines on CR LF through
 * readLine. Errors are logged and swallowed: a failed write can leave a partial file, and a failed
 * read returns whatever lines were collected before the failure, possibly none.
 */
package com.jalreren.s40.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Provides several methods to manipulate with data in
 * the file system.<br>
 */
public class FileUtils {
	private static void out(String s) {
		Logger.print(new StringBuffer().append("FileUtils: ").append(s).toString());
	}

    /**
     * Writes list of <code>DataString</code> to specified file.
     * @param aFilePath   - file to write data to.
     * @param aDataList   - data to write to specified file.
     */
	public static void writeToFile(String aFilePath,Vector aDataList) {
        FileConnection fconn = null;
        OutputStream os = null;
        try {
            // READ_WRITE access is needed because the code checks existence, may create or
            // truncate the file, and opens an output stream.
            fconn = (FileConnection) Connector.open(aFilePath, Connector.READ_WRITE);
            if(!fconn.exists()){
            	fconn.create();
            }else{
            	// Truncating first keeps a shorter new content from leaving the tail of older data
            	// behind.
            	fconn.truncate(0);
            }
            os = fconn.openOutputStream();
            // Every element must be a DataString. Any other type throws ClassCastException, which
            // is logged, and the lines written before it remain in the file.
            for(int i=0; i<aDataList.size(); i++){
            	DataString data = (DataString) aDataList.elementAt(i);
            	os.write(data.toString().getBytes("UTF-8"));
                // Each record ends with CR LF, the separator that readLine looks for, so
                // readFromFile gets the records back one per line.
                os.write(END_LINE.getBytes("UTF-8"));
            }
            os.flush();
        } catch (Exception e) {
        	out("exception while writing to file: " + e.toString());
        } finally {
            try {
                if (os != null) os.close();
                if (fconn != null) fconn.close();
            } catch(IOException e) {
            	out("exception while closing writable file: " + e.toString());
            }
        }
    }
	/**
	 * Writes a single <code>DataString</code> to specified file.
	 * @param aFilePath   - file to write data to.
	 * @param aLine   	  - line to write to specified file.
	 */
	public static void writeToFile(String aFilePath, DataString aLine) {
        // Same steps as the list version, but the file ends up holding exactly one record.
        FileConnection fconn = null;
        OutputStream os = null;
        try {
            fconn = (FileConnection) Connector.open(aFilePath, Connector.READ_WRITE);
            if(!fconn.exists()){
            	fconn.create();
            }else{
            	fconn.truncate(0);
            }
            os = fconn.openOutputStream();
            os.write(aLine.toString().getBytes("UTF-8"));
            os.write(END_LINE.getBytes("UTF-8"));

            os.flush();
        } catch (Exception e) {
        	out("exception while writing to file: " + e.toString());
        } finally {
            try {
                if (os != null) os.close();
                if (fconn != null) fconn.close();
            } catch(IOException e) {
            	out("exception while closing writable file: " + e.toString());
            }
        }
    }
	/**
     * Reads single line from input stream.<br>String separator is \r\n.
     * 
     * @param aIs - input stream to read from.
     * @param aReadBuff - buffer to store read line.
     * @return boolean true if a line separator was read.
     *                 false if no more bytes avail.
     * @throws IOException
     *             if an error occurs while reading.
     */
    public static boolean readLine(InputStream aIs, ByteArrayOutputStream aReadBuff)
            throws IOException {
        // The buffer is cleared here, so the caller can reuse one buffer and it holds only the
        // current line after each call.
        aReadBuff.reset();
        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        while (true) {
            // At end of stream the method returns false and leaves any bytes of an unterminated
            // final line in aReadBuff, so callers check its size afterwards.
            int next = aIs.read();
            // simplified end of stream handling for simplicity
            if(next == -1) return false;
            // A CR starts a possible separator. For "ab\r\ncd", 'a' and 'b' go into the buffer,
            // the CR goes into tmp, and the next byte, LF, matches, so the call returns true with
            // "ab" and neither separator byte is kept.
            if (next == END_LINE.charAt(0)) {
                // possible end of line handling
                int i = 1;
                tmp.reset();
                tmp.write(next);
                // now read rest of last line
                next = aIs.read();
                // This loop only matters for separators longer than two characters. With "\r\n", i
                // starts at 1 and 1 < 1 is false, so the byte after the CR goes straight to the
                // final check.
                while ((i < END_LINE.length() - 1) && (next != -1)) {
                    tmp.write(next);
                    if (next == END_LINE.charAt(i)) {
                        // current char matches, so continue
                        i++;
                        next = aIs.read();
                        continue;
                    } else {
                        // current char  does not match,
                        // end of line not reached
                        break;
                    }
                }
                if ((next != -1)
                        && (next == END_LINE.charAt(END_LINE.length() - 1))) {
                    // end of line reached
                    return true;
                }
                // end of line not reached
                tmp.write(next);
                // When the byte after the CR is not LF, as in "a\rb", the CR and that byte are
                // copied into the line, so a lone CR stays part of the text.
                aReadBuff.write(tmp.toByteArray());
            } else {
                // not end of line char
                aReadBuff.write(next);
            }
        }
    }

	/**
	 * Reads list of <code>DataString</code> from specified file.
	 * @param aFilePath - file to read data from.
	 * @return list of <code>DataString</code>
	 */
    public static Vector readFromFile(String aFilePath) {
        FileConnection fconn = null;
        Vector lines = new Vector();
        InputStream is = null;
        try {
            fconn = (FileConnection) Connector.open(aFilePath, Connector.READ);
            // A missing file is thrown into the catch below, so the caller gets an empty vector,
            // just as for an empty file.
            if (!fconn.exists()) throw new IOException("file doesn't exist");
            is = fconn.openInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            // Each line is parsed as a DataString. A line the parser rejects throws; reading stops
            // there, and only the earlier records are returned.
            while(readLine(is, line)){
            	lines.addElement(new DataString(new String(line.toByteArray(), "UTF-8")));
            }
            // Keeps a final line that has no trailing CR LF. Files written by writeToFile always
            // end with CR LF, so in that case the buffer is empty here.
            if(line.size()>0){
            	lines.addElement(new DataString(new String(line.toByteArray(), "UTF-8")));
            }
        } catch (Exception e) {
        	out("exception while read from file: " + e.toString());
        } finally {
            try {
                if (is != null) is.close();
                if (fconn != null) fconn.close();
            } catch(IOException e) {/* ignore, we only read */}
        }
        return lines;
    }
    private static final String END_LINE = "\r\n";

    // ---- The 001 part's file helpers: CodeEntry lines, plain text lines and the usage files ----

  private static void logInfo(String message) {
    Logger.log("INFO", new StringBuffer().append("FileUtils: ").append(
          message).toString());
  }

  /**
   * Each element must be a CodeEntry; its toString form is written followed by CR LF.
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
      if (!fc.exists()) {
        fc.create();
      } else {
        fc.truncate(0L);
      }
      os = fc.openOutputStream();
      int i = 0;
      // In the singleString case the body runs at most once and breaks, and no CR LF is added, so
      // the file holds exactly that string. An empty vector writes nothing, but the file is still
      // created or truncated.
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
   * Wraps one entry in a vector, so the file is replaced with that single line rather than
   * appended to.
   */
  public static void writeRecord(String path,
      CodeEntry entry) {
    Vector v = new Vector();
    v.addElement(entry);
    writeFile(path, v, false);
  }

  /**
   * asStrings chooses between returning raw String lines and building a CodeEntry from each line.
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
      // As in readFromFile, an unterminated last line is still added.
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
   * Builds the marker path by cutting the name at "first" or "second" and appending "uses", then
   * stores the whole name as the file's only content. For example, "pfirst" is written to "puses".
   */
  public static void recordUsage(String name) {
    Vector v = new Vector();
    v.addElement(name);
    String value = null;
    if (name.endsWith("first")) {
      value = new StringBuffer().append(name.substring(0, name.indexOf("first"))).append("uses").toString();
    }
    if (name.endsWith("second")) {
      value = new StringBuffer().append(name.substring(0, name.indexOf("second"))).append("uses").toString();
    }
    writeFile(value, v, true);
  }

  /**
   * Returns the alternate of the stored marker without writing it back; the marker file changes
   * only when it is missing or empty. For example, a stored "psecond" returns "pfirst".
   */
  public static String toggleUsage(String prefix) {
    String usesPath = null;

    usesPath = new StringBuffer().append(prefix).append("uses").toString();
    // readLines reports a missing file as an empty vector, which sends control to the
    // initialization branch.
    Vector v = readLines(usesPath, true);
    if (v.size() > 0) {
      String current = (String) v.elementAt(0);
      if (current.endsWith("second")) {
        current = new StringBuffer().append(current.substring(0, current.indexOf("second"))).append("first").toString();
      } else {
        // A stored value that ends with neither suffix is returned unchanged.
        if (current.endsWith("first")) {
          current = new StringBuffer().append(current.substring(0, current.indexOf("first"))).append("second").toString();
        }
      }
      return current;
    } else {
      // With no stored marker, "second" is both stored and returned, the opposite of the "first"
      // default that currentUsage stores.
      Vector v2 = new Vector();
      v2.addElement(new StringBuffer().append(prefix).append("second").toString());

      writeFile(usesPath, v2, true);
      return new StringBuffer().append(prefix).append("second").toString();
    }
  }

  /**
   * Returns the stored marker. If there is none, it stores prefix+"first" and returns that, so
   * later calls read the same value.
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
