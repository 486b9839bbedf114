/*
 * Represents a group as an IViberContact holding an id, a display name and a vector of
 * ViberContact participants. A group is made by createFromID and filled by update from a
 * ContactManager.GroupInfo, which resolves each member by number through ContactManager or builds
 * a name-and-number ViberContact. Renaming goes through the API from ViberAPIFactory first and
 * changes the local name only on success. Names, short names and getFirstRegisteredPhone all come
 * from the group's name and id rather than from phone data.
 */
package com.jalreren.s40.data.contacts;

import com.sun.lwuit.Image;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.viberapi.ViberAPIFactory;

import java.util.Vector;

/**
 * Class representing Viber Group Contacts
 */
public class ViberGroupContacts implements IViberContact {
	
	protected static final int VIBER_GROUP_VERSION = 1;
	protected static final int VIBER_GROUP_CONTACTS = 7;
	
	private String id = "group-id-0";
	private Vector participants = new Vector(0);
	private String name = "Group";

	/**
	 * @see com.jalreren.s40.data.contacts.IViberContact#getFullName()
	 */
	public String getFullName() {
		return name;
	}

	/**
	 * @see com.jalreren.s40.data.contacts.IViberContact#getPhoto()
	 */
	public Image getPhoto() {
		return null;
	}

	/**
	 * @see com.jalreren.s40.data.contacts.IViberContact#setPhoto(com.sun.lwuit.Image)
	 */
	public void setPhoto(Image photo) {
	}

	/**
	 * @see com.jalreren.s40.data.contacts.IViberContact#getAllPhoneNumbers()
	 */
	public String[] getAllPhoneNumbers() {
		return null;
	}

	/**
	 * @see com.jalreren.s40.data.contacts.IViberContact#getEmails()
	 */
	public Vector getEmails() {
		return null;
	}

	/**
	 * @see com.jalreren.s40.data.contacts.IViberContact#getRegisteredPhoneNumbersWithTypes()
	 */
	public Vector getRegisteredPhoneNumbersWithTypes() {
		return null;
	}

	/**
	 * @see com.jalreren.s40.data.contacts.IViberContact#getNotRegisteredPhoneNumbersWithTypes()
	 */
	public Vector getNotRegisteredPhoneNumbersWithTypes() {
		return null;
	}

	private ViberGroupContacts(String name) {
		setName(name);
	}
	
	public void release() {
		
	}

	/**
	 * Null or empty names are ignored, so the current name, initially "Group", stays.
	 */
	private void setName(String name)
	{
		if (name != null && name.length() > 0)
		{
			this.name = name;
		}
	}
	
	protected void updateParticipant(ViberContact member)
	{
		// Membership is checked with ViberContact.equals, so a contact with the same number and
		// full name is not added twice.
		if (!participants.contains(member))
		{
			out("updateParticipant(): " + member);
			participants.addElement(member);
		}
	}
	
	public boolean renameGroup(String newName)
	{
		boolean result = false;
		
		// The local name changes only after the API call reports success.
		if (ViberAPIFactory.getViberAPI().renameGroup(getID(), newName))
		{
			setName(newName);
			result = true;
		}
		
		return result;
	}
	
	public Vector getContacts()
	{      
	    // Copies the participant references so callers cannot change the group's own vector.
	    Vector tmpVector = new Vector(participants.size());
	    for (int i=0; i<participants.size(); i++)
	    {
	        tmpVector.addElement(participants.elementAt(i));
	    }
	    
	    return tmpVector;
	}
	
	public String getID()
	{
		return id;
	}
	
	private static void out(String str)
	{
		Logger.print("ViberGroupContats: " +str);
	}
	
	protected static ViberGroupContacts createFromID(String groupID)
	{
		out("createFromID(): id: " + groupID);
		ViberGroupContacts result = null;
		// Returns null for a null or empty id; the id field is set directly after construction.
		if (groupID != null && groupID.length() > 0)
		{
			result = new ViberGroupContacts("Group");
			result.id = groupID;
		}
		return result;
	}
	
	protected void update(ContactManager.GroupInfo info)
	{
		if (info == null)
		{
			return;
		}

		// An empty member list keeps the current participants; a non-empty one replaces them all.
		if (info.members.size() > 0)
		{
			participants = new Vector();
			ContactManager.UnsavedContactInfo elem = null;
			ViberContact cont = null;
			for (int i = 0; i < info.members.size(); i++)
			{
				elem = (ContactManager.UnsavedContactInfo)info.members.elementAt(i);
				// Members not found by number become new contacts with a single registered number.
				cont = (ViberContact) ContactManager.getInstance().findContactByNumber(elem.phone);
				
				if (cont == null)
				{
					cont = new ViberContact(elem.name, elem.phone, elem.photoID);
				}
				
				participants.addElement(cont);
			}
		} 
		
		setName(info.groupName);
	}

	public boolean equals(Object obj) {
		// Groups are equal when their ids match ignoring case.
		if  (obj instanceof ViberGroupContacts)
			if (((ViberGroupContacts)obj).getID().equalsIgnoreCase(id)) {
				return true;
			} else {
				return false;
			}
		return false;
	}

	/**
	 * @see com.jalreren.s40.data.contacts.IViberContact#getShortName()
	 */
	public String getShortName() {
		return name;
	}

	/**
	 * @see com.jalreren.s40.data.contacts.IViberContact#getFirstRegisteredPhone()
	 */
	public String getFirstRegisteredPhone() {
		return id;
	}
	
	public void setPhoto(IViberContact contact, Image photo)
	{
	    IViberContact participant;
	    for (int i=0; i<participants.size(); i++)
	    {
	        participant = (IViberContact) participants.elementAt(i);
	        // Only the first participant equal to the given contact is updated.
	        if (participant.equals(contact))
	        {
	            participant.setPhoto(contact.getPhoto());
	            break;
	        }
	    }
	}
}
