package com.jalreren.s40.bubble;

/**
 * Turns a popup index into the item text at that position in PopupMenu's items and passes the text
 * to the menu's listener.
 */
final class SelectionForwarder implements IndexSelectListener {
    private final PopupMenu menu;

    SelectionForwarder(PopupMenu menu) {
        this.menu = menu;
    }

    /**
     * The index matches items because refreshPopupItems fills the popup from items in the same
     * order.
     */
    public final void onIndexSelected(int index) {
        if (PopupMenu.getListener(this.menu) != null) {
            PopupMenu.getListener(this.menu).onItemSelected(((Object) PopupMenu.getItems(this.menu).elementAt(index)).toString());
        }
    }
}
