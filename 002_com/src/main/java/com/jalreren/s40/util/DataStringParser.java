package com.jalreren.s40.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses strings with the following structure: key=value sequence.
 * <br><p> For example, DATA_DELIM_STRING - is a string that used as a delimeter
 * <br>Input string format:
 * <br>FieldDescription1=Value1DATA_DELIM_STRING
 * <br>FieldDescription2=Value2DATA_DELIM_STRING
 * <br>...............[skipped]
 * <br>FieldDescriptionN=ValueNDATA_DELIM_STRING
 * <br>Result in internal structure is:
 * <br>---------------------------------
 * <br>FieldDescription1=Value1
 * <br>FieldDescription2=Value2
 * <br>...............[skipped]
 * <br>FieldDescriptionN=ValueN
 * <br>---------------------------------
 */
public final class DataStringParser {
// ------------------------------------------------------------------------
	/**
	 * Key value delimeter.<br>
	 */
	public static final char VALUE_DELIMITER = '=';
	/**
	 * String delimeter.<br>
	 */
	public static final String DATA_DELIMITER = "\r;;\n";
	/**
	 * Mode will bw set in class invoke.<br>
	 * For Key/value set.
	 */
	public static final int KEY_VALUE_MODE = 0; 
	/**
	 * Mode will bw set in class invoke.<br>
	 * For Array of value set. Values are stored in the order they appear.
	 * 
	 */
	public static final int ARRAY_MODE = 1;
	/**
	 * Constructor.<br>
	 * 
	 * @param aEnviroment - data string to parse (nothing is parsed if null or empty).  
	 */
	public DataStringParser(String aEnviroment){
		this(aEnviroment, null);
	}
	/**
	 * Constructor. <br>
	 * 
	 * @param aEnviroment - data string to parse (nothing is parsed if null or empty).  
	 * @param aDelim - string representation of delimeter.
	 */
	public DataStringParser(String aEnviroment, String aDelim){
		this(aEnviroment, aDelim, KEY_VALUE_MODE);
	}
	/**
	 * Constructor. <br>
	 * DataStringParser or Array of Strings.
	 * 
	 * @param aEnviroment - data string to parse (nothing is parsed if null or empty).
	 * @param aDelim - string representation of delimeter.
	 * @param aParseMode - parsing mode:
	 * 						<br>1) key=value mode -> insert in to Hashtable 
	 * 						<br>2) array mode -> insert in to Vector  
	 */
	public DataStringParser(String aEnviroment, String aDelim, int aParseMode){
		// Leaves both data and array empty when there is no input.
		if(aEnviroment == null || aEnviroment.length() <= 0){
			return;
		}
		if(aDelim == null || aDelim.length() == 0){
			aDelim = DATA_DELIMITER; 
		}
		int delimLen = aDelim.length();
		int prevAt = 0;
		int at = aEnviroment.indexOf(aDelim, prevAt);
		// Only text that ends with a delimiter is parsed. Trailing text after the last delimiter
		// is ignored. For example, "a=1\r;;\nb=2" yields only a=1.
		while(at != -1){
			String line = aEnviroment.substring(prevAt, at);
			// Any mode other than ARRAY_MODE is treated as key/value.
			if(aParseMode == ARRAY_MODE){
				array.addElement(line);
			}else{
				parseSingleValue(line);
			}
			//prepare data for the next iteration
			prevAt = at + delimLen;
			at = aEnviroment.indexOf(aDelim, prevAt);
		}
	}
	/**
	 * Parses single key=value to hashtable object.<br>
	 * 
	 * @param aLine - key=value string.
	 */
	private void parseSingleValue(String aLine){
		if(aLine != null && aLine.length() > 0){
			int pos = aLine.indexOf(VALUE_DELIMITER);
			// Splits on the first '=', so values may contain '='. A line with no '=' or nothing
			// after it is dropped, for example "k=". A repeated key overwrites the earlier value.
			if(pos != -1 && pos < (aLine.length() - 1)){
				String key = aLine.substring(0, pos);
				String value = aLine.substring(pos + 1);
				data.put(key, value);
			}
		}
	}
	/**
	 * Gets value from string.<br>
	 * 
	 * @param aKey  - key of the value.
	 * @return value for the key, null if there is no record with this key.
	 */
	public String getValue(String aKey){
		return (String) data.get(aKey);
	}
	/**
	 * Gets values parsed in array mode.<br>
	 * @param vectorToReturn - vector the values are appended to; ignored if null.
	 */
	public void getValuesArray(Vector vectorToReturn){
		if(vectorToReturn != null){
			// Appends to the caller's vector without clearing it first.
			for(int i = 0; i<array.size(); i++){
				vectorToReturn.addElement(array.elementAt(i));
			}
		}
	}
	// ------------------------------------------------------------------------
	// Fields:
	private Hashtable data = new Hashtable();
	private Vector array = new Vector();
}
