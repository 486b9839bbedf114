/*
 * Builds a filled polygon from geographic vertices, stores them as full-resolution screen points
 * in a clipper, and unwraps them across the dateline once at construction. Drawing clips the
 * outline to the current tile's full-resolution bounds and fills it, filling a second time when
 * the outline is wrapped. Hit testing checks whether any vertex falls in the viewport or any
 * viewport corner lies inside the outline by an even-odd test.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapPolygon;
import com.nokia.maps.map.Point;

import java.util.Vector;

public final class PolygonObject2 extends MapShape implements MapPolygon
{
  private PolygonClipper outline;
  
  public PolygonObject2(GeoCoordinate[] coordList, MapLayer projection)
  {
    super(projection);

    // Fewer than three vertices cannot enclose an area, so construction fails with a
    // RuntimeException.
    if (coordList.length < 3)
      throw new RuntimeException("Need at least three points for a polygon.");

    GeoBoundingBox bounds = new GeoBoundingBox(coordList[0]);
    for (int i = 1; i < coordList.length; i++)
      bounds = bounds.merge(new GeoBoundingBox(coordList[i]));
      
    boundingBox = bounds;

    ScreenPoint[] point = new ScreenPoint[coordList.length];
    int i;
    for (i = 0; i < point.length; i++)
      point[i] = new ScreenPoint(coordList[i]);

    outline = new PolygonClipper();
    for (i = 0; i < coordList.length; i++)
    {
      ScreenPoint vertex = new ScreenPoint(coordList[i]);
      outline.addVertex(vertex);
    }
    
    // Unwrapping uses the world width at the full-resolution level because the vertices were
    // stored at that level.
    int worldSize = ScreenPoint.worldSize(MapProjection.cacheSize);
    outline.unwrap(worldSize);
  }
  
  private void fillPolygon(RenderContext screen, int colorIndex, int tx, int ty)
  {
    screen.setColor(getColor());
    
    if (outline.points.size() > 0)
    {
      int zoomShift = screen.backgroundColor - screen.zoom;
      int shadeX = screen.originX;
      int shadeY = screen.originY;

      // Scales the tile origin and tile size up to full resolution so the clip rectangle matches
      // the outline's coordinates.
      int xMin = shadeX << zoomShift;
      int yMin = shadeY << zoomShift;
      int xMax = xMin + (screen.tileSize << zoomShift);
      int yMax = yMin + (screen.tileSize << zoomShift);
      
      Rect viewport = new Rect(xMin, yMin, xMax, yMax);

      PolygonClipper clippedShape = outline.clipToBounds(viewport);
      
      screen.drawSprite(clippedShape, colorIndex, tx, ty, screen.zoom);
    }
  }
  
  // Even-odd crossings test: returns true if the point lies inside the outline.
  private boolean containsPoint(Point point)
  {
    boolean result = false;
    int x = point.getX(), y = point.getY();
    int j = outline.points.size() - 1;
    
    for (int i = 0; i < outline.points.size(); i++)
    {
      int x1 = outline.vertexAt(i).getX();
      int y1 = outline.vertexAt(i).getY();
      int x2 = outline.vertexAt(j).getX();
      int y2 = outline.vertexAt(j).getY();
      
      // The half-open test counts a vertex shared by two edges only once, and the long casts keep
      // the product from overflowing int; for the edge (0,0)-(10,10) and y 5 the crossing x is 5,
      // so any x below 5 toggles the result.
      if (((y1 <= y && y < y2) || (y2 <= y && y < y1)) && x < (((long) x2 - x1) * ((long) y - y1) / ((long) y2 - y1) + x1))
        result = !result;
      
      j = i;
    }
    
    return result;
  }

  public final void collectTileHits(Rect viewport, Vector hitCollector, int zoom)
  {
    // Viewport corners are shifted up to full resolution to match the stored vertices.
    Point bottomLeft = new ScreenPoint(viewport.left, viewport.top, zoom);
    Point topRight = new ScreenPoint(viewport.right, viewport.bottom, zoom);

    Rect bounds = new Rect();
    bounds.left = bottomLeft.getX(); bounds.top = bottomLeft.getY();
    bounds.right = topRight.getX(); bounds.bottom = topRight.getY();

    for (int i = 0; i < outline.points.size(); i++)
    {
      ScreenPoint vertex = outline.vertexAt(i);
      
      if (bounds.contains(new Point(vertex)))
      {
        hitCollector.addElement(this);
        return;
      }
    }
    
    if (containsPoint(new Point(bounds.left, bounds.top)))
    {
      hitCollector.addElement(this);
      return;
    }

    if (containsPoint(new Point(bounds.right, bounds.bottom)))
    {
      hitCollector.addElement(this);
      return;
    }

    if (containsPoint(new Point(bounds.right, bounds.top)))
    {
      hitCollector.addElement(this);
      return;
    }

    if (containsPoint(new Point(bounds.left, bounds.bottom)))
    {
      hitCollector.addElement(this);
      return;
    }
  }
  
  public final void draw(RenderContext screen, Vector hitCollector)
  {
    if (collectHit(hitCollector))
    {
      screen.setColor(getColor());

      fillPolygon(screen, 0, screen.originX, screen.originY);

      if (outline.wrapped)
      {
        // A wrapped outline is filled once more, passing the screen's pixel size as the second
        // argument.
        int dateLineEdgeWidth = screen.getPixelSize();
        fillPolygon(screen, dateLineEdgeWidth, screen.originX, screen.originY);
      }
      
      screen.clearTarget();
    }
  }
}
