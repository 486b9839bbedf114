package com.jalreren.s40.ui.contacts;

import com.jalreren.s40.data.contacts.IViberContact;

import java.util.Vector;

/**
 * View side of the contact picker. The int constants are the screen states passed to the
 * presenter.
 */
public interface IContactScreen {

    /** Screen without stored conversation, looking for any contact */
    public final static int COMPOSE_MODE = 0;

    /** Screen for inviting frindes by SMS */
    public final static int INVITE_BY_SMS = 1;

    /** Screen for inviting by email */
    public final static int INVITE_BY_EMAIL = 2;

    /** Screen for assighning available contact */
    public final static int ASSIGN_MODE = 3;

    /** Screen with empty conversation list*/
    public final static int EMPTY_STATE_SCREEN = 4;

    /** Screen for adding new contacts to stored group conversation */
    public final static int ADD_MEMBER_MODE = 5;

    /** Screen for viewing participants */
    public final static int VIEW_PARTICIPANTS_MODE = 6;

    /** Screen for forwarding a message to a contact */
    public final static int FORWARD_TO_CONTACT_MODE = 7;

    /** Screen for forwarding a message to a group */
    public final static int FORWARD_TO_GROUP_MODE = 8;

    /**
     * The second vector marks contacts already in the conversation; null marks none.
     */
    public void initContactList(Vector contacts, Vector inGroupContacts);

    public void initEmptyScreen();

    public int getScreenState();

    public IViberContact getSelectedContact();

    public void refreshList(Vector contacts, boolean flag);
    
    public String createTitle();

    public void release();

    public void updateList();

}
