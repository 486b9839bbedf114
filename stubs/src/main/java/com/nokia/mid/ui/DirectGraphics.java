/*
 * Stand-in for the phone's com.nokia.mid.ui.DirectGraphics (Nokia UI API): extra drawing on an
 * lcdui Graphics, got from DirectUtils.getDirectGraphics.
 */
package com.nokia.mid.ui;

public interface DirectGraphics {
	/** Fills the polygon of n points from the two arrays with a colour 0xAARRGGBB (alpha blended). */
	void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int n, int argbColor);
}
