package app;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

/**
 * Temporary file, created under the target name with a ".tmp" suffix.
 */
final public class StagedFile {
	
	String                fileName;
	FileConnection        connection;
	OutputStream          outputStream;
	DataOutputStream      dataOutput;
	
	public StagedFile(String fileName) throws IOException {
		this.fileName = fileName;
		// The ".tmp" suffix keeps the staged data apart from the target name; only fileName keeps
		// the name without the suffix.
		connection    = FileUtil.openFileConnection(fileName + ".tmp");
		// If the file exists, remove it
		if (connection.exists())
		    connection.delete();
		// A leftover file from an earlier run is deleted first, so create() always starts from an
		// empty file.
		connection.create();
	}
	
	/**
	 * Accepts null and members that were never opened; each stream and the connection is closed on
	 * its own, so one failure does not stop the rest.
	 */
	public static void close(StagedFile stf){
		if(stf != null){
			FileUtil.closeQuietly(stf.outputStream);
			FileUtil.closeQuietly(stf.dataOutput);
			FileUtil.closeQuietly(stf.connection);
		}
	}
	
	/**
	 * Leaves every field null; close() still accepts such an instance.
	 */
	public StagedFile() {}
	
    /**
     * Parses a common message and returns its type and value.
     * @return two elements: the message type and its value
     * @throws IllegalArgumentException if the data is not a valid common message
     */
    public static String[] parseCommonMessage(final byte[] errbuf, final int len) {
        // Stays null unless an Error or ProtocolVersion message is recognised, and null always
        // ends in IllegalArgumentException.
        String[] ret = null;
    	try {
    		Element tile = null, tile2 = null;
            BinaryReader br = new BinaryReader(errbuf, 0, len);
            // The reader throws these two undeclared; these dead throws let them be caught below.
            if (false) throw (MessageFormatException) null;
            if (false) throw (IOException) null;
            
            // 14 opens a named structure and -2 closes it; open and close calls must stay paired
            // in the same order.
            br.expectNamedType("event", 14);
            {
                tile = br.expectNamed("name"); String eventName = tile.getEncodedString();
                if (eventName.equalsIgnoreCase("Common")) {
                    br.expectNamedType("message", 14);
                    tile = br.expectNamed("name"); String msgName = tile.getEncodedString();
                    if (msgName.equalsIgnoreCase("Error")) {
                        tile2 = br.expectNamed("status"); 
                        String errCode = tile2.getStringValue();
                        ret = new String[]{"Error", errCode}; // [0] ~ msg type; [1] ~ err code
                    } else if (msgName.equalsIgnoreCase("ProtocolVersion")) {
                    	// A ProtocolVersion value is read only when the next element has type 10
                    	// and is named "version" or "versions"; anything else leaves ret null.
                    	tile = br.next();
                    	if (tile != null && tile.type == 10 && 
                    	(tile.name.equals("version") || tile.name.equals("versions"))) {
                    		String curProtVersion = tile.getStringValue();
                    		ret = new String[]{"ProtocolVersion", curProtVersion}; // [0] ~ msg type; [1] ~ value
                    	}
                    }
                }
                // The closing tags are checked even after a match, so a result is returned only if
                // the whole envelope is well formed.
                br.expectNamedType("message", -2);
            }
            br.expectNamedType("event", -2);
            
		} catch (MessageFormatException mEx) { // failed to parse correctly, we'll throw IAE in this case
			ret = null;
		} catch (IOException e) {
			ret = null;
		}
		if (ret == null) throw new IllegalArgumentException("Invalid common message");
		return ret;
	}
    
}
