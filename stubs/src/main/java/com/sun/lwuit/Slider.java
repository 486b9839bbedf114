/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.geom.Dimension;

/** A progress bar; an infinite one (no known end) shows a block in the middle of the bar. */
public class Slider extends Label {
	private boolean infinite;

	public Slider() {
		super("");
	}

	public void setInfinite(boolean infinite) {
		this.infinite = infinite;
		repaint();
	}

	protected Dimension calcPreferredSize() {
		return new Dimension(Display.getInstance().getDisplayWidth() / 2, Font.getDefaultFont().getHeight() + padH());
	}

	public void paint(Graphics g) {
		int x = getX() + 2;
		int y = getY() + 2;
		int w = getWidth() - 5;
		int h = Math.min(getHeight() - 5, Font.getDefaultFont().getHeight());
		g.setColor(0x808080);
		g.drawRect(x, y, w, h);
		g.setColor(0x5060A0);
		// The fill never changes in this stub, while LWUIT fills by the slider's value.
		g.fillRect(x + (infinite ? w / 3 : 0) + 1, y + 1, w / 3, h - 1);
	}
}
