/*
 * Wraps either a native PIM contact or a name with a single number, and exposes names, photo,
 * emails and a cached list of ContactPhoneNumber entries with per-number registration state. For a
 * native contact the constructor first copies all TEL values into phoneNumbers and then derives
 * full and short names, because the name fallbacks read that list. Registration is changed from
 * outside through setRegisteredNumber and unsetRegisteredNumber, and the registered and
 * unregistered views and equals are built from those flags. Access to the native contact and to
 * phoneNumbers is done while synchronized on the instance.
 */
package com.jalreren.s40.data.contacts;

import com.sun.lwuit.Image;
import napi.Base64DecoderStream;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;

import java.util.Vector;

import javax.microedition.pim.Contact;

/**
* This class implements a contact of the Phone Book
* 
*/
public final class ViberContact implements IViberContact
{
	/**
	 * Matched exactly in getPhoneType(int) to the PHONE_TYPE_VIDEO_CALL label.
	 */
	private static final int ATTR_VIDEO_CALL                            = 0x01000000;

	/**
	 * Null for contacts built from a name and number; native reads such as photo and emails then
	 * yield nothing.
	 */
	private Contact contact                                             = null;
	/**
	 * Holds ContactPhoneNumber entries in native TEL order; read and replaced only while
	 * synchronized on this.
	 */
	private Vector phoneNumbers                                         = new Vector();
	/**
	 * Set once the native TEL values were copied without error, so the copy is never repeated.
	 */
	private boolean initialized                                         = false;

	private Image photo                                                 = null;
	private String fullName                                             = null;
	private String photoID                                              = null;
	private String shortName                                            = null;
	
	/**
	 * Cached by getFirstRegisteredPhone on its first call and not cleared afterwards.
	 */
	private String registeredNumber                                     = null;
	
	/**
	 * Constructor for a native PIM contact
	 * 
	 * @param contact object (PIM item)
	 */
	protected ViberContact(Contact contact)
	{
        // The native contact is assigned under the same instance lock that all later native reads
        // take.
        synchronized (this)
        {
            this.contact = contact;
        }
		
		// Must run before initNames, whose last short-name fallback is the first cached phone
		// number.
		cachePhoneNumbers();
		
		initNames();
	}
	
	/**
	 * Constructor for a contact with a single registered number
	 * 
	 * @param name full name
	 * @param phone phone number
	 * @param photoID photo ID
	 */
	protected ViberContact(String name, String phone, String photoID)
	{
	    // The same string serves as raw and canonized number, so the canonized form gets a leading
	    // plus, e.g. "4930" and "+4930".
	    ContactPhoneNumber newPhone = new ContactPhoneNumber(phone, phone);
        newPhone.setIsRegistered(true);
	    phoneNumbers.addElement(newPhone);
        
	    // A null or empty name makes the phone number both the full and the short name.
	    if (name != null && name.length() > 0)
	    {
	        fullName = name;
            shortName = fullName;
	    }
	    else
	    {
	        fullName = phone;
            shortName = phone;
	    }
	    
	    
	    this.photoID = photoID;
	}
	
	/**
	 * Gets the contact names
	 */
	private void initNames()
	{
	    // Full name tries given plus family name, then the formatted name, then the organization.
	    // It may stay null, which getFullName() later covers with the first number.
	    fullName = getContactName(true);
	    if (fullName == null)
	    {
	        fullName = getCompanyName();
	    }
	    
	    // Short name uses the given name alone (or the family name when there is no given name)
	    // before the same fallbacks, ending with the first phone number. For example it gives
	    // "Ann" rather than "Ann Lee".
	    shortName = getContactName(false);
	    if (shortName == null)
	    {
	        shortName = getCompanyName();
	    }
	    
	    if (shortName == null)
	    {
	        shortName = getPhoneNumber();
	    }
	}
	
	/**
	 * Reads all phone numbers of the native contact once
	 */
	private void cachePhoneNumbers()
	{
	    synchronized (this)
	    {
	        // A failed read leaves initialized false and phoneNumbers unchanged, since the new
	        // vector is only assigned after the loop completes.
	        if (!initialized && contact != null)
	        {
	            try
	            {
	                int count = contact.countValues(Contact.TEL);
	                Vector numbers = new Vector();
	                
	                for(int i = 0; i < count; i++)
	                {
	                    String tel = contact.getString(Contact.TEL, i);
	                    if (tel != null && tel.length() > 0)
	                    {
	                        // Entries start with no canonized number; the type label comes from
	                        // the value's attribute bits via getPhoneType(int).
	                        numbers.addElement(new ContactPhoneNumber(tel, getPhoneType(contact.getAttributes(Contact.TEL, i)), null));
	                    }
	                }
	                
	                phoneNumbers = numbers;
	                initialized = true;
	            }
	            catch (Exception e)
	            {
	                System.out.println("ViberContact: failed to read all TEL values: "+e);
	            }
	            
	        }
	    }
	}
	
	/**
	 * Gets the full contact name
	 * 
	 * @param phoneNumber if its phone type is available, it is included in the full name
	 * @return contact name
	 */
	protected String getFullName(String phoneNumber)
	{       
	    // For full name "Ann Lee" and a number matching a mobile entry of a contact with several
	    // numbers, the result is "Ann Lee (Mobile)". With no stored name, the given number itself
	    // is the base.
	    String name = fullName;
	    if (name == null)
	    {
	        name = phoneNumber;
	    }
	    
	    if (name !=null)
	    {
	        // getPhoneType(String) yields a type only when the contact has more than one number,
	        // so single-number contacts get no suffix.
	        String type = getPhoneType(phoneNumber);
	        if (type != null)
	        {
	            name = new StringBuffer().append(name).append(" (").append(type).append(")").toString();
	        }
	    }
	    
	    return name;
	}
	
	/**
	 * Gets full name of the contact
	 * 
	 * @return full name
	 */
	public String getFullName()
	{	    
	    String name = fullName;
	    if (name == null)
	    {
	        // Falls back to the first cached number, or null if there is none.
	        name = getPhoneNumber();
	    }
	    
	    return name;
	}
	
	/**
	 * Gets short name of the contact
	 * 
	 * @return short name
	 */
	public String getShortName()
	{   
	    return shortName;
	}
	
	/**
	 * Gets contact name
	 * 
	 * @param isFull indicates whether it will get full or short name
	 * @return contact name
	 */
	private String getContactName(boolean isFull)
	{
	    String[] namesArray = null;
	    
	    try
	    {
	        synchronized(this)
	        {
	            // Only the first NAME value is read; its array is indexed by the PIM NAME_GIVEN
	            // and NAME_FAMILY constants.
	            int count = contact.countValues(Contact.NAME);
	            
	            if (count > 0)
	            {
	                namesArray = contact.getStringArray(Contact.NAME, 0);
	            }
	        }
	    }
	    catch (Exception e)
	    {
	        Logger.print("ViberContact: failed to read NAME field: "+e);
	    }
	    
	    String name = null;
	    
	    if (namesArray != null)
	    {
	        name = namesArray[Contact.NAME_GIVEN];
	        // An empty given name falls to the family name alone, and an empty family name counts
	        // as none.
	        if (name == null || name.length() <= 0)
	        {
	            name = namesArray[Contact.NAME_FAMILY];
	            
	            if (name != null)
	            {
    	            if ((name.length() <= 0))
    	            {
    	                name = null;
    	            }
	            }
	        }
	        else if (isFull && namesArray[Contact.NAME_FAMILY] != null && namesArray[Contact.NAME_FAMILY].length() > 0)
	        {
	            // Only full mode appends the family name, e.g. given "Ann" and family "Lee" give
	            // "Ann Lee".
	            name = new StringBuffer().append(name).append(" ").append(namesArray[Contact.NAME_FAMILY]).toString();
	        }
	    }
	    
	    // The formatted name is consulted only when both name parts gave nothing; its first value
	    // is returned as read.
	    if (name == null)
	    {
	        // check FORMATTED_NAME
	        try
	        {
	            synchronized(this)
	            {
	                int count = contact.countValues(Contact.FORMATTED_NAME);
	                
	                if (count > 0)
	                {
	                    name = contact.getString(Contact.FORMATTED_NAME, 0);
	                }
	            }
	        }
	        catch (Exception e)
	        {
	            System.out.println("ViberContact: failed to read FORMATTED_NAME field: "+e);
	        }
	    }
	    
	    return name;
	}
	
	/**
	 * Gets company name
	 * 
	 * @return company name
	 */
	private String getCompanyName()
	{
	    String name = null;

	    try
	    {
            synchronized(this)
	        {
    	        int count = contact.countValues(Contact.ORG);
    	        
    	        if (count > 0)
    	        {
    	            // Takes the first ORG value; an empty organization is turned into null so
    	            // callers can fall back further.
    	            name = contact.getString(Contact.ORG, 0);
    	            
    	            if ((name.length() <= 0))
    	            {
    	                name = null;
                    }
                }
    	    }
	    }
	    catch (Exception e)
	    {
	        Logger.print("ViberContact: failed to read ORG field: "+e);
	    }
	    
	    return name;
	}
	
	/**
	 * Sets phone number as registered
	 * 
	 * @param phoneNumber
	 * @return true if any phone number was updated
	 */
	protected boolean setRegisteredNumber(ContactPhoneNumber phoneNumber)
	{  
	    boolean result = false;
	    
	    if (phoneNumber != null)
	    {
    	    synchronized (this)
    	    {
    	        // Every unregistered entry that equals the argument is flagged, so several entries
    	        // can change in one call. Already registered entries are skipped, so repeating the
    	        // call returns false.
    	        for (int i=0; i<phoneNumbers.size(); i++)
    	        {
    	            ContactPhoneNumber contantPhoneNumber = (ContactPhoneNumber) phoneNumbers.elementAt(i);
    	            
    	            // Logs the index, the equals outcome and the current flag for every entry
    	            // examined.
    	            out("setRegisteredNumber(): " + i);
    	            out("setRegisteredNumber(): " + contantPhoneNumber.equals(phoneNumber));
                    out("setRegisteredNumber(): " + contantPhoneNumber.isRegistered());
    	            
    	            
                    if (!contantPhoneNumber.isRegistered() && contantPhoneNumber.equals(phoneNumber))
    	            {
                        contantPhoneNumber.setIsRegistered(true);
                        // Copies the argument's canonized number, which setCanonizedNumber
                        // prefixes with a plus if needed.
                        contantPhoneNumber.setCanonizedNumber(phoneNumber.getCanonizedNumber());
    	                result = true;
    	            }
    	        }
    	    }
	    }
	    
	    return result;
	}
	
	/**
	 * Sets phone number as not Registered
     * 
     * @param phoneNumber
	 * @return true if any phone number was updated
	 */
	protected boolean unsetRegisteredNumber(ContactPhoneNumber phoneNumber)
	{  
        boolean result = false;
        
        if (phoneNumber != null)
        {
            synchronized (this)
            {
                ContactPhoneNumber contantPhoneNumber;
                
                for (int i=0; i<phoneNumbers.size(); i++)
                {
                    contantPhoneNumber = (ContactPhoneNumber) phoneNumbers.elementAt(i);
                    
                    // Clearing the canonized number means later equals checks on this entry
                    // compare only the raw number.
                    if (contantPhoneNumber.isRegistered() && contantPhoneNumber.equals(phoneNumber))
                    {
                        contantPhoneNumber.setIsRegistered(false);
                        contantPhoneNumber.setCanonizedNumber(null);
                        result = true;
                    }
                }
            }
        }
        
        return result;
	}
	
	/**
	 * @return true if contact is Registered
	 */
	public boolean isRegistered()
	{
	    boolean result = false;
	    
	    synchronized (this)
	    {
	        // True as soon as any one cached number is registered.
	        for (int i=0; i<phoneNumbers.size(); i++)
            {
                if (((ContactPhoneNumber) phoneNumbers.elementAt(i)).isRegistered())
                {
                    result = true;
                    break;
                }
            }
	    }
	    
	    return result;
	}
	

	/**
	 * Gets photo
	 * 
	 * @return  photo
	 */
	public Image getPhoto()
	{
	    // Loads lazily; if the native contact has no usable photo, the load is retried on every
	    // call.
	    if (photo == null)
	    {
	        getPhotoFromNativeContact();
	    }
	    
		return photo;
	}
	
	/**
	 * This debug method prints out the passed string
	 * 
	 * @param s string to print
	 */
	private static void out(String s)
	{
		Logger.print(s);
	}
	
	/**
	 * Gets a photo from native contact
	 */
	private void getPhotoFromNativeContact()
	{
	    if (contact == null)
	    {
	        return;
	    }

	    try
		{
			byte[] buf = null;
			byte[] rs = null;
			
			// The PHOTO binary is read under the lock and passed through
			// Base64DecoderStream.decode as a string; image creation happens outside the lock.
			synchronized(this)
			{
				int c = contact.countValues(Contact.PHOTO);
				if (c > 0)
				{
					buf = contact.getBinary(Contact.PHOTO, 0);
					rs = Base64DecoderStream.decode(new String(buf));
				}
			}
			
			if (rs != null)
			{
				photo = Image.createImage(rs, 0, rs.length);
			}
			
		}
		catch(Exception e)
		{
			// Any read, decode or image error leaves photo null.
			out("ViberContact: getPhotoFromNativeContact: "+e);
		}
	}

	/**
	 * Sets contact photo
	 * 
	 * @param photo
	 */
	public void setPhoto(Image photo)
	{
		this.photo = photo;
	}

	/**
	 * Gets contact phone number
	 * 
	 * @return phone number of the contact
	 */
	private String getPhoneNumber()
	{
	    String number = null;
	    
	    synchronized (this)
        {
	        // Index 0 is the first native TEL value, or the single number of a name-and-number
	        // contact.
	        if (!phoneNumbers.isEmpty())
	        {
	            number = ((ContactPhoneNumber) phoneNumbers.elementAt(0)).getPhoneNumber();
	        }
        }
	    
	    return number;
	}
	
	/**
	 * Gets all contact phone numbers
	 * 
	 * @return array of all phone numbers
	 */
	public String[] getAllPhoneNumbers()
	{
	    String[] numbers = null;
	    
	    synchronized (this)
	    {
    	    // Returns raw numbers in list order; an empty list gives a zero-length array.
    	    numbers = new String[phoneNumbers.size()];
            for (int i=0; i<phoneNumbers.size(); i++)
            {
                numbers[i] = ((ContactPhoneNumber) phoneNumbers.elementAt(i)).getPhoneNumber();
            }
	    }
	    
	    return numbers;
	}
	
	/**
	 * Gets contact phone type
	 * 
	 * @param number string to check
	 * @return phone type
	 */
	private String getPhoneType(String number)
	{
	    String type = null;
	    
	    if (number != null && number.length() > 0)
	    {
	        synchronized (this)
	        {
                int tmpSize = phoneNumbers.size();
                // With one number or none, no type is reported; otherwise the first entry similar
                // under ContactHelper.isSimilarNumbers gives its type.
                if (tmpSize > 1)
	            {
    	            for (int i=0; i<tmpSize; i++)
    	            {
    	                ContactPhoneNumber phone = (ContactPhoneNumber)phoneNumbers.elementAt(i);
    	                
    	                if (ContactHelper.isSimilarNumbers(number, phone.getPhoneNumber()))
    	                {
    	                    type = phone.getPhoneType();
    	                    break;
    	                }
    	            }
	            }
	        }
	    }

	    return type;
	}
	
	/**
	 * Gets the localized name of a phone attribute
	 * 
	 * @param attr phone attribute
	 * @return corresponding phone type 
	 */
	private String getPhoneType(int attr)
	{
	    L10nResources bundle = ViberApplicationManager.getInstance().getResourceBundle();
	    String attrStr = null;

        // The attribute value must equal one constant exactly; combined attribute bits or unknown
        // values reach default and return null.
        switch (attr)
        {
            case Contact.ATTR_NONE:
                attrStr = bundle.getString("PHONE_TYPE_GENERAL");
                break;
            case Contact.ATTR_AUTO:
                attrStr = bundle.getString("PHONE_TYPE_AUTO");
                break;
                
            case Contact.ATTR_FAX:
                attrStr = bundle.getString("PHONE_TYPE_FAX");
                break;
                
            case Contact.ATTR_HOME:
                attrStr = bundle.getString("PHONE_TYPE_HOME");
                break;
                
            case Contact.ATTR_MOBILE:
                attrStr = bundle.getString("PHONE_TYPE_MOBILE");
                break;
                
            case Contact.ATTR_PAGER:
                attrStr = bundle.getString("PHONE_TYPE_PAGER");
                break;
                
            case Contact.ATTR_PREFERRED:
                attrStr = bundle.getString("PHONE_TYPE_PREFERRED");
                break;
                
            case Contact.ATTR_WORK:
                attrStr = bundle.getString("PHONE_TYPE_WORK");
                break;
            case ATTR_VIDEO_CALL:
                attrStr = bundle.getString("PHONE_TYPE_VIDEO_CALL");
                break;
            default:
                break;
        }
        
        return attrStr;
	}
	
	/**
	 * Gets all contact emails
	 * 
	 * @return vector of emails
	 */
	public Vector getEmails()
	{
	    Vector emails = new Vector();
	    
	    try
	    {
	        // Emails are read from the native contact on each call rather than cached. Empty
	        // values are skipped, and a contact without a native record returns an empty vector.
	        if(contact != null)
	        {
	            synchronized(this)
	            {
    		        int c = contact.countValues(Contact.EMAIL);
    		        
    		        for (int i=0; i<c; i++)
    		        {
    		            String email = contact.getString(Contact.EMAIL, i);
    		    
    		            if (email != null && email.length() > 0)
                        {
                            emails.addElement(new ContactEmail(email));
                        }
    		        }
	            }
	        }
	    }
	    catch (Exception e)
	    {
	        System.out.println("ViberContact: failed to read EMAIL field: "+e);
	    }
	    
	    return emails;
	}
	
	/**
	 * @return true, if there are one or more phone numbers, otherwise return false;
	 */
	public boolean containsPhoneNumbers()
	{   
	    boolean result = false;
	    
	    synchronized (this)
        {
	        result = !phoneNumbers.isEmpty();
        }
	    
	    return result;
	}
	
	/**
	 * @return true if the contact contains the phone number
	 */
	protected boolean containsPhoneNumber(String phoneNumber)
	{
	    boolean result = false;

	    if (phoneNumber != null && phoneNumber.length() > 0)
	    {
            synchronized (this)
            {
                for (int i=0; i<phoneNumbers.size(); i++)
                {
                    // Compares against raw numbers only, not canonized ones.
                    if (ContactHelper.isSimilarNumbers(phoneNumber, ((ContactPhoneNumber) phoneNumbers.elementAt(i)).getPhoneNumber()))
                    {
                        result = true;
                        break;
                    }
                }
            }
	    }
	    
	    return result;
	}
	
	/**
	 * @return Registered phone numbers with its types
	 */
	public Vector getRegisteredPhoneNumbersWithTypes()
	{   
	    return getPhoneNumbersWithTypes(true);
	}
	
	/**
	 * @return not Registered phone numbers with its types
	 */
	public Vector getNotRegisteredPhoneNumbersWithTypes()
	{   
	    return getPhoneNumbersWithTypes(false);
	}
	
	/**
	 * @param isRegistered
	 * @return phone numbers with the given registration state, with its types
	 */
	private Vector getPhoneNumbersWithTypes(boolean isRegistered)
	{   
	    Vector numbers = new Vector();
	    
	    synchronized (this)
        {
            ContactPhoneNumber phoneNumber;
	        for (int i=0; i<phoneNumbers.size(); i++)
            {
	            // The returned vector is new but holds this contact's own ContactPhoneNumber
	            // objects.
	            phoneNumber = (ContactPhoneNumber) phoneNumbers.elementAt(i);
	            
	            if (phoneNumber.isRegistered() == isRegistered)
	            {
	                numbers.addElement(phoneNumber);
	            }
            }
        } 
	    
	    return numbers;
	}

	/**
	 * Returns first registered phone
	 */
	public String getFirstRegisteredPhone() {
		// Expects at least one registered number, since index 0 is read directly. The raw number
		// found first is kept even if registration later changes.
		if (registeredNumber == null) {
			Vector regNums = getRegisteredPhoneNumbersWithTypes();
			registeredNumber = 
				((ContactPhoneNumber)regNums.elementAt(0)).getPhoneNumber();
		}
		return registeredNumber;
	}
	

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
	    return getFullName();
	}

	/**
	 * @see java.lang.Object#equals(Object obj)
	 */
	public boolean equals(Object obj)
	{
		boolean res = false;
		if (obj instanceof ViberContact)
		{
			ViberContact cont = (ViberContact) obj;
			
			// Two registered contacts compare their first registered numbers; otherwise they
			// compare their first phone numbers, with both null counting as a match. Case is
			// ignored in each.
			if (isRegistered() && cont.isRegistered())
			{
				res = cont.getFirstRegisteredPhone().equalsIgnoreCase(getFirstRegisteredPhone());
			} else {
				String otherNumber = cont.getPhoneNumber();
				res = (otherNumber == null) ? (getPhoneNumber() == null) : otherNumber.equalsIgnoreCase(getPhoneNumber());
			}
			
			// Full names must also match ignoring case, so the same number under different names
			// is not equal.
			res &= cont.getFullName().equalsIgnoreCase(getFullName());
		}

		return res;
		
	}

}
