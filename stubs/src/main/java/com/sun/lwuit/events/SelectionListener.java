/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.events;

public interface SelectionListener {
	void selectionChanged(int oldSelected, int newSelected);
}
