/*
 * Abstract map surface that callers position by zoom, center and screen-space limits, fill with
 * markers, overlays and named layers, and draw with render. Listeners registered here receive
 * repaint requests and error reports.
 */
package com.norvedex.view;

import javax.microedition.lcdui.Graphics;

import com.norvedex.geo.LatLng;

public abstract class MapView
{
    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Returns an int, while zoomAt and the min and max zoom bounds use double.
     */
    public abstract int getZoomLevel();

    public abstract void zoomAt(double level, int x, int y);

    public abstract void setLimits(ScreenPoint min, ScreenPoint max);

    public abstract void setViewport(ScreenPoint min, ScreenPoint max);

    public abstract void setCenter(LatLng position);

    public abstract void addMarker(MapMarker marker);

    public abstract void addOverlay(Measurable overlay);

    public abstract void addLayer(Layer layer);

    public abstract void removeLayer(Layer layer);

    public abstract Layer getLayer(String name);

    public abstract double getMinZoomLevel();

    public abstract double getMaxZoomLevel();

    public abstract void render(Graphics g);

    public abstract void addListener(MapListener listener);

    public abstract void refresh();

    /**
     * Stops the threads that draw the map and load its tiles.
     */
    public abstract void shutdown();
}
