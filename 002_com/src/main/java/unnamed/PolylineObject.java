/*
 * Draws a polyline of geographic points as a thick line on map tiles and reports a hit when any
 * segment touches a viewport. Points are stored at full resolution in a clipper and unwrapped
 * across the dateline; drawing and hit testing both call findFirstSegment, which enlarges the
 * viewport by half the line width and caches the first crossing segment. drawSegments builds each
 * long-enough segment from two triangles and fills the joint to the previous one with two more.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapPolyline;
import com.nokia.maps.map.Point;

import java.util.Hashtable;
import java.util.Vector;

public final class PolylineObject extends MapShape implements MapPolyline
{
  private GeoCoordinate[] coordinates;
  private int lineWidth;
  private PolygonClipper path;
  private Hashtable segmentCache;
  
  public PolylineObject(GeoCoordinate[] coordinates, int width, MapLayer projection)
  {
    super(projection);

    // Input limits: two to 32768 points and a width from 1 to 12 pixels; anything else throws a
    // RuntimeException.
    if (coordinates.length < 2)
      throw new RuntimeException("Need at least two points for a line.");

    if (coordinates.length > 32768)
      throw new RuntimeException("Sorry too many points for a line.");

    if (width <= 0)
      throw new RuntimeException("Line width needs to be greater than zero.");

    if (width > 12)
      throw new RuntimeException("Widths above 12 look ugly and therefore not supported.");
    
    this.coordinates = coordinates;
    this.lineWidth = width;
    // Maps an enlarged viewport key to its first crossing segment index, or Integer.MAX_VALUE when
    // no segment crosses.
    this.segmentCache = new Hashtable();

    ScreenPoint[] point = new ScreenPoint[coordinates.length];
    GeoBoundingBox bounds = new GeoBoundingBox(coordinates[0]);
    for (int i = 1; i < coordinates.length; i++)
      bounds = bounds.merge(new GeoBoundingBox(coordinates[i]));
    boundingBox = bounds;

    path = new PolygonClipper(true);
    for (int i = 0; i < point.length; i++)
    {
      point[i] = new ScreenPoint(coordinates[i]);
      path.addVertex(point[i]);
    }
    
    int worldSize = ScreenPoint.worldSize(MapProjection.cacheSize);
    path.unwrap(worldSize);
  }
  
  // Returns the vertex that is closest to the given coordinate
  public final GeoCoordinate getNearest(GeoCoordinate coordinate)
  {
    int index = getNearestIndex(coordinate);
    return coordinates[index];
  }
  
  // Returns the index of the vertex that is closest to the given coordinate
  public final int getNearestIndex(GeoCoordinate coordinate)
  {
    int closestIndex = 0;
    // Starting at Double.MAX_VALUE with a strict comparison means ties keep the earliest vertex.
    double closestDistance = Double.MAX_VALUE;
    
    for (int i = 0; i < this.coordinates.length; i++)
    {
      double distance = this.coordinates[i].distanceTo(coordinate);
      
      if (distance < closestDistance)
      {
        closestIndex = i;
        closestDistance = distance;
      }
    }
    
    return closestIndex;
  }

  public final void collectTileHits(Rect viewport, Vector hitCollector, int zoom)
  {
    Rect bounds = new Rect();
    Point bottomLeft = new ScreenPoint(viewport.left, viewport.top, zoom);
    Point topRight = new ScreenPoint(viewport.right, viewport.bottom, zoom);
    bounds.left = bottomLeft.getX(); bounds.top = bottomLeft.getY();
    bounds.right = topRight.getX(); bounds.bottom = topRight.getY();
    
    // The zoom parameter is reused as the shift from this zoom to full resolution, which
    // findFirstSegment uses to scale the line-width margin.
    zoom = MapProjection.cacheSize - zoom;
    int firstSegment = findFirstSegment(bounds, zoom);

    if (firstSegment != Integer.MAX_VALUE)
      hitCollector.addElement(this);
  }
  
  private void drawSegments(RenderContext screen, int dateLineWidth, int tx, int ty, int zoom)
  {
    if (path.points.size() > 0)
    {
      // Shift between the drawing zoom and full resolution, taken from the screen's
      // backgroundColor field; tile origin and size are shifted up by it to build the viewport in
      // stored coordinates.
      int zoomShift = screen.backgroundColor - zoom;

      Rect viewport = new Rect();
      int tileSize = screen.tileSize;
      
      viewport.left = tx << zoomShift; viewport.top = ty << zoomShift;
      viewport.right = (tx + tileSize) << zoomShift;
      viewport.bottom = (ty + tileSize) << zoomShift;

      int firstSegment = findFirstSegment(viewport, zoomShift);
      int j;
      
      if (firstSegment == Integer.MAX_VALUE)
        return;
      
      Rect polygonBounds = new Rect(0, 0, tileSize, tileSize);
      // Holds end x, perpendicular offset x, end y and offset y of the last drawn quad for the
      // join triangles; null until the first quad.
      int[] previousState = null;
      ScreenPoint a, b;
      
      // Draw each segment as a quadrangle, skipping vertices closer than five pixels to the segment start
      
      for (int i = firstSegment; (i < path.points.size() - 1); )
      {
        a = path.vertexAt(i);
        int ax = a.getX(), ay = a.getY();
        
        // Advances j past vertices within five pixels of a, comparing squared pixel distance with
        // 25, so short zigzags collapse into one longer segment.
        for (j = i + 1; j < path.points.size(); j++)
        {
          int bx = path.vertexAt(j).getX(), by = path.vertexAt(j).getY();
          long dx = (bx - ax) >> zoomShift;
          long dy = (by - ay) >> zoomShift;
          
          // Found segment longer than five pixels?
          
          if ((dx * dx + dy * dy) > 25)
            break;
        }
        
        // If no vertex is far enough, the segment ends at the last vertex, which also ends the
        // outer loop.
        i = (j >= path.points.size()) ? (path.points.size() - 1) : j;
        
        b = path.vertexAt(i);

        // Pixel coordinates relative to the tile, shifted horizontally by the dateline offset for
        // wrapped copies.
        int x1 = (a.getX() >> zoomShift) - tx + dateLineWidth;
        int y1 = (a.getY() >> zoomShift) - ty;
        int x2 = (b.getX() >> zoomShift) - tx + dateLineWidth;
        int y2 = (b.getY() >> zoomShift) - ty;

        // Compute orientation of this segment
        long dx = x2 - x1;
        long dy = y2 - y1;
        
        // Both deltas are zero here; i was already advanced, so continuing cannot loop forever.
        if ((0 == dy) && (dx == dy)) // Skip zero-length segments
          continue;

        // Compute perpendicular direction vector forming orientation of segment

        double segmentLength = Math.sqrt(dx * dx + dy * dy);
        // Perpendicular offset of length lineWidth: for dx 10, dy 0 and width 3 the factor is 0.3,
        // giving offset (0, 3), so the quad spans six pixels across; the next lines round half
        // away from zero.
        double orientationFactor = (lineWidth / segmentLength);
        double orientationX = -orientationFactor * dy;
        double orientationY = orientationFactor * dx;
        int intX = (int) (orientationX + ((orientationX < 0) ? -0.5 : 0.5));
        int intY = (int) (orientationY + ((orientationY < 0) ? -0.5 : 0.5));

        // Draw quad of this segment

        screen.drawTile(polygonBounds, x1 + intX, y1 + intY, x1 - intX, y1 - intY, x2 + intX, y2 + intY);
        screen.drawTile(polygonBounds, x2 + intX, y2 + intY, x2 - intX, y2 - intY, x1 - intX, y1 - intY);

        // Join this segment with previous one, if present
        
        if (previousState == null)
          previousState = new int[4];
        else
        {
          // Fills the wedge between the previous quad's end corners and this quad's start corners,
          // each triangle fanning from the shared point (x1, y1), which is also the previous end.
          screen.drawTile(polygonBounds, previousState[0] + previousState[1], previousState[2] + previousState[3], x1 + intX, y1 + intY, x1, y1);
          screen.drawTile(polygonBounds, previousState[0] - previousState[1], previousState[2] - previousState[3], x1 - intX, y1 - intY, x1, y1);
        }

        previousState[0] = x2;
        previousState[1] = intX;
        previousState[2] = y2;
        previousState[3] = intY;
      }
    }
  }
  
  public final void draw(RenderContext screen, Vector hitCollector)
  {
    if (collectHit(hitCollector))
    {
      int dateLineWidth = screen.getPixelSize();
      screen.setColor(getColor());
      drawSegments(screen, 0, screen.originX, screen.originY, screen.zoom);

      // A wrapped path is drawn twice more, shifted left and right by the value from getPixelSize.
      if (path.wrapped)
      {
        drawSegments(screen, -dateLineWidth, screen.originX, screen.originY, screen.zoom);
        drawSegments(screen, +dateLineWidth, screen.originX, screen.originY, screen.zoom);
      }
      
      screen.clearTarget();
    }
  }
  
  // Returns the index of the first segment that crosses the enlarged viewport,
  // or Integer.MAX_VALUE if none does; results are cached per viewport
  private int findFirstSegment(Rect tileViewport, int zoom)
  {
    // Enlarge viewport by about half the line width on every side
   
    Rect tileBounds = new Rect(tileViewport);
    // Margin of about half the line width in pixels, scaled to stored coordinates by the shift;
    // width 3 gives 0.5 + 1.5 = 2 pixels.
    int pixelAdjustment = (GeoUtils.round(0.5 + lineWidth / 2.0)) << zoom;
    int lastVertex = path.points.size() - 1;
    
    tileBounds.left -= pixelAdjustment;
    tileBounds.right += pixelAdjustment;
    tileBounds.top -= pixelAdjustment;
    tileBounds.bottom += pixelAdjustment;
    
    Integer index = (Integer) segmentCache.get(new BoundsKey(tileBounds));
    
    // Any cached value of zero or more is returned, Integer.MAX_VALUE included, so a no-segment
    // answer is reused too; a missing entry reads as -1 and forces a scan.
    if ((index != null ? index.intValue() : -1) >= 0)
      return index.intValue();

    int resultIndex = Integer.MAX_VALUE;
    
    for (int i = 0; i < lastVertex; i++)
    {
      Point a = path.vertexAt(i);
      Point b = path.vertexAt(i + 1);
      // Segments are scanned in order, so the lowest crossing index wins; one can only cross if
      // its own bounding box overlaps the enlarged viewport, and the finer checks run only then.
      boolean crosses = false;
      
      // Can this line possibly cross the viewport?
      
      if ((Math.min(a.getY(), b.getY()) <= tileBounds.bottom) &&
          (Math.max(a.getY(), b.getY()) >= tileBounds.top) &&
          (Math.min(a.getX(), b.getX()) <= tileBounds.right) &&
          (Math.max(a.getX(), b.getX()) >= tileBounds.left)
         )
      {
        if (tileBounds.contains(a))
          crosses = true;
        else if (tileBounds.contains(b))
          crosses = true;
        else
        {
          if (a.getX() == b.getX()) // Vertical line?
          {
            // Since the x range already overlaps, a vertical segment crosses when the viewport's
            // bottom or top edge falls within its y range.
            if ((tileBounds.bottom >= Math.min(a.getY(), b.getY())) &&
                (tileBounds.bottom <= Math.max(a.getY(), b.getY())) 
               )
              crosses = true;
            else if ((tileBounds.top >= Math.min(a.getY(), b.getY())) &&
                (tileBounds.top <= Math.max(a.getY(), b.getY())) 
               )
              crosses = true;
          }

          if (!crosses)
          {
            if (a.getY() == b.getY())// Horizontal line?
            {          
              if ((tileBounds.right >= Math.min(a.getX(), b.getX())) &&
                  (tileBounds.right <= Math.max(a.getX(), b.getX())) 
                  )
                crosses = true;
              else if ((tileBounds.left >= Math.min(a.getX(), b.getX())) &&
                  (tileBounds.left <= Math.max(a.getX(), b.getX())) 
                  )
                crosses = true;
            }
            else
            {
              // Slope-intercept form y = m x + c in float; the segment counts as crossing when the
              // line meets any viewport edge within that edge's span.
              float m = (float) (b.getY() - a.getY()) / (b.getX() - a.getX());
              float c = a.getY() - m * a.getX();
              // Solve line equation for Y values at vertical edges of viewport
        
              int yLeft = GeoUtils.round(m * tileBounds.left + c);
              int yRight = GeoUtils.round(m * tileBounds.right + c);

              // Solve line equation for X values at horizontal edges of viewport

              int xTop = GeoUtils.round((tileBounds.bottom - c) / m);
              int xBottom = GeoUtils.round((tileBounds.top - c) / m);
              
              if ((yLeft >= tileBounds.top) && (yLeft <= tileBounds.bottom))
                crosses = true;
              else if ((xBottom >= tileBounds.left) && (xBottom <= tileBounds.right))
                crosses = true;
              else if ((yRight >= tileBounds.top) && (yRight <= tileBounds.bottom))
                crosses = true;
              else if ((xTop >= tileBounds.left) && (xTop <= tileBounds.right))
                crosses = true;
            }
          }
        }
      }
      
      if (crosses)
      {
        resultIndex = i;
        break;
      }
    }

    segmentCache.put(new BoundsKey(tileBounds), new Integer(resultIndex));
    return resultIndex;
  }
}
