package com.ui.listeners;

/**
 * Told when the selected index of a list changes, with the old and the new index.
 */
public interface ScrollListener {
	/**
	 * Both indexes are given, so the old item and the new one can be updated.
	 */
	void onSelectionChanged(int oldIndex, int newIndex);
}
