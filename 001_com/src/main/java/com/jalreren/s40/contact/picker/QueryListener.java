/*
 * Passes the string form of the chosen item to ContactScreen.sendInviteSms for the picker it was
 * built with.
 */
package com.jalreren.s40.contact.picker;

import com.jalreren.s40.screens.SelectionCallback;

final class QueryListener implements SelectionCallback {

    private final ContactScreen picker;

    QueryListener(ContactScreen picker) {
        this.picker = picker;
    }

    public final void onSelected(final Object selection) {
        ContactScreen.sendInviteSms(picker, selection.toString());
    }
}
