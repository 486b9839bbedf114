/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.events;

public interface ActionListener {
	void actionPerformed(ActionEvent evt);
}
