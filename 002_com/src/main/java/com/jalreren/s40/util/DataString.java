package com.jalreren.s40.util;

/**
 * String where data can be appended.
 * <br>String contains of FIELD1;FIELD2;FIELD3. <p>
 * All fields are Strings. But if you use method of this class there used fields with specific type:
 * <br>-- FIELD1 is field that contains type of data.
 * <br>-- FIELD2 is field that contains version of data.
 * <br>-- FIELD3 is field that contains data.
 */
public class DataString {
	private static final char SEP = ';';
	private int type = 0;
	private int version = 0;
	private String data = null;
	/**
	 * Creates DataString with specified type and version.
	 * @param aType	  - type of data.
	 * @param aVersion  - version of data.
	 */	
	public DataString(int aType, int aVersion){
		this(aType, aVersion, null);	
	}
	/**
	 * Creates DataString with specified type, version and data.
	 * @param aType	  - type of data.
	 * @param aVersion  - version of data.
	 * @param aData	  - data containing in string.
	 */	
	public DataString(int aType, int aVersion, String aData){
		type = aType;
		version = aVersion;
		data = aData;
	}
	/**
	 * Creates DataString by parsing incomming string. 
	 * @param aResponse  - data containing in string.
	 */	
	public DataString(String aResponse){
		StringBuffer buff = new StringBuffer();
		int iTag = 0;
		// Reads the "type;version;data" format. Everything after the second ';' is data, even if
		// it holds more ';'. With fewer than two separators, the missing fields keep 0 or null.
		// Non-numeric type or version throws NumberFormatException.
		for(int i=0; i<aResponse.length(); i++){
			char ch = aResponse.charAt(i);
			switch(ch){
			case SEP:
				switch(iTag){
				case 0:
					type = Integer.parseInt(buff.toString());
					buff.delete(0, buff.length());
					iTag++;
					break;
				case 1:
					version = Integer.parseInt(buff.toString());
					buff.delete(0, buff.length());
					data = aResponse.substring(i +1, aResponse.length());
					// The data string is interned, so equal data strings share one instance.
					data = data.intern();
					return;
				default:
					break;
				}
				break;
			default:
				buff.append(ch);
				break;
			}
		}
	}
	/**
	 * Sets int version field of the DataString.<br>
	 * 
	 * @param aVersion  - integer version.
	 */
	public void setVersion(int aVersion){
		version = aVersion;
	}
	/**
	 * Gets an int version field from the DataString.<br>
	 * 
	 * @return version of DataString. 
	 */
	public int getVersion(){
		return version;
	}
	/**
	 * Gets an int type field from the DataString.<br>
	 * 
	 * @return int type field of the DataString. 
	 */
	public int getType(){
		return type;
	}
	/**
	 * Set data of DataString object.<br>
	 * 
	 * @param aData  - data.  
	 */
	public void setData(String aData){
		data = aData;
	}
	/**
	 * Gets data of DataString object.<br>
	 * 
	 * @return String data field of the DataString. 
	 */
	public String getData(){
		return data;
	}
	/**
	 * Getting DataString in the string representation containing in fields member of DataString.
	 * 
	 * @return String representation of DataString object. 
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		// A null data field is written as the text "null".
		sb.append(type).append(SEP).append(version).append(SEP).append(data);
		return sb.toString();
	}
}
