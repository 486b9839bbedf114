/*
 * Calls onSelectionMoved on the picker when the list selection moves, and ignores reports where
 * the new index equals the previous one.
 */
package com.jalreren.s40.contact.picker;

import com.ui.listeners.ScrollListener;

final class SelectionListener implements ScrollListener {

    private final ContactScreen picker;

    SelectionListener(ContactScreen picker) {
        this.picker = picker;
    }

    public final void onSelectionChanged(int index, int prec) {
        if (index != prec) {
            ContactScreen.onSelectionMoved(picker);
        }
    }
}
