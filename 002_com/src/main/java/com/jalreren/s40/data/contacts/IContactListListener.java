package com.jalreren.s40.data.contacts;

/**
 * This interface defines contacts updated listener
 * 
 */
public interface IContactListListener
{
    /**
     * This method indicates that a contact is updated
     * 
     * @param contact
     */
    void onContactUpdated(IViberContact contact);
    
    /**
     * This method indicates that all contacts should be refreshed
     */
    void onContactsUpdated();
}
