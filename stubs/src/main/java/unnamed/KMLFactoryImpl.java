// Stand-in for the map library's KML factory (not in the tree): turns a parsed KML Document into map
// objects with the tree's KmlFeatureSet.
package unnamed;

import com.nokia.maps.kml.Document;
import com.nokia.maps.kml.KMLFactory;
import com.nokia.maps.kml.KMLFactoryListener;
import com.nokia.maps.kml.component.KMLResultSet;
import com.nokia.maps.map.MapFactory;

public final class KMLFactoryImpl extends KMLFactory {
    private final MapFactory mapFactory;

    public KMLFactoryImpl(MapFactory mapFactory) {
        this.mapFactory = mapFactory;
    }

    public final KMLResultSet createKMLResultSet(Document document) {
        return new KmlFeatureSet(document, mapFactory, 1.0);
    }

    /** The second value scales the icons and standard markers. */
    public final KMLResultSet createKMLResultSet(Document document, double zoomLevel) {
        return new KmlFeatureSet(document, mapFactory, zoomLevel);
    }

    public final void createKMLResultSet(Document document, KMLFactoryListener listener) {
        createKMLResultSet(document, 1.0, listener);
    }

    public final void createKMLResultSet(final Document document, final double zoomLevel, final KMLFactoryListener listener) {
        new Thread() {
            public void run() {
                KMLResultSet set;
                try {
                    set = createKMLResultSet(document, zoomLevel);
                } catch (Throwable t) {
                    listener.onCreateKMLResultSetError(KMLFactoryImpl.this, t);
                    return;
                }
                listener.onCreateKMLResultSetComplete(KMLFactoryImpl.this, set);
            }
        }.start();
    }
}
