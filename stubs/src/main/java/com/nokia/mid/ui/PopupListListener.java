/*
 * Stand-in for the phone's com.nokia.mid.ui.PopupListListener (Nokia UI API): told when the user
 * picks an item of a PopupList or dismisses it.
 */
package com.nokia.mid.ui;

public interface PopupListListener {
	void itemSelected(PopupList list, PopupListItem item);

	void listDismissed(PopupList list);
}
