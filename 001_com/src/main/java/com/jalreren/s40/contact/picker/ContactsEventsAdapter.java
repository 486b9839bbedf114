/*
 * Keeps the picker in step with contact data. The presenter registers it on the contact manager,
 * and it refreshes and repaints the view whenever a contact changes or a sync starts.
 */
package com.jalreren.s40.contact.picker;

import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactListenerAdapter;

import javax.microedition.lcdui.Canvas;

final class ContactsEventsAdapter extends ContactListenerAdapter {

    private final ContactScreenPresenter presenter;

    ContactsEventsAdapter(ContactScreenPresenter presenter) {
        this.presenter = presenter;
    }

    public final void onContactChanged(Contact contact) {
        // The repaint cast requires the view implementation to also be a Canvas.
        ContactScreenPresenter.getView(presenter).refreshView();
        ((Canvas) ContactScreenPresenter.getView(presenter)).repaint();
    }

    public final void onSyncStarted() {
        ContactScreenPresenter.getView(presenter).refreshView();
        ((Canvas) ContactScreenPresenter.getView(presenter)).repaint();
    }
}
