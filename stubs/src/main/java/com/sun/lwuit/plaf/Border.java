/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.plaf;

import com.sun.lwuit.Graphics;

/** A border: none, a line of some thickness, or a rounded line. */
public class Border {
	private static final int EMPTY = 0;
	private static final int LINE = 1;
	private static final int ROUND = 2;

	private final int type;
	private final int thickness;
	private final int arc;
	private final int color;

	private Border(int type, int thickness, int arc, int color) {
		this.type = type;
		this.thickness = thickness;
		this.arc = arc;
		this.color = color;
	}

	public static Border createEmpty() {
		return new Border(EMPTY, 0, 0, 0);
	}

	public static Border createLineBorder(int thickness, int color) {
		return new Border(LINE, thickness, 0, color);
	}

	public static Border createRoundBorder(int arcWidth, int arcHeight, int color) {
		// Both corners use the larger arc here; LWUIT keeps arc width and height apart.
		return new Border(ROUND, 1, Math.max(arcWidth, arcHeight), color);
	}

	/** Space the border takes on each side. */
	public int getThickness() {
		return thickness;
	}

	/** Paints the border around the rectangle x, y, w, h. */
	public void paint(Graphics g, int x, int y, int w, int h) {
		if (type == EMPTY || w <= 0 || h <= 0) {
			return;
		}
		int old = g.getColor();
		g.setColor(color);
		for (int i = 0; i < thickness; i++) {
			if (type == ROUND) {
				g.drawRoundRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i, arc, arc);
			} else {
				g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
			}
		}
		g.setColor(old);
	}
}
