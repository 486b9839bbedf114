/*
 * Holds list items in a Vector and tracks a selected index. Each index change is reported to
 * scroll listeners through an EventDispatcher, so those listeners are called later on the UI
 * thread.
 */
package com.ui.screen;

import com.ui.listeners.Event;
import com.ui.listeners.ScrollListener;

import java.util.Vector;

public class ItemList {

	private EventDispatcher selectionListeners = new EventDispatcher();
	private EventDispatcher scrollListeners = new EventDispatcher();

	private int selectedIndex = 0;

	public int getCount() {
		return items.size();
	}

	/**
	 * Out-of-range indexes, including negatives, return null instead of throwing.
	 */
	public Object getItem(int n) {
		if (n < getCount() && n >= 0) {
			return items.elementAt(n);
		} else {
			return null;
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * No range check is made, and the event fires even when the index does not change, e.g.
	 * setting 3 while already at 3 sends (3, 3).
	 */
	public void setSelectedIndex(int selectedIndex) {
		int old = this.selectedIndex;
		this.selectedIndex = selectedIndex;
		scrollListeners.fireScrollEvent(old, this.selectedIndex);
	}

	public void addSelectionListener(Event l) {
		selectionListeners.addListener(l);
	}

	public void removeSelectionListener(Event l) {
		selectionListeners.removeListener(l);
	}

	public void addScrollListener(ScrollListener l) {
		scrollListeners.addListener(l);
	}

	public void removeScrollListener(ScrollListener l) {
		scrollListeners.removeListener(l);
	}

	private Vector items;

	public ItemList() {
		this.items = new Vector();
	}

	/**
	 * Uses the given vector itself, so later changes to it appear in the list.
	 */
	public ItemList(Vector users2) {
		this.items = users2;
	}

	public ItemList(Object[] users) {
		this.items = toVector(users);
	}

	/**
	 * A null array gives an empty list.
	 */
	private static Vector toVector(Object[] users) {
		if (users == null) {
			users = new Object[0];
		}
		Vector v = new Vector(users.length);
		for (int i = 0; i < users.length; i++) {
			v.addElement(users[i]);
		}
		return v;
	}
}
