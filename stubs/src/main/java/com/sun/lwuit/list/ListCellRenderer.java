/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.list;

import com.sun.lwuit.Component;
import com.sun.lwuit.List;

public interface ListCellRenderer {
	Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected);

	/** A component painted behind the selected row, or null. */
	Component getListFocusComponent(List list);
}
