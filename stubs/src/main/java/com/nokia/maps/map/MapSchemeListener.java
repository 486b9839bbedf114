// Stand-in for the map library's MapSchemeListener: receives the base map schemes the tile server offers.
package com.nokia.maps.map;

public interface MapSchemeListener {
    void onMapSchemesAvailable(MapProvider[] providers);

    void onMapSchemesError(Throwable t);
}
