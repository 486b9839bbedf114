/*
 * Stand-in for the phone's com.nokia.mid.ui.ElementListener (Nokia UI API): told when the user
 * selects an element of a CategoryBar.
 */
package com.nokia.mid.ui;

public interface ElementListener {
	void notifyElementSelected(CategoryBar bar, int index);
}
