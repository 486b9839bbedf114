/*
 * Draws a black cursor of two concentric circles, 6 and 10 pixels wide, at the map centre. The
 * position is computed only in attachTo from the MapView size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.norvedex.view.MapView;

public final class ZoomGesture extends InputBehavior {

	private int cursorX;
	private int cursorY;

	public ZoomGesture() {
		super("DefaultCursor", "1.0");
	}

	public final void attachTo(MapView mv) {
		super.attachTo(mv);
		cursorX = mv.getWidth() / 2 - 3;
		cursorY = mv.getHeight() / 2 - 3;
	}

	public final void draw(Graphics g) {
		g.setColor(0x000000);
		g.drawRoundRect(cursorX, cursorY, 6, 6, 6, 6);
		g.drawRoundRect(cursorX - 2, cursorY - 2, 10, 10, 10, 10);
	}
}
