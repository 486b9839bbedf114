/*
 * Stand-in for the phone's com.nokia.mid.ui.PopupListItem (Nokia UI API): one text entry of a
 * PopupList.
 */
package com.nokia.mid.ui;

public class PopupListItem {

	final String text;

	public PopupListItem(String text) {
		this.text = text;
	}
}
