/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.list;

import java.util.Vector;

/** Items in a Vector plus the selected index. */
public class DefaultListModel implements ListModel {
	private final Vector items;
	private int selectedIndex;

	public DefaultListModel() {
		this(new Vector());
	}

	public DefaultListModel(Vector items) {
		this.items = items;
	}

	public Object getItemAt(int index) {
		return (index >= 0 && index < items.size()) ? items.elementAt(index) : null;
	}

	public int getSize() {
		return items.size();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int index) {
		// No listeners here; LWUIT notifies selection listeners.
		selectedIndex = index;
	}
}
