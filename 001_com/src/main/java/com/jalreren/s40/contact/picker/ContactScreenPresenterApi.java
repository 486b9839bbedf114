package com.jalreren.s40.contact.picker;

import com.jalreren.s40.data.Message;
import com.jalreren.s40.sync.Contact;

import java.util.Vector;

/**
 * Operations the contact picker view calls on its presenter.
 */
public interface ContactScreenPresenterApi {


    /**
     * Method is called when contact selected from list.
     * @param contact Contact that was selected
     * @param number Contact number that shown on screen, null if no specified.
     */
    void onContactSelected(Contact contact, String number);

    /**
     * Starts new conversation or group chat or adds specified contacts to existing group.
     * @param contacts Contacts for new group chat (when new group started) or for adding to existing group
     * @param source Screen display mode
     */
    void startConversation(Vector contacts, int source);

    /**
     * Switches to all contacts and rebuilds the search keys for them.
     */
    void showAllContacts();

    /**
     * Switches to Viber contacts only and rebuilds the search keys for them.
     */
    void showViberContacts();

    /**
     * Returns contact list depending on display mode
     * @param mode Screen display mode
     */
    Vector getContacts(int mode);

    /**
     * Performs search for specfied query around contact list
     * @param query Search query
     * @param mode Screen display mode
     */
    Vector searchContacts(String query, int mode);

    /**
     * Detaches the presenter's listeners; call this when the screen goes away.
     */
    void close();

    /**
     * 'Close' option selected, close screen.
     */
    void closeScreen();

    /**
     * 'Open' option selected. Data of contact (Object o) from contact list displays in new opened conversation
     * @param o Contact or ContactGroup object data of which to be shown
     */
    void openConversation(Message message, Object o, boolean activateScreen);

    /**
     * 'Send Message' option selected. Opens new conversation with specified contact
     * @param contact Contact with whom conversation must be started
     */
    void openConversationWith(Contact contact);

    /**
     * 'Invite' option selected, opens invite screen.
     */
    void addParticipants();

    /**
     * 'Create group' option selected, opens new screen for creating group.
     */
    void showOwnDetails();

    /**
     * Starts verifying the phone number in the background.
     * @param number Phone number to verify
     * @return the current result of the number check
     */
    boolean checkNumber(String number);

    /**
     * Returns, whether specified number is number of current user or not.
     * @param number Number to verify
     * @return true if number is number of current user, otherwise false.
     */
    boolean isOwnNumber(String number);

    /**
     * True for a contact that was synthesized from a numeric search query and not yet removed.
     */
    boolean isUnknownContact(Contact contact);

    /**
     * Adds selected contact into the contact list (to be able to add new contacts without syncing).
     * @param contact Contact to add to the list
     */
    void addSelectedContact(Contact contact);

    /**
     * Forgets a contact that was synthesized from a search; nothing happens if it is unknown.
     */
    void removeUnknownContact(Contact contact);
}
