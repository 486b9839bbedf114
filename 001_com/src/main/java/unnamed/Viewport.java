/*
 * Screen rectangle of a fixed-size item placed at a geographic point. The point is stored once as
 * world pixels at zoom cacheSize. getScreenRect scales it to the requested zoom, subtracts the
 * origin (the anchor offset inside the item) and wraps the result into the world width.
 */
package unnamed;

import com.norvedex.geo.LatLng;
import com.norvedex.view.ScreenPoint;

public final class Viewport
{
    private GeoPoint center;
    private int width;
    private int height;
    private ScreenPoint origin;
    
    public Viewport(LatLng global, ScreenPoint point, int width, int height)
    {
        center = new GeoPoint(global);
        setOrigin(new ScreenPoint(point));
        setSize(width, height);
        setPositionGlobal(global);
    }

	public final void setSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

    public final void setOrigin(ScreenPoint point)
    {
        origin = new ScreenPoint(point);
    }

    private void setPositionGlobal(LatLng global)
    {
        center.setLatLon(global);
    }
    
    public final Rect getScreenRect(int zoom)
    {
        Rect rect = new Rect();
        // center is kept at the default zoom, shift it down to the requested one
        rect.left = (center.getX() >> (MapProjection.cacheSize - zoom)) - origin.getX();
        rect.top = (center.getY() >> (MapProjection.cacheSize - zoom)) - origin.getY();
        int dataSize = (1 << zoom) * MapProjection.tileSize;
        // Example: at zoom 1 with tileSize 256 the world is 512 wide, so left -10 becomes 502.
        // With width 30, right 532 wraps to 20, leaving left > right as Rect expects for a wrapped
        // span.
        if (rect.left < 0)
        {
            rect.left += dataSize;
        }

        rect.right = rect.left + width;
        rect.bottom = rect.top + height;
        if (rect.right > dataSize)
        {
            rect.right -= dataSize;
        }

        return rect;    
    }

    /**
     * whether left edge of rectangle goes over prime meridian
     */
    public final boolean wrapsAround(int zoom)
    {
        Rect r = getScreenRect(zoom);
        return (r.left > r.right);
    }
}
