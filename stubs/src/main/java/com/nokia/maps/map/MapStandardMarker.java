// Stand-in for the map library's MapStandardMarker: a marker drawn as a built-in shape with a text.
package com.nokia.maps.map;

public interface MapStandardMarker extends MapObject {
    void setShapeType(int shape);
}
