/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.table;

import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.Layout;

/** A grid of rows x columns filled row by row; each column as wide as its widest child. */
public class TableLayout extends Layout {
	private final int rows;
	private final int columns;

	public TableLayout(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
	}

	private int[] colWidths(Container parent) {
		int[] w = new int[columns];
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponentAt(i);
			w[i % columns] = Math.max(w[i % columns], c.getPreferredW() + margins(c, Component.LEFT, Component.RIGHT));
		}
		return w;
	}

	private int[] rowHeights(Container parent) {
		int n = Math.max(rows, (parent.getComponentCount() + columns - 1) / columns);
		int[] h = new int[n];
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponentAt(i);
			h[i / columns] = Math.max(h[i / columns], c.getPreferredH() + margins(c, Component.TOP, Component.BOTTOM));
		}
		return h;
	}

	private static int margins(Component c, int a, int b) {
		return c.getUnselectedStyle().getMargin(a) + c.getUnselectedStyle().getMargin(b);
	}

	/**
	 * Children fill the cells one after another in the order they were added, whereas LWUIT's
	 * TableLayout also reads per-cell constraints (spans, width and height percentages,
	 * alignment).
	 */
	public void layoutContainer(Container parent) {
		int[] w = colWidths(parent);
		int[] h = rowHeights(parent);
		int y = parent.getUnselectedStyle().getPadding(Component.TOP);
		for (int r = 0, i = 0; r < h.length; r++) {
			int x = parent.getUnselectedStyle().getPadding(Component.LEFT);
			for (int col = 0; col < columns && i < parent.getComponentCount(); col++, i++) {
				Component c = parent.getComponentAt(i);
				int l = c.getUnselectedStyle().getMargin(Component.LEFT);
				int t = c.getUnselectedStyle().getMargin(Component.TOP);
				c.setX(x + l);
				c.setY(y + t);
				c.setWidth(w[col] - margins(c, Component.LEFT, Component.RIGHT));
				c.setHeight(h[r] - margins(c, Component.TOP, Component.BOTTOM));
				x += w[col];
			}
			y += h[r];
		}
	}

	public Dimension getPreferredSize(Container parent) {
		int[] w = colWidths(parent);
		int[] h = rowHeights(parent);
		int tw = 0;
		int th = 0;
		for (int i = 0; i < w.length; i++) {
			tw += w[i];
		}
		for (int i = 0; i < h.length; i++) {
			th += h[i];
		}
		return new Dimension(tw + parent.getUnselectedStyle().getPadding(Component.LEFT) + parent.getUnselectedStyle().getPadding(Component.RIGHT),
				th + parent.getUnselectedStyle().getPadding(Component.TOP) + parent.getUnselectedStyle().getPadding(Component.BOTTOM));
	}
}
