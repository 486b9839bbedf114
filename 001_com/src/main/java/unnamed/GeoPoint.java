/*
 * Screen point placed at a latitude and longitude, in world pixel coordinates at zoom
 * MapProjection.cacheSize.
 */
package unnamed;

import com.norvedex.geo.LatLng;
import com.norvedex.view.ScreenPoint;
import com.jalreren.s40.util.Utils;

public final class GeoPoint extends ScreenPoint
{
    /*package*/ GeoPoint(LatLng global)
    {
        setLatLon(global);
    }
    
    // converts the point to canvases coordinates
    public final void setLatLon(LatLng global)
    {
        // normalized coords (0.0..1.0 for whole map)
        double nx = (global.getLongitude() / 180.0 + 1.0) / 2.0;
        double ny = (Utils.mercatorY(global.getLatitude()) + 1.0) / 2.0;
        // The world width minus one, so a normalized 1.0 lands on the last pixel; for example,
        // cacheSize 2 and tileSize 256 give 1023.
        double tsize = ((1 << MapProjection.cacheSize) * MapProjection.tileSize) - 1.0;
        setX(Utils.round(nx * tsize));
        setY(Utils.round((1.0 - ny) * tsize));
    }
}
