package com.norvedex.view;

import com.norvedex.geo.LatLng;

/**
 * Immutable pair of a position and a bearing; the position object is kept as given.
 */
public final class MapMarker
{
    private LatLng position;
    private double bearing;

    public MapMarker(LatLng position, double bearing)
    {
        this.position = position;
        this.bearing = bearing;
    }

    public final LatLng getPosition()
    {
        return position;
    }

    public final double getBearing()
    {
        return bearing;
    }
}
