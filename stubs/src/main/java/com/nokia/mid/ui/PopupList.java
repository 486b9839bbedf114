/*
 * Stand-in for the phone's com.nokia.mid.ui.PopupList (Nokia UI API): the system's popup menu.
 * While visible it is drawn as a box of rows in the middle of the current screen (OverlayDisplay)
 * and takes all input: a tap on a row (or up/down and fire) hides it and reports the item, a tap
 * outside hides it and reports the dismissal.
 */
package com.nokia.mid.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PopupList {

	private final String title;
	private final Vector items = new Vector();
	private PopupListListener listener;
	private int highlighted;
	private final OverlayDisplay.Layer layer = new OverlayDisplay.Layer() {
		public void paint(Graphics g, Displayable current, int w, int h) {
			paintList(g, w, h);
		}

		public boolean pointer(int type, int x, int y, Displayable current, int w, int h) {
			if (type == OverlayDisplay.RELEASED) {
				int row = rowAt(x, y, w, h);
				close(row >= 0 && row < items.size() ? (PopupListItem) items.elementAt(row) : null);
			}
			return true;
		}

		public boolean key(int type, int keyCode, Displayable current) {
			int action = current instanceof Canvas && type != OverlayDisplay.RELEASED ? ((Canvas) current).getGameAction(keyCode) : 0;
			if (action == Canvas.UP || action == Canvas.DOWN) {
				highlighted = (highlighted + (action == Canvas.UP ? items.size() - 1 : 1)) % Math.max(1, items.size());
				OverlayDisplay.repaintScreen();
			} else if (action == Canvas.FIRE && highlighted < items.size()) {
				close((PopupListItem) items.elementAt(highlighted));
			}
			return true;
		}
	};

	public PopupList() {
		this(null);
	}

	public PopupList(String title) {
		this.title = title;
	}

	public void appendItem(PopupListItem item) {
		items.addElement(item);
	}

	public PopupListItem getItem(int index) {
		return (PopupListItem) items.elementAt(index);
	}

	public void removeItemAt(int index) {
		items.removeElementAt(index);
	}

	public int size() {
		return items.size();
	}

	public void setListener(PopupListListener listener) {
		this.listener = listener;
	}

	public void setVisible(boolean visible) {
		if (visible) {
			highlighted = 0;
			OverlayDisplay.addLayer(layer);
		} else {
			OverlayDisplay.removeLayer(layer);
		}
	}

	/** Hides the list and tells the listener: the item picked, or a dismissal when item is null. */
	private void close(final PopupListItem item) {
		setVisible(false);
		final PopupListListener l = listener;
		if (l != null) {
			OverlayDisplay.post(new Runnable() {
				public void run() {
					if (item != null) {
						l.itemSelected(PopupList.this, item);
					} else {
						l.listDismissed(PopupList.this);
					}
				}
			});
		}
	}

	private static int rowHeight() {
		return Font.getDefaultFont().getHeight() + 8;
	}

	private int firstRowTop(int h) {
		int rows = items.size() + (title != null ? 1 : 0);
		return (h - rows * rowHeight()) / 2 + (title != null ? rowHeight() : 0);
	}

	/** The row under (x, y), -1 above the rows, -2 beside the box. */
	private int rowAt(int x, int y, int w, int h) {
		if (x < 10 || x >= w - 10) {
			return -2;
		}
		int dy = y - firstRowTop(h);
		return dy < 0 ? -1 : dy / rowHeight();
	}

	private void paintList(Graphics g, int w, int h) {
		int rh = rowHeight(), top = firstRowTop(h);
		int boxTop = title != null ? top - rh : top;
		g.setColor(0xffffff);
		g.fillRect(10, boxTop, w - 20, top + items.size() * rh - boxTop);
		g.setColor(0x000000);
		g.drawRect(10, boxTop, w - 21, top + items.size() * rh - boxTop - 1);
		g.setFont(Font.getDefaultFont());
		if (title != null) {
			g.drawString(title, w / 2, boxTop + 4, Graphics.TOP | Graphics.HCENTER);
		}
		for (int i = 0; i < items.size(); i++) {
			if (i == highlighted) {
				g.setColor(0xc0d8ff);
				g.fillRect(11, top + i * rh, w - 22, rh);
			}
			g.setColor(0x000000);
			g.drawString(((PopupListItem) items.elementAt(i)).text, 16, top + i * rh + 4, Graphics.TOP | Graphics.LEFT);
		}
	}
}
