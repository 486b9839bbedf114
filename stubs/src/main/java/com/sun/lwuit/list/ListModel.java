/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.list;

public interface ListModel {
	Object getItemAt(int index);

	int getSize();

	int getSelectedIndex();

	void setSelectedIndex(int index);
}
