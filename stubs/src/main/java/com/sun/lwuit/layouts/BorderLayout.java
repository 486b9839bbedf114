/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;

/** North and south take their preferred height, west and east their preferred width, center the rest. */
public class BorderLayout extends Layout {
	public static final String CENTER = "Center";
	public static final String NORTH = "North";
	public static final String SOUTH = "South";
	public static final String EAST = "East";
	public static final String WEST = "West";

	private Component get(Container parent, String where) {
		Component found = null;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponentAt(i);
			Object k = parent.getComponentConstraint(c);
			// A child added with no constraint counts as center here, whereas LWUIT's BorderLayout
			// throws IllegalArgumentException when a child is added without one; when two children
			// share a side, only the last is laid out.
			if (where.equals(k) || (k == null && where == CENTER)) {
				found = c;
			}
		}
		return found;
	}

	public void layoutContainer(Container parent) {
		int left = padding(parent, Component.LEFT);
		int top = padding(parent, Component.TOP);
		int right = parent.getWidth() - padding(parent, Component.RIGHT);
		int bottom = parent.getHeight() - padding(parent, Component.BOTTOM);
		Component c = get(parent, NORTH);
		if (c != null) {
			int h = outerH(c, right - left);
			place(c, left, top, right - left, h);
			top += h;
		}
		c = get(parent, SOUTH);
		if (c != null) {
			int h = outerH(c, right - left);
			place(c, left, bottom - h, right - left, h);
			bottom -= h;
		}
		c = get(parent, WEST);
		if (c != null) {
			int w = outerW(c);
			place(c, left, top, w, bottom - top);
			left += w;
		}
		c = get(parent, EAST);
		if (c != null) {
			int w = outerW(c);
			place(c, right - w, top, w, bottom - top);
			right -= w;
		}
		c = get(parent, CENTER);
		if (c != null) {
			place(c, left, top, right - left, bottom - top);
		}
	}

	public Dimension getPreferredSize(Container parent) {
		int inner = parent.getWidth() > 0 ? parent.getWidth() - padW(parent) : 0;
		int w = 0;
		int h = 0;
		int midW = 0;
		int midH = 0;
		String[] edges = {NORTH, SOUTH};
		for (int i = 0; i < edges.length; i++) {
			Component c = get(parent, edges[i]);
			if (c != null) {
				w = Math.max(w, outerW(c));
				h += inner > 0 ? outerH(c, inner) : outerH(c);
			}
		}
		String[] mids = {WEST, CENTER, EAST};
		for (int i = 0; i < mids.length; i++) {
			Component c = get(parent, mids[i]);
			if (c != null) {
				midW += outerW(c);
				midH = Math.max(midH, outerH(c));
			}
		}
		return new Dimension(Math.max(w, midW) + padW(parent), h + midH + padH(parent));
	}
}
