/*
 * Abstract factory for a MapView, image markers at a position, and fading markers.
 */
package com.norvedex.view;

import javax.microedition.lcdui.Image;

import com.norvedex.geo.LatLng;

public abstract class MapFactory
{
    public abstract MapView createMap();

    public abstract PositionedMarker createMarker(LatLng position, Image icon);

    public abstract Fadeable createFadeMarker(LatLng position);
}
