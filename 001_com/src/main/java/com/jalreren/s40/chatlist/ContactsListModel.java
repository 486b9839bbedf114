/*
 * List component over a Vector of rows. On touch-screen devices, an item action opens a popup with
 * one localized DELETE entry, and a PickerCallback receives the chosen entry.
 */
package com.jalreren.s40.chatlist;

import com.b.a.textfield.ListComponent;
import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.PopupMenu;

import java.util.Vector;

final class ContactsListModel extends ListComponent {
	private final MainScreenView owner;

	ContactsListModel(MainScreenView mainscreenview, Vector vector) {
		super(vector);
		owner = mainscreenview;
	}

	protected final void onItemAction(int i, int j) {
		super.onItemAction(i, j);
		if (Viber.isTouchScreenDevice()) {
			// The view's ignore flag is set before the popup opens.
			MainScreenView.markIgnoreNextAction(owner, true);
			final String items[] = { MainScreenView.localizerOf(owner).get(
					"DELETE") };
			// The selected row is captured here, so the callback gets this row index even if the
			// selection changes while the popup is open.
			final int row = getSelectedIndex();
			PopupMenu menu = new PopupMenu(null, items, (byte) 0);
			menu.setListener(new PickerCallback(this, items, menu, row));
			menu.show();
		}
	}

	/**
	 * Static accessor that lets other classes in the package reach the owning view.
	 */
	static MainScreenView getOwner(ContactsListModel contactslistmodel) {
		return contactslistmodel.owner;
	}
}
