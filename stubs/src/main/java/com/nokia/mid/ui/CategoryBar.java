/*
 * Stand-in for the phone's com.nokia.mid.ui.CategoryBar (Nokia UI API): the row of tab icons the
 * system shows at the bottom of the screen. Here it is drawn over the bottom of the current screen
 * (OverlayDisplay) while visible; a tap on an element selects it and tells the ElementListener.
 * The labels are not shown.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CategoryBar {

	private final Image[] selectedIcons;
	private final Image[] icons;
	private int highlight = 0x0000ff;
	private int selected = 0;
	private ElementListener listener;
	private boolean pressedInside;
	private final OverlayDisplay.Layer layer = new OverlayDisplay.Layer() {
		public void paint(Graphics g, Displayable current, int w, int h) {
			paintBar(g, w, h);
		}

		public boolean pointer(int type, int x, int y, Displayable current, int w, int h) {
			return pointerOnBar(type, x, y, w, h);
		}

		public boolean key(int type, int keyCode, Displayable current) {
			return false;
		}
	};

	/** The tree passes the icons for the selected state first, then those for the normal state. */
	public CategoryBar(Image[] selectedIcons, Image[] icons, String[] labels) {
		this.selectedIcons = selectedIcons;
		this.icons = icons;
	}

	public void setHighlightColour(int rgb) {
		highlight = rgb;
		OverlayDisplay.repaintScreen();
	}

	public void setElementListener(ElementListener listener) {
		this.listener = listener;
	}

	public void setSelectedIndex(int index) {
		selected = index;
		OverlayDisplay.repaintScreen();
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void setVisibility(boolean visible) {
		if (visible) {
			OverlayDisplay.addLayer(layer);
		} else {
			OverlayDisplay.removeLayer(layer);
		}
	}

	private int barHeight() {
		int h = 0;
		for (int i = 0; i < icons.length; i++) {
			h = Math.max(h, Math.max(icons[i].getHeight(), selectedIcons[i].getHeight()));
		}
		return h + 8;
	}

	private void paintBar(Graphics g, int w, int h) {
		int top = h - barHeight();
		int n = icons.length;
		g.setColor(0x202020);
		g.fillRect(0, top, w, h - top);
		for (int i = 0; i < n; i++) {
			int x = w * i / n, cell = w * (i + 1) / n - x;
			if (i == selected) {
				g.setColor(highlight);
				g.fillRect(x, top, cell, h - top);
			}
			g.drawImage(i == selected ? selectedIcons[i] : icons[i], x + cell / 2, top + (h - top) / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	private boolean pointerOnBar(int type, int x, int y, int w, int h) {
		boolean inside = y >= h - barHeight() && y < h && x >= 0 && x < w;
		if (type == OverlayDisplay.PRESSED) {
			pressedInside = inside;
		} else if (type == OverlayDisplay.RELEASED && pressedInside) {
			pressedInside = false;
			if (inside) {
				final int index = x * icons.length / w;
				selected = index;
				OverlayDisplay.repaintScreen();
				if (listener != null) {
					final ElementListener l = listener;
					OverlayDisplay.post(new Runnable() {
						public void run() {
							l.notifyElementSelected(CategoryBar.this, index);
						}
					});
				}
			}
			return true;
		}
		return pressedInside;
	}
}
