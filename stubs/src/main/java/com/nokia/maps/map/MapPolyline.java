// Stand-in for the map library's MapPolyline: a line through several coordinates.
package com.nokia.maps.map;

public interface MapPolyline extends MapObject {
    void setColor(int color);
}
