/*
 * Mutable rectangle with public fields that offers containment and overlap tests.
 */
package com.ui.screen;

public final class Rect {

	public int x, y, width, height;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Copies the dimension's width and height, so later changes to the dimension do not affect
	 * this rectangle.
	 */
	public Rect(int x, int y, Dimension dimension) {
		this.x = x;
		this.y = y;
		width = dimension.getWidth();
		height = dimension.getHeight();
	}

	/**
	 * Edges are inclusive: rectangle (0,0,10,10) contains (5,5,5,5), since 0+10 >= 5+5.
	 */
	public final boolean contains(int px, int py, int pwidth, int pheight) {
		return (x <= px && y <= py && x + width >= px + pwidth && y + height >= py
				+ pheight);
	}

	public final boolean intersects(int px, int py, int pwidth, int pheight) {
		return overlaps(x, y, width, height, px, py, pwidth, pheight);
	}

	/**
	 * A rectangle with zero or negative width or height overlaps nothing. Rectangles that only
	 * share an edge do not overlap: (0,0,10,10) and (10,0,5,5) give r1wOffset 10 <= r2x 10, so the
	 * result is false.
	 */
	public static boolean overlaps(int r1x, int r1y, int r1w, int r1h,
			int r2x, int r2y, int r2w, int r2h) {
		if (r2w <= 0 || r2h <= 0 || r1w <= 0 || r1h <= 0) {
			return false;
		}
		int r2wOffset = r2w + r2x;
		int r2hOffset = r2h + r2y;
		int r1wOffset = r1w + r1x;
		int r1hOffset = r1h + r1y;

		if ((r2wOffset >= r2x) && (r2wOffset <= r1x) || (r2hOffset >= r2y)
				&& (r2hOffset <= r1y) || (r1wOffset >= r1x)
				&& (r1wOffset <= r2x) || (r1hOffset >= r1y)
				&& (r1hOffset <= r2y)) {
			return false;
		}
		return true;
	}

	public final int getX() {
		return x;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final Dimension getSize() {
		return new Dimension(width, height);
	}

	public final String toString() {
		return new StringBuffer().append("x=").append(x).append(", y=").append(
				y).append(", wid=").append(width).append(", hei=").append(height)
				.toString();
	}
}
