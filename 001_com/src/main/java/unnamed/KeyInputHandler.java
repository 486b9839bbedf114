/*
 * Dispatches key input to the tile filters of a LayerList's layers and drives key repeat. A press
 * goes to isEdgeTile and a drag to isInBounds, layer by layer until one returns true, and both
 * first cancel any running repeat. repeatAt starts run. run asks every layer's isInBoundsAtZoom
 * with a rising count and reschedules itself every 100 ms through TouchState, until the next press
 * or drag stops it.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import com.norvedex.view.Layer;

public final class KeyInputHandler implements Runnable {

	private Canvas ui;
	private TouchState scheduler;
	private RunnableTask repeat;
	private int lastX = -1;
	private int lastY = -1;
	private int lastZoom = 0;
	private LayerList layers;

	public KeyInputHandler(Canvas ui, TouchState ts, LayerList layers) {
		this.ui = ui;
		this.scheduler = ts;
		this.layers = layers;
	}

	public final void run() {
		// stopRepeat resets the count to 0, so filters see 1, 2, 3 on successive ticks.
		++lastZoom;
		Layer[] toRefresh = layers.getLayers();
		for (int i = 0; i < toRefresh.length; ++i) {
			Layer v = toRefresh[i];
			if (v.getTileFilter() == null)
				continue;
			if (v.getTileFilter().isInBoundsAtZoom(lastX, lastY, lastZoom))
				ui.repaint();
		}repeat = scheduler.schedule(this, 100);
	}

	private void stopRepeat() {
		lastZoom = 0;
		if (repeat != null) {
			repeat.cancel();
			repeat = null;
		}
	}


	public final boolean handlePress(int x, int y) {
		stopRepeat();
		lastX = x;
		lastY = y;
		boolean handled = false;

		Layer[] toRefresh = layers.getLayers();
		for (int i = 0; i < toRefresh.length && !handled; ++i) {
			Layer v = toRefresh[i];
			if (v.getTileFilter() == null)
				continue;
			handled = v.getTileFilter().isEdgeTile(x, y);
		}
		if (handled)
			ui.repaint();
		return handled;
	}


	public final void repeatAt(int x, int y) {
		lastX = x;
		lastY = y;
		if (repeat == null)
			run();
	}


	public final boolean handleDrag(int x, int y) {
		stopRepeat();
		lastX = x;
		lastY = y;
		boolean handled = false;

		Layer[] tilesToUpdate = layers.getLayers();
		for (int i = 0; i < tilesToUpdate.length && !handled; ++i) {
			Layer v = tilesToUpdate[i];
			if (v.getTileFilter() == null)
				continue;
			handled = v.getTileFilter().isInBounds(x, y);
		}
		if (handled)
			ui.repaint();
		return handled;
	}
}
