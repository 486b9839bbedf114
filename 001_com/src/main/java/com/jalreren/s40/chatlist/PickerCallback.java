/*
 * Handles a choice from a popup menu opened for one contact list row.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.bubble.ItemSelectListener;
import com.jalreren.s40.bubble.PopupMenu;

final class PickerCallback implements ItemSelectListener {

    private final String[] options;

    private final PopupMenu picker;

    private final int index;

    private final ContactsListModel parent;

    PickerCallback(ContactsListModel model, String[] strings, PopupMenu gallery3, int i) {
        parent = model;
        options = strings;
        picker = gallery3;
        index = i;
    }

    public final void onItemSelected(String dialog) {
        // Only the first option acts: it hides the picker and asks the main screen's presenter to
        // remove the row at the stored index; other choices are ignored.
        if (dialog.equals(options[0])) {
            picker.hide();
            MainScreenView.presenterOf(ContactsListModel.getOwner(parent)).removeItem(index);
        }
    }

}
