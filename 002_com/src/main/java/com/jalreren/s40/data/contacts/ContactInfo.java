package com.jalreren.s40.data.contacts;

/**
 * Abstract contact info class. 
 */
public abstract class ContactInfo {

    /**
     * Return contact info.
     * @return contact info as string
     */
    public abstract String getInfo();
    
}
