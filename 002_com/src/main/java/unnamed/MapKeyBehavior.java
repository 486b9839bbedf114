/*
 * Maps keys to map moves: the '*' and '#' key codes change the zoom level, and any other key pans
 * by its game action. Each event passes a repeat value: -1 on press, 0 on release and the tick
 * count on repeat. A press only claims the key, the release applies one step, and repeats apply
 * growing steps.
 */
package unnamed;

import com.nokia.maps.map.EventListener;
import com.nokia.maps.map.Point;

public final class MapKeyBehavior extends MapComponent2
  implements EventListener
{
  public MapKeyBehavior()
  {
    super("MapBehavior", "1.0");
  }

  public final EventListener getEventListener()
  {
    return this;
  }

  public final boolean keyPressed(int i, int j)
  {
    boolean flag;
    if (!(flag = zoomByKey(i, -1)))
      flag = panByKey(j, -1);
    return flag;
  }

  public final boolean keyReleased(int i, int j)
  {
    boolean flag;
    if (!(flag = zoomByKey(i, 0)))
      flag = panByKey(j, 0);
    return flag;
  }

  public final boolean keyRepeated(int i, int j, int k)
  {
    boolean flag;
    if (!(flag = zoomByKey(i, k)))
      flag = panByKey(j, k);
    return flag;
  }

  /**
   * Pointer events are declined and left to other components.
   */
  public final boolean pointerDragged(int i, int j)
  {
    return false;
  }

  public final boolean pointerPressed(int i, int j)
  {
    return false;
  }

  public final boolean pointerReleased(int i, int j)
  {
    return false;
  }

  // Pans on the up, left, right and down game actions; the step grows with repeats
  private synchronized boolean panByKey(int i, int j)
  {
    boolean flag = false;
    // The step is the repeat count plus one, capped at width/32. On a 240-pixel display the cap is
    // 7, so tick 3 pans 4 pixels and tick 10 pans 7.
    int l = j + 1;
    int i1 = display.getWidth() / 32;
    int k;
    if (l > i1)
      k = i1;
    else
      k = l;
    Point point = new Point(0, 0);
    Point point1 = null;
    switch (i) {
      case 1:
        point1 = new Point(0, -k);
        flag = true;
        break;
      case 6:
        point1 = new Point(0, k);
        flag = true;
        break;
      case 2:
        point1 = new Point(-k, 0);
        flag = true;
        break;
      case 5:
        point1 = new Point(k, 0);
        flag = true;
        break;
      default:
        break;
    }
    // Skipped on press (-1), so the key is reported handled without moving the map.
    if (flag && j >= 0)
      display.pan(point, point1);
    return flag;
  }

  // '*' zooms in and '#' zooms out, clamped to the display's zoom range
  private boolean zoomByKey(int i, int j)
  {
    boolean flag = false;
    int k;
    // A release steps by 1 and a repeat by its tick count, so holding the key zooms faster:
    // starting at 10 with a maximum of 18, ticks 3, 4 and 5 give 13, 17 and 18.
    if (j > 0)
      k = j;
    else
      k = 1;
    double d = display.getZoomLevel();
    if (i == 42) {
      double d2 = display.getMaxZoomLevel();
      if (d + (double)k <= d2)
        d += k;
      else
        d = d2;
      flag = true;
    } else if (i == 35) {
      if (d - (double)k < 0.0D)
        d = 0.0D;
      else
        d -= k;
      flag = true;
    }
    if (flag && j >= 0)
      display.setZoomLevel(d, 0, 0);
    return flag;
  }
}
