/*
 * Paints two concentric black rings at the centre of the map display as a cursor.
 */
package unnamed;

import com.nokia.maps.map.MapDisplay;

import javax.microedition.lcdui.Graphics;

public final class CursorOverlay extends MapComponent2
{
  private int cursorX;
  private int cursorY;

  public CursorOverlay()
  {
    super("DefaultCursor", "1.0");
  }

  public final void attach(MapDisplay mapdisplay)
  {
    super.attach(mapdisplay);
    // Offset by 3 so the 6-pixel ring is centred; on a 240 by 320 display it starts at (117, 157).
    cursorX = mapdisplay.getWidth() / 2 - 3;
    cursorY = mapdisplay.getHeight() / 2 - 3;
  }

  public final void paint(Graphics graphics)
  {
    graphics.setColor(0);
    graphics.drawRoundRect(cursorX, cursorY, 6, 6, 6, 6);
    // The 10-pixel ring is pulled back by 2 so both rings share one centre.
    graphics.drawRoundRect(cursorX - 2, cursorY - 2, 10, 10, 10, 10);
  }
}
