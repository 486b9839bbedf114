// Stand-in for the map library's MapRectangle: a latitude/longitude rectangle on the map.
package com.nokia.maps.map;

public interface MapRectangle extends MapObject {
}
