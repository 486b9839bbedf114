package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

/**
* Instances of this class represents the state of the map display
*/
public class MapDisplayState {

    // The center position of the map
    private GeoCoordinate center;
    // The zoom factor
    private double zoomLevel;

    /**
     * Constructs a new map display state object
     * 
     * @param center The center position of the map display
     * @param zoomLevel The zoom factor of the map display
     */
    public MapDisplayState(GeoCoordinate center, double zoomLevel) {
        // A plain value holder. The coordinate is stored by reference, so later changes to it also
        // show in this state.
        this.center = center;
        this.zoomLevel = zoomLevel;
    }

    /**
     * Returns the center position of this map display
     *
     * @return The center position of the map display
     */
    public GeoCoordinate getCenter() {
        return center;
    }

    /**
     * Returns the zoom factor of this map display
     *
     * @return The zoom factor of the map display
     */
    public double getZoomLevel() {
        // A double, while getZoomLevel on MapDisplay returns an int.
        return zoomLevel;
    }

}
