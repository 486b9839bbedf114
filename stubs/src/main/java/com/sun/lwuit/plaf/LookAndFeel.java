/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.plaf;

/** Look-and-feel switches; tensile drag (scrolling past the ends while dragging) is kept as a flag. */
public abstract class LookAndFeel {
	private boolean tensileDrag = true;

	public void setDefaultTensileDrag(boolean tensileDrag) {
		this.tensileDrag = tensileDrag;
	}

	public boolean isDefaultTensileDrag() {
		return tensileDrag;
	}
}
