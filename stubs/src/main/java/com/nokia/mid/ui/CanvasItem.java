/*
 * Stand-in for the phone's com.nokia.mid.ui.CanvasItem (Nokia UI API): a system-drawn item placed
 * on a Canvas (its parent) at a position and size. Drawn over the parent while it is the current
 * screen and the item is visible (see OverlayDisplay).
 */
package com.nokia.mid.ui;

public abstract class CanvasItem {

	Object parent;
	int x, y, width, height;
	boolean visible;

	abstract OverlayDisplay.Layer layer();

	public void setParent(Object parent) {
		this.parent = parent;
		if (parent != null) {
			OverlayDisplay.addLayer(layer());
		} else {
			OverlayDisplay.removeLayer(layer());
		}
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		OverlayDisplay.repaintScreen();
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		OverlayDisplay.repaintScreen();
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		OverlayDisplay.repaintScreen();
	}

	/** Shown now: visible, and its parent is the current screen. */
	boolean shown(Object current) {
		return visible && parent != null && parent == current;
	}
}
