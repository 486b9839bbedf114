/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Style;

/** Text and/or an icon; the text sits beside the icon or, with setTextPosition(TOP/BOTTOM), above or below it. */
public class Label extends Component {
	private static final int GAP = 2;
	private String text;
	private Image icon;
	private int textPosition = RIGHT;
	private boolean endsWith3Points = true;

	public Label() {
		this("");
	}

	public Label(String text) {
		this.text = text == null ? "" : text;
		getUnselectedStyle().setPadding(2, 2, 2, 2);
		setFocusable(false);
	}

	public Label(Image icon) {
		this("");
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String t = text == null ? "" : text;
		if (!t.equals(this.text)) {
			this.text = t;
			invalidate();
		}
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		if (icon != this.icon) {
			this.icon = icon;
			invalidate();
		}
	}

	public void setTextPosition(int textPosition) {
		// Any value is taken here without a check, and one that is not LEFT, TOP or BOTTOM lays
		// out as RIGHT does; LWUIT throws IllegalArgumentException for anything but LEFT, RIGHT,
		// TOP or BOTTOM.
		this.textPosition = textPosition;
		invalidate();
	}

	/** Whether text too long for the label is cut and ended with "...". */
	public void setEndsWith3Points(boolean endsWith3Points) {
		this.endsWith3Points = endsWith3Points;
	}

	private boolean stacked() {
		return textPosition == TOP || textPosition == BOTTOM;
	}

	protected Dimension calcPreferredSize() {
		Font f = getUnselectedStyle().getFont();
		int tw = text.length() == 0 ? 0 : f.stringWidth(text);
		int th = text.length() == 0 ? 0 : f.getHeight();
		int iw = icon == null ? 0 : icon.getWidth();
		int ih = icon == null ? 0 : icon.getHeight();
		int gap = (tw > 0 && icon != null) ? GAP : 0;
		int w = stacked() ? Math.max(tw, iw) : tw + gap + iw;
		int h = stacked() ? th + gap + ih : Math.max(th, ih);
		return new Dimension(w + padW(), h + padH());
	}

	public void paint(Graphics g) {
		paintLabel(g, getX(), getY(), getWidth(), getHeight());
	}

	/** Paints icon and text aligned inside the box x, y, w, h less the padding. */
	void paintLabel(Graphics g, int x, int y, int w, int h) {
		Style s = getStyle();
		Font f = s.getFont();
		int ix = x + s.getPadding(LEFT);
		int iy = y + s.getPadding(TOP);
		int iw = w - s.getPadding(LEFT) - s.getPadding(RIGHT);
		int ih = h - s.getPadding(TOP) - s.getPadding(BOTTOM);
		int icW = icon == null ? 0 : icon.getWidth();
		int icH = icon == null ? 0 : icon.getHeight();
		int gap = (text.length() > 0 && icon != null) ? GAP : 0;
		String str = text;
		g.setFont(f);
		g.setColor(s.getFgColor());
		if (stacked()) {
			str = endsWith3Points ? fit(str, f, iw) : str;
			int th = str.length() == 0 ? 0 : f.getHeight();
			int top = iy + (ih - icH - gap - th) / 2;
			int iconY = textPosition == BOTTOM ? top : top + th + gap;
			int textY = textPosition == BOTTOM ? top + icH + gap : top;
			g.drawImage(icon, alignX(s, ix, iw, icW), iconY);
			g.drawString(str, alignX(s, ix, iw, f.stringWidth(str)), textY, s.getTextDecoration());
		} else {
			str = endsWith3Points ? fit(str, f, iw - icW - gap) : str;
			int tw = str.length() == 0 ? 0 : f.stringWidth(str);
			int left = alignX(s, ix, iw, icW + gap + tw);
			int iconX = textPosition == LEFT ? left + tw + gap : left;
			int textX = textPosition == LEFT ? left : left + icW + gap;
			g.drawImage(icon, iconX, iy + (ih - icH) / 2);
			g.drawString(str, textX, iy + (ih - f.getHeight()) / 2, s.getTextDecoration());
		}
	}

	static int alignX(Style s, int x, int w, int contentW) {
		if (s.getAlignment() == CENTER) {
			return x + (w - contentW) / 2;
		}
		return s.getAlignment() == RIGHT ? x + w - contentW : x;
	}

	/** The text cut to width w with "..." added when it does not fit. */
	static String fit(String str, Font f, int w) {
		if (f.stringWidth(str) <= w) {
			return str;
		}
		int n = str.length();
		while (n > 0 && f.stringWidth(str.substring(0, n) + "...") > w) {
			n--;
		}
		return str.substring(0, n) + "...";
	}
}
