// Stand-in for the map library's MapPolygon: a filled area on the map.
package com.nokia.maps.map;

public interface MapPolygon extends MapObject {
    void setColor(int color);
}
