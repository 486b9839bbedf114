package com.ui.screen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Small helper canvas, existing only to test if handset supports pointer events
 */
final class PointerCanvas extends Canvas {
	/**
	 * The manager argument is not used.
	 */
	PointerCanvas(ScreenManager sm) {
	}

	protected final void paint(Graphics g) {
	}
}
