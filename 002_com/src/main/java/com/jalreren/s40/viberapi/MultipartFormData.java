/*
 * Builds a multipart/form-data request body in memory. Callers queue text fields with append and
 * file parts with appendFile. getBytes then writes every queued part, in the order added, between
 * boundary lines. getContentType gives the matching header value, which carries the same boundary
 * key. Parts are kept in a Vector and never removed, so repeated getBytes calls rebuild the same
 * body.
 */
package com.jalreren.s40.viberapi;

import com.jalreren.s40.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

final class MultipartFormData {
	private static final String BOUNDARY_SUFFIX = "--";
	private static final String BOUNDARY_KEY = "xxbe739d6d623941fbxx";
	private static final String NEW_STRING = "\r\n";
	private static final String BOUNDARY = BOUNDARY_SUFFIX + BOUNDARY_KEY + NEW_STRING;
	private static final String LAST_BOUNDARY = BOUNDARY_SUFFIX + BOUNDARY_KEY + BOUNDARY_SUFFIX + NEW_STRING + NEW_STRING;
	private static final String QUOTE = "\"";
	private static final String NAME_PREFIX = "Content-Disposition: form-data; name=";
    private static final String FILE_NAME_PREFIX = "; filename=";
	private static final String CONTENT_TYPE = "multipart/form-data; boundary=" + BOUNDARY_KEY;
	/**
	 * Holds PartData entries in insertion order, and getBytes writes them in that order.
	 */
	private Vector data = new Vector();
	
    private class PartData {
    	public String partName = null;
    	/**
    	 * For a file part this holds the file name, not a field value; a non-null binaryData is
    	 * what marks a part as a file.
    	 */
    	public String partValue = "";
    	public byte[] binaryData = null;
    }
    
    public MultipartFormData() {
    }
    
    /**
     * Ignores a null or empty name; a null value is stored as the empty string, so the part is
     * still written.
     */
    public void append(String aName, String aValue) {
    	if (aName != null && aName.length() > 0) {
    		PartData aPart = new PartData();
    		aPart.partName = aName;
    		if (aValue != null) {
    			aPart.partValue = aValue;
    		}
    		data.addElement(aPart);
    	}
    }
    
    /**
     * Drops the part unless the name, file name and data are all non-empty, so an empty file is
     * silently not added.
     */
    public void appendFile(String aName, String aFileName, byte[] aData) {
    	if (aName != null && aName.length() > 0
    			&& aFileName != null && aFileName.length() > 0
    			&& aData != null && aData.length > 0) {
    		PartData aPart = new PartData();
    		aPart.partName = aName;
    		aPart.partValue = aFileName;
    		aPart.binaryData = aData;
    		data.addElement(aPart);
    	}
    }
    
    public String getContentType() {
    	return CONTENT_TYPE;
    }
    
    /**
     * Returns null when no part was queued or when writing throws.
     */
    public byte[] getBytes() {
    	byte[] aBytes = null;
    	
    	if (!data.isEmpty()) {
    		ByteArrayOutputStream aBaos = new ByteArrayOutputStream();
    		try {
    			// The body opens with a CRLF, so the first boundary line follows an empty
    			// preamble.
    			aBaos.write((NEW_STRING).getBytes());
    	    	for (int i = 0; i < data.size(); i++) {
    				PartData aData = (PartData) data.elementAt(i);
    				
    				// Start a new part, write its name.
    				aBaos.write((BOUNDARY + NAME_PREFIX + QUOTE + aData.partName + QUOTE).getBytes());
    				// The filename attribute continues the same Content-Disposition line; a text
    				// part instead ends its header with the blank line before its value.
    				if (aData.binaryData != null) {
    					// Start writing file.
    	    			aBaos.write((FILE_NAME_PREFIX + QUOTE + aData.partValue + QUOTE
    	    					+ NEW_STRING + NEW_STRING).getBytes());
    					aBaos.write(aData.binaryData);
    					aBaos.write((NEW_STRING).getBytes());
    				} else {
    					// Write field's value.
    					aBaos.write((NEW_STRING + NEW_STRING + aData.partValue 
    							+ NEW_STRING).getBytes());
    				}
    	    	}
    			// The closing boundary ends with "--" and is followed by two line breaks.
    			aBaos.write(LAST_BOUNDARY.getBytes());
    			aBaos.flush();
    			aBytes = aBaos.toByteArray();
    		} catch (Exception e) {
    			Logger.print("MultipartFormData: failed to get bytes: " + e);
    		} finally {
    			try {
    				aBaos.close();
    			} catch (Exception ignore) {
    			}
    		}
       	}
    	return aBytes;
    }
    
}
