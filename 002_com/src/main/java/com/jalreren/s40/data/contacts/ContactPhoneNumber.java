/*
 * Holds one phone number of a contact together with an optional type label, a '+'-prefixed
 * canonized form and a registered flag. Display text comes from getNumberWithType, while getInfo
 * prefers the canonized form. Equality matches either form through ContactHelper.isSimilarNumbers.
 * The registered flag and canonized number are changed by the owning contact as registration
 * changes.
 */
package com.jalreren.s40.data.contacts;

/**
 * This class implements phone number info class
 * 
 */
public final class ContactPhoneNumber extends ContactInfo
{
    private static final char PLUS                                      = '+';
    private static final String DELIMITER                               = ": ";
	
	private String phoneNumber                                          = null;
	private String phoneType                                            = null;
	private String canonizedNumber                                      = null;
	private boolean isRegistered                                        = false;
	
	public ContactPhoneNumber(String phoneNumber, String canonizedNumber)
	{
	    this(phoneNumber, null, canonizedNumber);
	}
	
    protected ContactPhoneNumber(String phoneNumber, String phoneType, String canonizedNumber)
	{
	    this.phoneNumber = phoneNumber;
        
	    this.phoneType = phoneType;
	    
	    setCanonizedNumber(canonizedNumber);
	}
	
	protected String getNumberWithType()
	{
	    String result = phoneNumber;
	    
	    // An empty number falls back to the type alone. With both set, type "Mobile" and number
	    // "555" give "Mobile: 555"; with neither set the result is an empty string.
	    if ((phoneNumber == null) || (phoneNumber.length() == 0))
	    {
	        result = phoneType;
	    }
	    else if ((phoneType != null) && (phoneType.length() > 0))
	    {
	        result = new StringBuffer(phoneType).append(DELIMITER).append(phoneNumber).toString();
	    }
	    
	    return ((result == null) ? "" : result);
	}
	
	public String toString()
	{
	    return getNumberWithType();
	}
	
	
	public String getInfo()
	{
	    String info = canonizedNumber;
	    // Falls back to the raw number when no canonized form has been set, so the result is null
	    // only if both are missing.
	    if (info == null || info.length() == 0)
	    {
	        info = phoneNumber;
	    }
	    
	    return info;
	}
	
	public String getPhoneNumber()
	{
	    return phoneNumber;
	}
	
	protected String getPhoneType()
	{
	    return phoneType;
	}
	
	protected void setCanonizedNumber(String number)
	{
	    canonizedNumber = number;
	    
	    // Null and empty values are stored unchanged; otherwise a missing plus is prepended, so
	    // "4930" becomes "+4930" and "+4930" stays as is.
	    if (canonizedNumber != null && canonizedNumber.length() > 0)
	    {
	        if (!canonizedNumber.startsWith(String.valueOf(PLUS)))
	        {
	            canonizedNumber = new StringBuffer(String.valueOf(PLUS)).append(canonizedNumber).toString();
	        }
	    }
	}
	
	protected String getCanonizedNumber()
	{
	    return canonizedNumber;
	}
	
	protected boolean isRegistered()
	{
	    return isRegistered;
	}
	
	protected void setIsRegistered(boolean isRegistered)
	{
	    this.isRegistered = isRegistered;
	}
	
	public boolean equals(Object obj)
	{
	    boolean result = false;
	    
	    if (obj != null && obj instanceof ContactPhoneNumber)
	    {
	        if (phoneNumber != null && phoneNumber.length() > 0)
	        {
	            String num = ((ContactPhoneNumber) obj).getPhoneNumber();
	            result = ContactHelper.isSimilarNumbers(phoneNumber, num);
	        }
	        
	        // The canonized form is tried only when the raw numbers did not match, so a match on
	        // either form makes the objects equal.
	        if (!result && canonizedNumber != null && canonizedNumber.length() > 0)
	        {
	            String num = ((ContactPhoneNumber) obj).getCanonizedNumber();
	            result = ContactHelper.isSimilarNumbers(canonizedNumber, num);
	        }
	    }
	    
	    return result;
	}
}
