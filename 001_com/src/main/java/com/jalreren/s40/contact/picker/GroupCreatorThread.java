/*
 * Creates a group conversation off the calling thread. startConversation starts it when two or
 * more numbers are collected. It asks the contact manager to create a group under the localized
 * default name, dismisses the waiting dialog and opens the group conversation (type 1) through the
 * presenter. Any failure is rethrown as a RuntimeException carrying a described error.
 */
package com.jalreren.s40.contact.picker;

import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.sync.ContactGroup;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.screens.WaitingScreen;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

final class GroupCreatorThread extends Thread {

    private final ContactScreenPresenter presenter;
    private final Vector contacts;

    GroupCreatorThread(ContactScreenPresenter presenter, Vector contacts) {
        this.presenter = presenter;
        this.contacts = contacts;
    }

    public final void run() {
        try {
            String key = "";
            Localizer resources = AppContext.getInstance().getLocalizer();
            String title = resources.getString("DEFAULT_GROUP_NAME");
            ContactGroup cg = ContactScreenPresenter.getContactManager(presenter).createGroup(title, contacts);
            // When createGroup returns null, the key keeps its initial value.
            if (cg != null) {
                key = cg.getGroupId();
            }
            Conversation conv = Conversation.of(key, 1);
            WaitingScreen.dismissWaitingDialog();
            ContactScreenPresenter.openConversationFor(presenter, conv);
        } catch (Throwable t) {
            throw new RuntimeException(Logger.describeError(t, "ContactScreenPresenter", "createGroupconversation()", "Unhandled Excpetion occured during run in separate thread."));
        }
    }
}
