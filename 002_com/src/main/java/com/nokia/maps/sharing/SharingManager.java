/*
 * Declares the calls that turn a map view, coordinates, a place or a location into a share URL
 * string, and serves one shared instance of them.
 */
package com.nokia.maps.sharing;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.Location;
import com.nokia.maps.common.Place;
import com.nokia.maps.map.MapDisplay;

import unnamed.ShareUrlManager;

public abstract class SharingManager {

    private static SharingManager instance;

    public static SharingManager getInstance() {
        if (instance == null) {
            // Built only on the first call; every later call returns this same ShareUrlManager.
            instance = new ShareUrlManager();
        }
        return instance;
    }

    public abstract String getMapUrl(MapDisplay mapDisplay);

    public abstract String getPoiUrl(GeoCoordinate[] geoCoordinates, int type);

    public abstract String getPlaceUrl(Place place);

    public abstract String getLocationUrl(Location location, int width, int height);

    public abstract String getLocationUrl(Location location, int width, int height, boolean showVisibleLocationMarker);
}
