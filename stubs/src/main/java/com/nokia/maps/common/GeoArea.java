// Stand-in for the map library's GeoArea: an area on the globe a search can be limited to.
package com.nokia.maps.common;

public interface GeoArea {
    boolean contains(GeoCoordinate coordinate);

    boolean isValid();
}
