/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.geom;

public class Rectangle {
	private final Dimension size;

	public Rectangle(int x, int y, int width, int height) {
		// x and y are dropped here; LWUIT's Rectangle keeps them.
		this.size = new Dimension(width, height);
	}

	public Dimension getSize() {
		return size;
	}
}
