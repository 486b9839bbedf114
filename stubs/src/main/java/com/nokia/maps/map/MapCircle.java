// Stand-in for the map library's MapCircle: a circle on the map.
package com.nokia.maps.map;

public interface MapCircle extends MapObject {
}
