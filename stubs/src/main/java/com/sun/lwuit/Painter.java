/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.geom.Rectangle;

/** Paints a component's background inside the given rectangle. */
public interface Painter {
	void paint(Graphics g, Rectangle rect);
}
