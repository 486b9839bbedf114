/*
 * List model for the picker that wraps the caller's item vector and keeps a separate vector of
 * selected items. Locked contacts held by the picker always count as selected and can't be
 * toggled.
 */
package com.jalreren.s40.contact.picker;

import com.ui.screen.ItemList;
import com.jalreren.s40.sync.ViberContact;

import java.util.Vector;

final class SelectionModel extends ItemList {

    private final ContactScreen picker;
    private Vector selected;
    private Vector items2;

    public SelectionModel(ContactScreen picker, Vector items) {
        this.picker = picker;
        this.selected = new Vector();
        this.items2 = new Vector();

        // The caller's vector is used directly, so replacements made through setItem show in it.
        this.items2 = items;
        this.selected.removeAllElements();

    }
    private int index;

    public final void setSelectedIndex(int index) {
        this.index = index;
    }

    public final void toggle(Object obj) {

        // locked contacts can't be toggled
        if (ContactScreen.getLockedContacts(picker) != null && ContactScreen.getLockedContacts(picker).size() != 0 && ContactScreen.getLockedContacts(picker).contains(obj)) {
            return;
        }
        if (selected.contains(obj)) {
            selected.removeElement(obj);
            ContactScreen.decrementSelection(picker);
        } else if (ContactScreen.getSelectionCount(picker) < 15) {
            selected.addElement(obj);
            ContactScreen.incrementSelection(picker);
        }
        // The title is refreshed even when nothing changed.
        ContactScreen.refreshTitle(picker);
    }

    public final boolean isSelected(Object obj) {

        if (ContactScreen.getLockedContacts(picker) != null && ContactScreen.getLockedContacts(picker).size() != 0 && ContactScreen.getLockedContacts(picker).contains(obj)) {
            return true;
        }
        return selected.contains(obj);
    }

    public final int getCount() {
        return items2.size();
    }

    /**
     * The index is set only through setSelectedIndex and is not tied to the selected vector.
     */
    public final int getSelectedIndex() {
        return index;
    }

    public final Vector getSelectedItems() {
        return selected;
    }

    public final Object getItem(int pos) {
        return items2.elementAt(pos);
    }

    public final void setItem(int pos, ViberContact item) {
        // Out-of-range positions and null items are ignored; otherwise the item is replaced in
        // place.
        if (item != null && pos >= 0 && pos < items2.size()) {
            items2.removeElementAt(pos);
            items2.insertElementAt(item, pos);
        }
    }
}
