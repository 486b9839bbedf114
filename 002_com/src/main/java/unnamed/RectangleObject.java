/*
 * Draws a rectangle given as a geographic bounding box, storing its corners as full-resolution
 * screen points. Hit testing is a plain intersection of the box at the given zoom with the
 * viewport, and drawing splits a box that crosses the dateline into two polygons.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.map.MapRectangle;

import java.util.Vector;

public final class RectangleObject extends MapShape implements MapRectangle
{
  private ScreenPoint topLeft;
  private ScreenPoint bottomRight;
  
  public RectangleObject(GeoBoundingBox rectangle, MapLayer projection)
  {
    super(projection);

    // A bottom latitude above the top latitude is rejected with a RuntimeException.
    if (rectangle.getBottomRight().getLatitude() > rectangle.getTopLeft().getLatitude())
      throw new RuntimeException("Sorry I cannot deal with this rectangle. Neither pole may be enclosed.");
    
    topLeft = new ScreenPoint(rectangle.getTopLeft());
    bottomRight = new ScreenPoint(rectangle.getBottomRight());
    boundingBox = rectangle;
  }

  public final void collectTileHits(Rect viewport, Vector hitCollector, int zoom)
  {
    // Corners are scaled down to the requested zoom to match the viewport's coordinates.
    Rect tileBounds = new Rect(topLeft.getXAt(zoom), topLeft.getYAt(zoom), bottomRight.getXAt(zoom), bottomRight.getYAt(zoom));
    
    // This is in fact a fast bounding box test
    
    if (viewport.intersects(tileBounds))
      hitCollector.addElement(this);
  }
  
  public final void draw(RenderContext screen, Vector hitCollector)
  {
    if (collectHit(hitCollector))
    {
      screen.setColor(getColor());

      int tox = screen.originX;
      int toy = screen.originY;
      
      int left = topLeft.getX();
      int top = topLeft.getY();
      int right = bottomRight.getX();
      int bottom = bottomRight.getY();
      boolean wrapped = false;
      
      // Left greater than right means the box crosses the dateline. It is drawn in two pieces: the
      // first ends at the world's full-resolution width, and the second starts at x 0.
      if (left > right)
      {
        wrapped = true;
        right = ScreenPoint.worldSize(MapProjection.cacheSize);
      }

      PolygonClipper rectangle;
      
      (rectangle = new PolygonClipper()).addVertex(new ScreenPoint(left, top));
      rectangle.addVertex(new ScreenPoint(right, top));
      rectangle.addVertex(new ScreenPoint(right, bottom));
      rectangle.addVertex(new ScreenPoint(left, bottom));

      // Each piece is a four-vertex polygon in stored coordinates, drawn against the current tile
      // origin and zoom.
      screen.drawSprite(rectangle, 0, tox, toy, screen.zoom);

      if (wrapped)
      {
        // The second piece runs from x 0 to the stored right edge with the same top and bottom.
        right = bottomRight.getX();
        (rectangle = new PolygonClipper()).addVertex(new ScreenPoint(0, top));
        rectangle.addVertex(new ScreenPoint(right, top));
        rectangle.addVertex(new ScreenPoint(right, bottom));
        rectangle.addVertex(new ScreenPoint(0, bottom));

        screen.drawSprite(rectangle, 0, tox, toy, screen.zoom);
      }
      
      screen.clearTarget();
    }
  }

  /**
   * Width and height come from the geographic bounding box, not from the screen points.
   */
  public final double getWidth()
  {
    return getBoundingBox().getWidth();
  }

  public final double getHeight()
  {
    return getBoundingBox().getHeight();
  }
  
}
