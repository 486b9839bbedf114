/*
 * Projection that lists the tiles covering the view and keeps the horizontal scroll offset wrapped
 * around the world width. fillTiles rebuilds the given Vector with one MapTile per tile slot. Each
 * tile carries its column, row, pixel position, a duplicate count and its squared distance from
 * the view center.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import com.nokia.maps.common.GeoCoordinate;
import com.norvedex.geo.LatLng;

public final class TileGrid extends MapProjection
{
	public TileGrid(int zoom) {
    	super(zoom);
    }
    
	public final void fillTiles(Vector tiles)
    {
        tiles.setSize(0);
        Rect alignedSpot = getViewRect();
        Rect spot = getTileRect();
        
        // Splits the aligned view origin into a tile index and a pixel remainder; for example,
        // left 600 with tileSize 256 gives tile 2 and offset 88.
        int autoffX = alignedSpot.left / tileSize;
        int autoffY = alignedSpot.top / tileSize;
        int dx = alignedSpot.left % tileSize;
        int dy = alignedSpot.top % tileSize;
        
        // The extra tile covers the partial one at the far edge; for example, width 240 plus
        // offset 88 gives 328 / 256 + 1 = 2 columns.
        int countX = (spot.right - spot.left + dx) / tileSize + 1;
        int countY = (spot.bottom - spot.top + dy) / tileSize + 1;
        int maxTiles = 1 << zoomLevel;
        
        for (int y = 0; y < countY; y++)
        {
            for (int x = 0; x < countX; x++)
            {
                int tileX = x + autoffX;
                // Columns past the last one wrap to the start because longitude repeats, while
                // rows outside the map are skipped.
                if (tileX >= maxTiles)
                    tileX %= maxTiles;
                
                int tileY = y + autoffY;
                if (tileY < 0 || tileY >= maxTiles)
                    continue;
                
                // count tiles already listed for the same position
                int hits = 0;
                Enumeration listed = tiles.elements();
                while (listed.hasMoreElements())
                {
                    MapTile other = (MapTile) listed.nextElement();
                    if (other.col == tileX && other.row == tileY && other.zoom == zoomLevel)
                    {
                        hits++;
                    }
                }
                // hits is nonzero only when wrapping makes a column repeat within one fill.
                int dataX = x * tileSize + spot.left - dx;
                int dataY = y * tileSize + spot.top - dy;
                MapTile tile = new MapTile(dataX, dataY, tileX, tileY, zoomLevel, hits);
                int tileCenterX = dataX + tileSize / 2;
                int tileCenterY = dataY + tileSize / 2;

                int screenCenterX = (spot.right - spot.left) / 2;
                int screenCenterY = (spot.bottom - spot.top) / 2;
                // Squared pixel distance, computed in long so large offsets do not overflow int.
                tile.expiry = (tileCenterX - screenCenterX) * (long)(tileCenterX - screenCenterX) +
                    (tileCenterY - screenCenterY) * (long)(tileCenterY - screenCenterY);
                tiles.addElement(tile);
            }
        }
    }

    /**
     * Scrolls the view, wrapping the horizontal offset around the world width.
     * @param dx horizontal scroll offset in pixels, may be negative
     * @param dy vertical scroll offset in pixels, may be negative
    */
    public final void scrollY(int dx, int dy)
    {
        offsetX += dx;
        offsetY += dy;

        // When the view center passes either world edge, offsetX shifts by one world width,
        // keeping the center inside the world.
        if (offsetX + viewWidth / 2 > worldSize)
        {
            offsetX -= worldSize;
        }
        else if (offsetX < -viewWidth / 2)
        {
            offsetX += worldSize;
        }

        super.panBy(dx, dy);
    }

    public final void setCenter(LatLng center)
    {
        setCenter(new GeoCoordinate(center.getLatitude(), center.getLongitude(), Float.NaN));
    }

    /** The position at view pixel x, y; x wraps around the world and y is clamped to it. */
    public final LatLng screenToGeo(int x, int y)
    {
        GeoCoordinate geo = toGeoCoordinate(x, y);
        return new LatLng(geo.getLatitude(), geo.getLongitude(), Float.NaN);
    }
}
