/*
 * Resets a contact screen's state through ContactScreen's static accessors: it empties the locked
 * contacts and nulls the contacts list, search field and default avatar.
 */
package com.jalreren.s40.contact.picker;

import com.b.a.textfield.NativeTextField;

import java.util.Vector;

import javax.microedition.lcdui.Image;

final class ClearTask implements Runnable {

    private final ContactScreen picker;

    ClearTask(ContactScreen picker) {
        this.picker = picker;
    }

    public final void run() {
        ContactScreen.getLockedContacts(picker).removeAllElements();
        ContactScreen.clearContacts(picker, (Vector) null);
        ((NativeTextField) ContactScreen.getSearchField(picker)).detachEditor();

        // The editor is detached before this step, while the search field reference is still set.
        ContactScreen.clearSearchField(picker, (NameInputForm) null);
        ContactScreen.clearDefaultAvatar(picker, (Image) null);
    }
}
