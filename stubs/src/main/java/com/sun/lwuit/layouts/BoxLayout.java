/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;

/**
 * Children in one column (Y_AXIS: full width, preferred height each) or one row (X_AXIS:
 * preferred width each, full height; the last child takes the width left over).
 */
public class BoxLayout extends Layout {
	public static final int X_AXIS = 1;
	public static final int Y_AXIS = 2;

	private final int axis;

	public BoxLayout(int axis) {
		this.axis = axis;
	}

	public void layoutContainer(Container parent) {
		int x = padding(parent, Component.LEFT);
		int y = padding(parent, Component.TOP);
		int w = parent.getWidth() - padW(parent);
		int h = parent.getHeight() - padH(parent);
		int n = parent.getComponentCount();
		for (int i = 0; i < n; i++) {
			Component c = parent.getComponentAt(i);
			if (axis == Y_AXIS) {
				// no taller than the room left (all of it in a scrollable parent), so an inner scrollable child scrolls
				int ch = Math.min(outerH(c, w), Math.max(0, padding(parent, Component.TOP) + h - y));
				place(c, x, y, w, ch);
				y += ch;
			} else {
				int cw = outerW(c);
				if (i == n - 1) {
					cw = Math.max(cw, padding(parent, Component.LEFT) + w - x);
				}
				place(c, x, y, cw, h);
				x += cw;
			}
		}
	}

	public Dimension getPreferredSize(Container parent) {
		int w = 0;
		int h = 0;
		int inner = parent.getWidth() > 0 ? parent.getWidth() - padW(parent) : 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponentAt(i);
			if (axis == Y_AXIS) {
				w = Math.max(w, outerW(c));
				h += inner > 0 ? outerH(c, inner) : outerH(c);
			} else {
				w += outerW(c);
				h = Math.max(h, outerH(c));
			}
		}
		return new Dimension(w + padW(parent), h + padH(parent));
	}
}
