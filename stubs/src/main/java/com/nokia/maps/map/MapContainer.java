// Stand-in for the map library's MapContainer: a map object that holds other map objects.
package com.nokia.maps.map;

public interface MapContainer extends MapObject {
    void addMapObject(MapObject object);

    void removeMapObject(MapObject object);
}
