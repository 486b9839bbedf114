package com.norvedex.view;

import com.norvedex.geo.LatLng;

/**
 * Immutable pair of a position and a zoom level; the position object is kept as given.
 */
public final class MapMarker
{
    private LatLng position;
    private double zoomLevel;

    public MapMarker(LatLng position, double zoomLevel)
    {
        this.position = position;
        this.zoomLevel = zoomLevel;
    }

    public final LatLng getPosition()
    {
        return position;
    }

    public final double getZoomLevel()
    {
        return zoomLevel;
    }
}
