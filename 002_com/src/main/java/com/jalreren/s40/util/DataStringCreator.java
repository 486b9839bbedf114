package com.jalreren.s40.util;

/**
 * Creates string containing parameters and values. 
 * <br><p> Default delimeter string is: \r;;\n
 * <br>Rules for appending:
 * <br>1)Key, Value and delimeter should not be null.
 * <br>2)Key,Value should not contain a delimeter string
 */
public final class DataStringCreator {
// ------------------------------------------------------------------------
	/**
	 * Constructor.<br>
	 */
	public DataStringCreator(){
		this(null);
	}
	/**
	 * Constructor. <br>
	 * 
	 * @param aDelim    - delimeter for records, string.
	 */
	public DataStringCreator(String aDelim){
		if(aDelim != null && aDelim.length() !=0){
			delimiter = aDelim; 
		}else{
			// A null or empty delimiter falls back to the parser's default, so the output can be
			// read back by DataStringParser.
			delimiter = DataStringParser.DATA_DELIMITER;
		}
	}
	/**
	 * Appends key and value to the DataString.
	 * <br>
	 * @param aKey
	 * @param aValue
	 * 
	 */
	public void append(String aKey, String aValue){
		// Rules for appending:
		// 1) Key, Value and delimeter should not be null.
		// 2) Key,Value should not contain a delimeter string
		if(delimiter != null && delimiter.length() >0 &&
		   aKey != null && aKey.length() >0 &&
		   aValue != null && aValue.length() >0){
			// Each append copies the whole accumulated string, so the cost grows with its length.
			StringBuffer buff = new StringBuffer(data);
			buff.append(aKey).append(DataStringParser.VALUE_DELIMITER);
			buff.append(aValue).append(delimiter);
			data = buff.toString();
			buff = null;
		}
	}
	/**
	 * Gets data string.
	 * <br>
	 * @return String representation of data string contaning key/value pairs.
	 */
	public String getData(){
		return data;
	}
// ------------------------------------------------------------------------
	// accumulated key/value records
	private String data = ""; 
	// delimeter string or a special character to separate records in string.
	private String delimiter = null;
}
