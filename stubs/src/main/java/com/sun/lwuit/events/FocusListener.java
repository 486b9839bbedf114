/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.events;

import com.sun.lwuit.Component;

public interface FocusListener {
	void focusGained(Component cmp);

	void focusLost(Component cmp);
}
