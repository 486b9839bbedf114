/*
 * Common view of an address-book entry, used for both single contacts and groups. It covers a
 * display name and a sort name, a photo image and its URL, phone numbers split by registration
 * state, and a lookup key.
 */
package com.jalreren.s40.sync;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public interface Contact {

    /**
     *
     * @return The name of the contact.
     */
    public String getName();

    public Image getPhoto();

    public void setPhoto(Image photo);

    public String getPhotoUrl();
    
    public void setPhotoUrl(String photoUrl);

    public String[] getPhoneNumbers();

    public Vector getRegisteredNumbers();

    public Vector getUnregisteredNumbers();

    public String getSortName();

    public String getFirstRegisteredNumber();

    public void setLookupKey(String lookupKey);

    public String getLookupKey();
}
