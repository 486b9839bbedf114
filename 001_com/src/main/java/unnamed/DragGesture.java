/*
 * Turns key input into map zoom and pan: the x argument is compared with the '*' and '#' key codes
 * to zoom, and the y argument with the Canvas direction constants to pan. The three TileFilter
 * entry points differ only in the repeat value they pass on. With -1 they only report whether the
 * input is recognised, with 0 they apply one step, and with a positive count from the repeating
 * timer the step grows. Zoom is tried first, so pan runs only when x is not a zoom key. The other
 * three TileFilter methods always return false.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import com.norvedex.view.ScreenPoint;
import com.norvedex.view.TileFilter;

public final class DragGesture
	extends InputBehavior
	implements TileFilter
	{

	public DragGesture()
		{
		super("MapBehavior", "1.0");
		}

	public final TileFilter getTileFilter()
		{
		return this;
		}

	public final boolean isInBounds(int x, int y)
		{
		boolean handled = false;

		if (!handled)
			handled = zoomMap(x, -1);
		if (!handled)
			handled = panMap(y, -1);
		return handled;
		}

	public final boolean isEdgeTile(int x, int y)
		{
		boolean handled = false;

		if (!handled)
			handled = zoomMap(x, 0);
		if (!handled)
			handled = panMap(y, 0);
		return handled;
		}

	public final boolean isInBoundsAtZoom(int x, int y, int zoomLevel)
		{
		boolean handled = false;

		if (!handled)
			handled = zoomMap(x, zoomLevel);
		if (!handled)
			handled = panMap(y, zoomLevel);
		return handled;
		}

	public final boolean isCached(int x, int y)
		{
		return false;
		}

	public final boolean isLoaded(int x, int y)
		{
		return false;
		}

	public final boolean isVisible(int x, int y)
		{
		return false;
		}

	private synchronized boolean panMap(int command, int zoomToRepeat)
		{
		final int SPEED_DIVISOR = 32;
		boolean handled = false;

		int mapHeading = zoomToRepeat + 1;
		int displayWidth = mapView.getWidth();
		int boxWidth = displayWidth / SPEED_DIVISOR;
		// The pan step is the repeat count plus one, capped at a thirty-second of the view width.
		// On a 240-pixel view the cap is 7, so repeat 3 moves 4 pixels and repeat 10 moves 7.
		int frameSpread = mapHeading > boxWidth ? boxWidth : mapHeading;

		final ScreenPoint ZERO = new ScreenPoint(0, 0);
		ScreenPoint dir = null;
		switch (command)
			{
			case Canvas.UP:
				dir = new ScreenPoint(0, -frameSpread);
				handled = true;
				break;
			case Canvas.DOWN:
				dir = new ScreenPoint(0, frameSpread);
				handled = true;
				break;
			case Canvas.LEFT:
				dir = new ScreenPoint(-frameSpread, 0);
				handled = true;
				break;
			case Canvas.RIGHT:
				dir = new ScreenPoint(frameSpread, 0);
				handled = true;
				break;
			default:
				break;
			}
		if (handled)
			{
			if (zoomToRepeat >= 0)
				mapView.setLimits(ZERO, dir);
			}
		return handled;
		}

	private boolean zoomMap(int command, int zoomToRepeat)
		{
		boolean handled = false;

		int repetitions = zoomToRepeat > 0 ? zoomToRepeat : 1; // [0,1] else +zoomToRepeat
		double zoom = mapView.getZoomLevel();
		double zoomTo = zoom;

		// '*' zooms in, '#' zooms out
		final int ZOOM_IN_KEY = 42;
		final int ZOOM_OUT_KEY = 35;
		// Example: zoom 3, max 5 and repeat 4 give 7, which is clamped to 5.
		if (command == ZOOM_IN_KEY)
			{
			double limit = mapView.getMaxZoomLevel();
			// Zooming in is clamped to mapView.getMaxZoomLevel(), and zooming out is clamped to 0.
			zoomTo = zoomTo + repetitions > limit ? limit : zoomTo + repetitions;
			handled = true;
			} else if (command == ZOOM_OUT_KEY)
			{
			zoomTo = zoomTo - repetitions < 0 ? 0 : zoomTo - repetitions;
			handled = true;
			}
		if (handled)
			if (zoomToRepeat >= 0)
				mapView.zoomAt(zoomTo, 0, 0);
		return handled;
		}
	}
