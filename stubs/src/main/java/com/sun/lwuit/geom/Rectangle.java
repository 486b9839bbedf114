/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.geom;

public class Rectangle {
	private final int x;
	private final int y;
	private final Dimension size;

	public Rectangle(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.size = new Dimension(width, height);
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Dimension getSize() {
		return size;
	}
}
