// Stand-in for the map library's Location: a geocoded location (position, address, label, map view).
package com.nokia.maps.common;

public class Location {
    private String label;
    private Address address;
    private GeoCoordinate displayPosition;
    private GeoBoundingBox mapView;
    private GeoCoordinate[] navigationPositions;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public GeoCoordinate getDisplayPosition() {
        return displayPosition;
    }

    public void setDisplayPosition(GeoCoordinate displayPosition) {
        this.displayPosition = displayPosition;
    }

    public void setMapView(GeoBoundingBox mapView) {
        this.mapView = mapView;
    }

    public void setNavigationPositions(GeoCoordinate[] navigationPositions) {
        this.navigationPositions = navigationPositions;
    }
}
