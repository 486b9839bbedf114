/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;

/**
 * Places a container's children (bounds relative to the container) inside its padding, by their
 * preferred sizes and margins.
 */
public abstract class Layout {
	public abstract void layoutContainer(Container parent);

	public abstract Dimension getPreferredSize(Container parent);

	static int margin(Component c, int side) {
		return c.getUnselectedStyle().getMargin(side);
	}

	static int padding(Component c, int side) {
		return c.getUnselectedStyle().getPadding(side);
	}

	/** Sets a child's bounds inside the box x, y, w, h less the child's margins. */
	static void place(Component c, int x, int y, int w, int h) {
		int l = margin(c, Component.LEFT);
		int t = margin(c, Component.TOP);
		c.setX(x + l);
		c.setY(y + t);
		c.setWidth(Math.max(0, w - l - margin(c, Component.RIGHT)));
		c.setHeight(Math.max(0, h - t - margin(c, Component.BOTTOM)));
	}

	static int outerW(Component c) {
		return c.getPreferredW() + margin(c, Component.LEFT) + margin(c, Component.RIGHT);
	}

	/** Preferred height with margins, measured at the width the child would get from w. */
	static int outerH(Component c, int w) {
		c.setWidth(Math.max(0, w - margin(c, Component.LEFT) - margin(c, Component.RIGHT)));
		return c.getPreferredH() + margin(c, Component.TOP) + margin(c, Component.BOTTOM);
	}

	static int outerH(Component c) {
		return c.getPreferredH() + margin(c, Component.TOP) + margin(c, Component.BOTTOM);
	}

	static int padW(Container p) {
		return padding(p, Component.LEFT) + padding(p, Component.RIGHT);
	}

	static int padH(Container p) {
		return padding(p, Component.TOP) + padding(p, Component.BOTTOM);
	}
}
