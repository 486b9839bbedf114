/*
 * Handles the choice made in the forward popup. It hides the menu and opens a contact picker for
 * the photo's message: with 7 for the contact label, or 8 for the group label. It then closes the
 * photo screen.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.bubble.ItemSelectListener;
import com.jalreren.s40.bubble.PopupMenu;
import com.jalreren.s40.contact.picker.ContactScreen;

final class ForwardListener implements ItemSelectListener {

    private final ViewPhotoScreen screen;

    private final PopupMenu menu;

    private final String contactLabel;

    private final String groupLabel;

    ForwardListener(ViewPhotoScreen screen, PopupMenu menu, String contactLabel, String groupLabel) {
        this.screen = screen;
        this.menu = menu;
        this.contactLabel = contactLabel;
        this.groupLabel = groupLabel;

    }

    public void onItemSelected(String text) {
        menu.hide();
        if (text.equals(contactLabel)) {
            new ContactScreen(7, ViewPhotoScreen.getChatSession(screen),
                    ViewPhotoScreen.getMediaItem(screen), false);
        } else if (text.equals(groupLabel)) {
            new ContactScreen(8, ViewPhotoScreen.getChatSession(screen),
                    ViewPhotoScreen.getMediaItem(screen), false);
        }
        // This runs after the picker is built because close() clears mediaItem. It also runs when
        // the text matches neither label.
        screen.close();
    }
}
