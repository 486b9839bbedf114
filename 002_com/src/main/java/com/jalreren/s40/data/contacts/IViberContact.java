package com.jalreren.s40.data.contacts;

import com.sun.lwuit.Image;

import java.util.Vector;

/**
* This interface defines generic contact.
* 
*/
public interface IViberContact
{
	/**
	 * @return full name
	 */
	String getFullName();
	
	/**
	 * @return short name
	 */
	String getShortName();

	/**
	 * @return photo (if exists or null)
	 */
	Image getPhoto();

	/**
	 * @param photo to set
	 */
	void setPhoto(Image photo);

	/**
	 * @return Array of all phone numbers
	 */
	String[] getAllPhoneNumbers();

	/**
	 * @return Vector of all Email addresses
	 */
	Vector getEmails();

	/**
	 * @return all Registered phone numbers
	 */
	Vector getRegisteredPhoneNumbersWithTypes();

	/**
	 * @return all not Registered phone numbers
	 */
	Vector getNotRegisteredPhoneNumbersWithTypes();

	/**
	 * @return First registered phone number
	 */
	String getFirstRegisteredPhone();
}
