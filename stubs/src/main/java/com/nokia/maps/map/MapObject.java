// Stand-in for the map library's MapObject: something drawn on the map (marker, line, shape, container).
package com.nokia.maps.map;

public interface MapObject {
    MapContainer getParent();

    void setVisible(boolean visible);

    int getzIndex();

    void setzIndex(int zIndex);
}
