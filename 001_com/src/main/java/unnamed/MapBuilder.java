/*
 * Map factory whose view and markers all share one ViewportState built from the viewport width,
 * height and tile size. createMap hands back that same state object on every call, and each marker
 * created here is given it.
 */
package unnamed;

import com.norvedex.geo.LatLng;
import com.norvedex.view.Fadeable;
import com.norvedex.view.MapFactory;
import com.norvedex.view.MapView;
import com.norvedex.view.PositionedMarker;

import javax.microedition.lcdui.Image;

/**
 * Creates the map view and markers, all sharing one viewport state.
 */
public final class MapBuilder extends MapFactory {
    private final ViewportState store;

    public MapBuilder(int aWidth, int aHeight, int aTileSize) {
        this.store = new ViewportState(aWidth, aHeight, aTileSize);
    }

    public final MapView createMap() {
        return this.store;
    }

    /**
     * The -1, empty string and 11 are passed to MarkerOverlay as they stand.
     */
    public final Fadeable createFadeMarker(LatLng aPosition) {
        return new MarkerOverlay(aPosition, -1, "", 11, this.store);
    }

    public final PositionedMarker createMarker(LatLng aPosition, Image aImage) {
        return new ImageLayer(aPosition, aImage, this.store);
    }



}
