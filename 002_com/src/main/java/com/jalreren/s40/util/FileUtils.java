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
            fconn = (FileConnection) Connector.open(aFilePath, Connector.READ_WRITE);
            // An existing file is truncated so the new content replaces it rather than mixing with
            // old bytes.
            if(!fconn.exists()){
            	fconn.create();
            }else{
            	fconn.truncate(0);
            }
            os = fconn.openOutputStream();
            // Every element must be a DataString, or a ClassCastException is caught and logged,
            // leaving a partly written file.
            for(int i=0; i<aDataList.size(); i++){
            	DataString data = (DataString) aDataList.elementAt(i);
            	os.write(data.toString().getBytes("UTF-8"));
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
        aReadBuff.reset();
        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
        while (true) {
            // At end of stream, false is returned even if bytes were buffered. The caller must
            // check the buffer for a last line with no terminator.
            int next = aIs.read();
            // simplified end of stream handling for simplicity
            if(next == -1) return false;
            if (next == END_LINE.charAt(0)) {
                // possible end of line handling
                int i = 1;
                tmp.reset();
                tmp.write(next);
                // now read rest of last line
                next = aIs.read();
                // With a two-char END_LINE this loop never runs. After '\r' only the next byte is
                // compared with '\n'.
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
            // A missing file is treated like any read error. It is logged and an empty list is
            // returned.
            if (!fconn.exists()) throw new IOException("file doesn't exist");
            is = fconn.openInputStream();
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            while(readLine(is, line)){
            	lines.addElement(new DataString(new String(line.toByteArray(), "UTF-8")));
            }
            // Keeps a final line that has no trailing "\r\n".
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

}
