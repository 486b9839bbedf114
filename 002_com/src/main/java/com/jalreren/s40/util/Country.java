package com.jalreren.s40.util;

/**
 * Holds all necessary information for specific country.
 */
public final class Country {
// -------------------------------------------------------------------------
	// Class constuctor
	// -------------------------------------------------------------------------
	/**
	 * Constructor.<br>
	 * 
	 * @param aCountryKey - unique key (the ISO 3166 2-letter country code in upper case, like <code>US</code> for United States) 
	 * of the country. 
	 * @param aCountryCode - country code for phone used by country. 
	 * @param aCountryName - text name for the country (localized).
	 */
	public Country(String aCountryKey, int aCountryCode, String aCountryName) {
		key = aCountryKey;
		code = aCountryCode;
		name = aCountryName;
		// -1 marks a name that comes from a plain string rather than from a resource id.
		resourceId= -1;
	}
	/**
	 * Constructor.<br>
	 * 
	 * @param aCountryKey - unique key (the ISO 3166 2-letter country code in upper case, like <code>US</code> for United States) 
	 * of the country. 
	 * @param aCountryCode - country code for phone used by country. 
	 * @param aResId - id for the country text name in resources.
	 * @param aCountryName - text name for the country. Without any language mapping.  
	 */
	public Country(String aCountryKey, int aCountryCode, int aResId, String aCountryName) {
		key = aCountryKey;
		code = aCountryCode;
		resourceId = aResId;
		name = aCountryName; 
	}
	/**
	 * Gets country key.<br>
	 * 
	 * @return  the ISO 3166 2-letter country code in upper case, like <code>US</code> for United States.
	 */
	public String getCountryKey(){
		return key;
	}
	/**
	 * Gets country phone code.<br>
	 * 
	 * @return country code for phone used by country.
	 */
	public int getCountryCode(){
		return code;
	}
	/**
	 * Gets country name.<br>
	 * 
	 * @return text name for the country (localized).
	 */
	public String getCountryName(){
		// The name is read and written under the object's lock, because setCountryName may replace
		// it from another thread.
		synchronized(this){
			return name;
		}
	}
	/**
	 * Sets country name.<br>
	 * @param aName - country name.
	 */
	public void setCountryName(String aName){
		// A null or empty name is ignored, so the current name is kept.
		if(aName != null && aName.length() > 0){
			synchronized(this){
				name = aName;
			}
		}
	}
	/**
	 * Gets resource id for the country.<br>
	 * 
	 * @return  resId - country name resource id. <tt><b>-1</b></tt> if name based on string.
	 */
	public int getResourceId(){
		return resourceId;
	}

	/**
	 * Creates string representation of the Country object.
	 *
	 * @return String representation of object in format: <tt>{@link Country#getCountryName()}</tt>
	 */
	public String toString() {
		return getCountryName();
	}
	/**
	 * Indicates whether some other object is "equal to" this one.
	 * 
	 * Two Country objects are "equal" if both instances have the same unique key.
	 */
	public boolean equals(Object aObject) {
		// Only the key is compared, ignoring case, so "us" equals "US" whatever the code or name.
		// hashCode is not overridden to match.
		boolean result = (aObject instanceof Country && key.equalsIgnoreCase(((Country) aObject).getCountryKey()));
		return result;
	}
// -------------------------------------------------------------------------
	// Object to hold text country name
	private String key;
	private String name;
	// Country code
	private int code;
	// Resource id for name
	private int resourceId;
}
