/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.plaf;

/** Look-and-feel switches; this renderer has no tensile drag (scrolling past the ends while dragging). */
public abstract class LookAndFeel {
	/**
	 * Ignored here; LWUIT stores the flag.
	 */
	public void setDefaultTensileDrag(boolean tensileDrag) {
	}
}
