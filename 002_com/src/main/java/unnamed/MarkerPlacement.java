/*
 * Holds a marker's geographic anchor, its pixel origin offset and its image size, and turns them
 * into a tile-space rectangle at a given zoom, wrapping edges across the dateline.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.Point;

public final class MarkerPlacement
{
  ScreenPoint anchor;
  private int width;
  private int height;
  Point origin;

  public MarkerPlacement(GeoCoordinate coordinate, Point marker, int w, int h)
  {
    this.anchor = new ScreenPoint(coordinate);
    setOrigin(new Point(marker));
    setSize(w, h);
    setCoordinate(coordinate);
  }

  public final void setCoordinate(GeoCoordinate coordinate)
  {
    anchor.setFromCoordinate(coordinate);
  }

  public final void setSize(int w, int h)
  {
    this.height = h;
    this.width = w;
  }

  public final void setOrigin(Point originPoint)
  {
    this.origin = new Point(originPoint);
  }

  // Returns virtual image bounds in tile coordinates of marker
  public final Rect getTileBounds(int zoom)
  {
    int left = anchor.getXAt(zoom) - origin.getX();
    int top = anchor.getYAt(zoom) - origin.getY();
    int scale = ScreenPoint.worldSize(zoom);
    // Wraps both edges into the world width S; with width 30 and left -10, left becomes S-10 and
    // right S+20, which wraps to 20, so left exceeds right and crossesDateline reports true.
    if (left < 0)
      left += scale;
    Rect markerRect = new Rect();
    markerRect.left = left; markerRect.top = top;
    int right = left + width;
    int bottom = top + height;
    if (right > scale)
      right -= scale;
    markerRect.right = right; markerRect.bottom = bottom;

    return markerRect;
  }

  public final boolean crossesDateline(int zoom)
  {
    Rect bounds = getTileBounds(zoom);
    return (bounds.left > bounds.right);
  }
}
