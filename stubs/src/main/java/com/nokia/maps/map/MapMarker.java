// Stand-in for the map library's MapMarker: an image placed on the map at a coordinate.
package com.nokia.maps.map;

public interface MapMarker extends MapObject {
    /** The pixel of the image that sits on the coordinate. */
    void setAnchor(Point anchor);
}
