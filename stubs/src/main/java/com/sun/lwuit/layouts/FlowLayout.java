/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.layouts;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;

/** The default layout: children left to right at their preferred sizes, wrapping to new rows. */
public class FlowLayout extends Layout {
	public void layoutContainer(Container parent) {
		int left = padding(parent, Component.LEFT);
		int right = parent.getWidth() - padding(parent, Component.RIGHT);
		int x = left;
		int y = padding(parent, Component.TOP);
		int rowH = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponentAt(i);
			int w = Math.min(outerW(c), right - left);
			if (x > left && x + w > right) {
				x = left;
				y += rowH;
				rowH = 0;
			}
			int h = outerH(c, w);
			place(c, x, y, w, h);
			x += w;
			rowH = Math.max(rowH, h);
		}
	}

	public Dimension getPreferredSize(Container parent) {
		int w = 0;
		int h = 0;
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponentAt(i);
			w += outerW(c);
			h = Math.max(h, outerH(c));
		}
		return new Dimension(w + padW(parent), h + padH(parent));
	}
}
