package com.jalreren.s40.contact.picker;

import com.jalreren.s40.sync.Contact;

import java.util.Vector;

/**
 * The view driven by ContactScreenPresenter. The presenter casts it to Canvas to repaint it.
 */
public interface ContactScreenView {

    void showAlert(String header, String msg);

    /**
     * Sets search mode
     * @param toSearch true to activate search mode
     */
    void setSearching(boolean toSearch);

    /**
     * Shows specified contact list
     * @param contacts List of contact to show
     * @param selected List of contact that must be marked as selected (can be null if no selected items is required)
     */
    void showContacts(Vector contacts, Vector selected);

    /**
     * Shows specified contact list
     * @param contacts List of contact to show
     */
    void showList(Vector contacts, boolean reset);

    /**
     * Shows the numbers of a contact that has several registered numbers
     * @param contact
     */
    void showGroup(Contact contact);

    /**
     * Shows specified contact
     * @param contact
     */
    void showContact(Contact contact);

    /**
     * Shown instead of a list when the list for the current mode is empty or null.
     */
    void showEmpty();

    /**
     * Returns whether search is active or not
     * @return true if search is active, otherwise false
     */
    boolean isSearching();

    /**
     * Refresh contact list
     */
    void refreshView();

    /**
     * Returns the screen display mode
     * 
     * @return screen display mode
     */
    int getMode();

    /**
     * Closes the screen; the presenter calls this before opening another screen.
     */
    void close();
}
