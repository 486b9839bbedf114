/*
 * Stores the chosen phone number's name as the contact's lookup key; the selection must be a
 * PhoneNumber, or the cast throws ClassCastException.
 */
package com.jalreren.s40.contact.picker;

import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.PhoneNumber;
import com.jalreren.s40.screens.SelectionCallback;

final class ResultListener implements SelectionCallback {

    private final Contact contact;

    ResultListener(ContactScreen picker, Contact contact) {
        this.contact = contact;
    }

    public final void onSelected(final Object selection) {
        contact.setLookupKey(((PhoneNumber) selection).getName());
    }
}
