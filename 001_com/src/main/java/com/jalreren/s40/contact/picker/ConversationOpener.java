/*
 * Finishes a switch away from the picker through runSerially: it closes the picker view, hides the
 * category bar, and then shows either the given conversation or, when none is given, the main
 * screen. In both branches, numbers the API reported as not added to a group are shown through
 * reportFailedContacts. That happens before the conversation screen is created, or after the main
 * screen is.
 */
package com.jalreren.s40.contact.picker;

import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.chat.ConversationScreen;
import com.jalreren.s40.chatlist.MainScreenView;
import com.jalreren.s40.util.AppContext;

final class ConversationOpener implements Runnable {
    
    private final ContactScreenPresenter presenter;
    private final Conversation conversation;

    ConversationOpener(ContactScreenPresenter presenter, Conversation conversation) {
        this.presenter = presenter;
        this.conversation = conversation;
    }

    public final void run() {
        ContactScreenPresenter.getView(presenter).close();
        CategoryBarManager.hide();
        if (conversation != null) {
            if (ViberApiImpl.getInstance().getNotFoundMembers() != null && ViberApiImpl.getInstance().getNotFoundMembers().length > 0) {
                presenter.reportFailedContacts(ViberApiImpl.getInstance().getNotFoundMembers());
            }
            new ConversationScreen(conversation, true);
        } else {
            Localizer resources = AppContext.getInstance().getLocalizer();
            String news = resources.getString("DEFAULT_GROUP_NAME");
            new MainScreenView();

            if (ViberApiImpl.getInstance().getNotFoundMembers() != null && ViberApiImpl.getInstance().getNotFoundMembers().length > 0) {
                presenter.reportFailedContacts(ViberApiImpl.getInstance().getNotFoundMembers());
            }
        }
    }
}
