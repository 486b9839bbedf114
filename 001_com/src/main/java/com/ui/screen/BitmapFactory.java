package com.ui.screen;

import javax.microedition.lcdui.Graphics;

/**
 * A border or background painter for a component's bounds: empty, a plain line, rounded corners,
 * a filled rounded shape or a vertical gradient.
 */
public final class BitmapFactory {
	private static final int EMPTY = 0;
	private static final int LINE = 1;
	private static final int ROUND = 2;
	private static final int FILLED = 3;
	private static final int GRADIENT = 4;

	/**
	 * Created lazily; every caller gets the same instance.
	 */
	private static BitmapFactory defaultBorder = null;

	private final int type;
	/**
	 * Line thickness for LINE; arc width for ROUND and FILLED.
	 */
	private final int a;
	private final int b;
	/**
	 * Null for EMPTY and ROUND, one colour for LINE and FILLED. For GRADIENT there are four: top
	 * line, start, bottom line, end.
	 */
	private final int[] colors;

	private BitmapFactory(int type, int a, int b, int[] colors) {
		this.type = type;
		this.a = a;
		this.b = b;
		this.colors = colors;
	}

	/**
	 * A border that paints nothing.
	 */
	public static BitmapFactory createEmptyBorder() {
		return new BitmapFactory(EMPTY, 0, 0, null);
	}

	/**
	 * The shared default border: a one pixel grey line.
	 */
	public static BitmapFactory createDefaultBorder() {
		if (defaultBorder == null) {
			defaultBorder = createBorder(1, 0x999999);
		}
		return defaultBorder;
	}

	/**
	 * A rectangular line of the given thickness and colour.
	 */
	public static BitmapFactory createBorder(int thickness, int color) {
		return new BitmapFactory(LINE, thickness, 0, new int[] { color });
	}

	/**
	 * Rounded corners; the shape is filled with the style's background colour when that is opaque,
	 * and outlined with its foreground colour otherwise.
	 */
	public static BitmapFactory createRoundBorder(int arcWidth, int arcHeight) {
		return new BitmapFactory(ROUND, arcWidth, arcHeight, null);
	}

	/**
	 * A rounded shape filled with its own colour.
	 */
	public static BitmapFactory createFilledBorder(int arcWidth, int arcHeight, int color) {
		return new BitmapFactory(FILLED, arcWidth, arcHeight, new int[] { color });
	}

	/**
	 * A vertical gradient from the second colour at the top to the fourth at the bottom, with a
	 * top line in the first colour and a bottom line in the third.
	 */
	public static BitmapFactory createGradient(int top, int from, int bottom, int to) {
		return new BitmapFactory(GRADIENT, 0, 0, new int[] { top, from, bottom, to });
	}

	/**
	 * True when painting covers the whole area, so no background colour is needed under it.
	 */
	public final boolean fills(boolean opaque) {
		// EMPTY and LINE never cover the area. ROUND covers it only when opaque, because it then
		// fills with the background.
		return type == FILLED || type == GRADIENT || (type == ROUND && opaque);
	}

	/**
	 * Paints into the rectangle; background and foreground come from the style being painted.
	 */
	public final void paint(Graphics g, int x, int y, int w, int h, int background, int foreground, boolean opaque) {
		// A zero or negative size paints nothing.
		if (w <= 0 || h <= 0) {
			return;
		}
		// The caller's colour is restored after painting.
		int color = g.getColor();
		switch (type) {
			case LINE:
				g.setColor(colors[0]);
				// Each pass is inset by one pixel and stops before the rectangle would vanish:
				// thickness 3 on a 4x10 area draws two rings.
				for (int i = 0; i < a && i * 2 < w && i * 2 < h; i++) {
					// drawRect covers width plus one pixel, hence the minus one.
					g.drawRect(x + i, y + i, w - 1 - i * 2, h - 1 - i * 2);
				}
				break;
			case ROUND:
				if (opaque) {
					g.setColor(background);
					g.fillRoundRect(x, y, w, h, a, b);
				} else {
					g.setColor(foreground);
					// The outline is one pixel smaller, since drawRoundRect covers one pixel more
					// than fillRoundRect.
					g.drawRoundRect(x, y, w - 1, h - 1, a, b);
				}
				break;
			case FILLED:
				g.setColor(colors[0]);
				g.fillRoundRect(x, y, w, h, a, b);
				break;
			case GRADIENT:
				// Row i takes the fraction i/h, so the last row stops one step short of the end
				// colour. With h = 4 from 0x000000 to 0xFFFFFF, each channel goes 0x00, 0x3F,
				// 0x7F, 0xBF.
				for (int i = 0; i < h; i++) {
					g.setColor(blend(colors[1], colors[3], i, h));
					g.drawLine(x, y + i, x + w - 1, y + i);
				}
				// The top and bottom lines are drawn over the first and last gradient rows; when h
				// is 1, the bottom line wins.
				g.setColor(colors[0]);
				g.drawLine(x, y, x + w - 1, y);
				g.setColor(colors[2]);
				g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
				break;
			default:
				break;
		}
		g.setColor(color);
	}

	private static int blend(int from, int to, int step, int steps) {
		// Each channel is blended on its own, dividing toward zero, and the alpha byte is dropped.
		// From 200 to 100 at step 1 of 3 gives 200 - 33 = 167.
		int r = ((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * step / steps;
		int gr = ((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * step / steps;
		int b = (from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * step / steps;
		return (r << 16) | (gr << 8) | b;
	}
}
