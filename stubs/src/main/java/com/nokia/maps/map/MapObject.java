// Stand-in for the map library's MapObject: something drawn on the map (marker, line, shape, container).
package com.nokia.maps.map;

import com.nokia.maps.common.GeoBoundingBox;

public interface MapObject {
    MapContainer getParent();

    boolean isVisible();

    void setVisible(boolean visible);

    GeoBoundingBox getBoundingBox();

    int getzIndex();

    void setzIndex(int zIndex);
}
