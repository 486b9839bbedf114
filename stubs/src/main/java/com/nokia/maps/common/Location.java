// Stand-in for the map library's Location: a geocoded location. Of what the app sets (position, address,
// label, map view), only the display position is read back.
package com.nokia.maps.common;

public class Location {
    private GeoCoordinate displayPosition;

    public void setLabel(String label) {
    }

    public void setAddress(Address address) {
    }

    public GeoCoordinate getDisplayPosition() {
        return displayPosition;
    }

    public void setDisplayPosition(GeoCoordinate displayPosition) {
        this.displayPosition = displayPosition;
    }

    public void setMapView(GeoBoundingBox mapView) {
    }

    public void setNavigationPositions(GeoCoordinate[] navigationPositions) {
    }
}
