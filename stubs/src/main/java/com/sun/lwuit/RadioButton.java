/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Style;

/** A button with a round mark; choosing it selects it within its ButtonGroup. */
public class RadioButton extends Button {
	private static final int MARK = 12;
	ButtonGroup group;
	private boolean selected;

	public RadioButton(String text) {
		super(text);
		Style s = getUnselectedStyle();
		s.setBorder(null);
		s.setBgTransparency(0);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		if (selected && group != null) {
			group.clearSelection();
		}
		this.selected = selected;
		repaint();
	}

	public void released() {
		setSelected(true);
		super.released();
	}

	protected Dimension calcPreferredSize() {
		Dimension d = super.calcPreferredSize();
		return new Dimension(d.getWidth() + MARK + 4, Math.max(d.getHeight(), MARK + padH()));
	}

	public void paint(Graphics g) {
		Style s = getStyle();
		int mx = getX() + s.getPadding(LEFT);
		int my = getY() + (getHeight() - MARK) / 2;
		g.setColor(0xffffff);
		g.fillArc(mx, my, MARK, MARK, 0, 360);
		g.setColor(0x404040);
		g.drawArc(mx, my, MARK, MARK, 0, 360);
		if (selected) {
			g.fillArc(mx + 3, my + 3, MARK - 5, MARK - 5, 0, 360);
		}
		paintLabel(g, getX() + MARK + 4, getY(), getWidth() - MARK - 4, getHeight());
	}
}
