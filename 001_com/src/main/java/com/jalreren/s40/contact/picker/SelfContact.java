/*
 * Represents the current user as a Contact so mode 6 can list the user at the top of the group
 * members. The name, photo and registered number are read live from the settings reached through
 * the presenter. The setters have empty bodies, and the sort name and lookup key are null.
 */
package com.jalreren.s40.contact.picker;

import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.PhoneNumber;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.MediaContentHelper;

import java.util.Vector;

import javax.microedition.lcdui.Image;

final class SelfContact implements Contact {

    private final ContactScreenPresenter presenter;

    SelfContact(ContactScreenPresenter presenter) {
        this.presenter = presenter;
    }

    public final Image getPhoto() {
        String photoUrl = ContactScreenPresenter.getSettings(presenter).getUserPhoto();
        Image photo = null;
        if (photoUrl == null) {
            photoUrl = ContactScreenPresenter.getSettings(presenter).getUserPhoto();
        }
        if (photoUrl != null) {
            photo = MediaContentHelper.loadImage(photoUrl);
        }
        return photo;
    }

    public final void setPhoto(Image photo) {
    }

    public final String[] getPhoneNumbers() {
        return null;
    }

    public final Vector getUnregisteredNumbers() {
        return null;
    }

    /**
     * Gives the localized YOU string, followed by ' - ' and the user name when one is set; with
     * YOU as 'You' and a name 'Home' this yields 'You - Home'.
     */
    public final String getName() {
        Localizer resources = AppContext.getInstance().getLocalizer();
        String name = resources.getString("YOU");
        String userName = ContactScreenPresenter.getSettings(presenter).getUserName();
        if (userName != null && userName.length() != 0) {
            name = name + " - " + userName;
        }
        return name;
    }

    public final String getFirstRegisteredNumber() {
        return ContactScreenPresenter.getSettings(presenter).getRegisteredPhoneNumber();
    }

    /**
     * A single PhoneNumber built with the registered number as both arguments lets number search
     * in modes 0, 3, 5, 6 and 7 find the user.
     */
    public final Vector getRegisteredNumbers() {
        Vector numbers = new Vector();
        String self = ContactScreenPresenter.getSettings(presenter).getRegisteredPhoneNumber();
        PhoneNumber number = new PhoneNumber(self, self);
        numbers.addElement(number);
        return numbers;
    }

    public final void setPhotoUrl(String url) {
    }

    public final String getPhotoUrl() {
        return ContactScreenPresenter.getSettings(presenter).getUserPhoto();
    }

    public final void setLookupKey(String lookupKey) {
    }

    public final String getSortName() {
        return null;
    }

    /**
     * With no lookup key, startConversation falls back to getFirstRegisteredNumber.
     */
    public final String getLookupKey() {
        return null;
    }
}
