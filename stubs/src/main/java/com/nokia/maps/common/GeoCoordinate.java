// Stand-in for the map library's GeoCoordinate: a WGS84 position (latitude, longitude, altitude).
package com.nokia.maps.common;

public final class GeoCoordinate {
    private static final double EARTH_RADIUS = 6371000.0;

    private double latitude;
    private double longitude;
    private float altitude;

    public GeoCoordinate(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public GeoCoordinate(GeoCoordinate other) {
        this(other.latitude, other.longitude, other.altitude);
    }

    public final double getLatitude() {
        return latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** Great-circle distance in metres (haversine). */
    public final double distanceTo(GeoCoordinate other) {
        double dLat = Math.toRadians(other.latitude - latitude);
        double dLon = Math.toRadians(other.longitude - longitude);
        double s1 = Math.sin(dLat / 2);
        double s2 = Math.sin(dLon / 2);
        double a = s1 * s1 + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(other.latitude)) * s2 * s2;
        return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
