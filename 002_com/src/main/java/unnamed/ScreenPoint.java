/*
 * A point in full-resolution world pixel coordinates, the level given by MapProjection.cacheSize,
 * with conversions to and from geographic coordinates and to coarser zoom levels by bit shifts.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.Point;

public final class ScreenPoint extends Point
{
  ScreenPoint(GeoCoordinate coordinate)
  {
    setFromCoordinate(coordinate);
  }

  public ScreenPoint(int pointX, int pointY)
  {
    super(pointX, pointY);
  }

  // Converts coordinates at the given zoom level to full-resolution coordinates
  public ScreenPoint(int pointX, int pointY, int zoom)
  {
    // Shifting left by cacheSize minus zoom scales up; a point at zoom cacheSize-2 is multiplied
    // by 4.
    int zoomShift = MapProjection.cacheSize - zoom;
    setX(pointX << zoomShift);
    setY(pointY << zoomShift);
  }

  public final Point atZoom(int zoom)
  {
    Point point = new Point(this);
    int zoomShift = MapProjection.cacheSize - zoom;
    point.setX(getX() >> zoomShift);
    point.setY(getY() >> zoomShift);
    return point;
  }

  public final void setFromCoordinate(GeoCoordinate coordinate)
  {
    double longitude = coordinate.getLongitude();
    double latitude = coordinate.getLatitude();
    
    // Longitude -180 maps to 0 and 180 to 1; the Mercator value goes through the same (v + 1) / 2
    // shift.
    double mapX = (longitude / 180.0 + 1.0) / 2.0;
    double mapY = (GeoUtils.mercatorY(latitude) + 1.0) / 2.0;
    
    int zoom = MapProjection.cacheSize;
    
    // Scaling by world size minus one puts the upper end on the last pixel, and y is flipped with
    // 1 - mapY.
    double scale = worldSize(zoom) - 1.0;
    setX(GeoUtils.round(mapX * scale));
    setY(GeoUtils.round((1.0 - mapY) * scale));
  }
  
  public static int worldSize(int zoom)
  {
    // Tiles across the world double per zoom level: zoom 3 gives 8 tiles times the tile size.
    return (1 << zoom) * MapProjection.tileSize;
  }

  public final int getXAt(int zoom)
  {
    int zoomShift = MapProjection.cacheSize - zoom;
    return getX() >> zoomShift;
  }
  
  public final int getYAt(int zoom)
  {
    int zoomShift = MapProjection.cacheSize - zoom;
    return getY() >> zoomShift;
  }

  public final GeoCoordinate toGeoCoordinate()
  {
    double size = worldSize(MapProjection.cacheSize);
    double x = getXAt(MapProjection.cacheSize) / size;
    double y = 1.0 - getYAt(MapProjection.cacheSize) / size;
    double longitude = (x * 2.0 - 1.0) * 180.0;
    double latitude = GeoUtils.latitudeFromMercatorY(y * 2.0 - 1.0);
    
    // Altitude is left as NaN.
    return new GeoCoordinate(latitude, longitude, Float.NaN);
  }
}
