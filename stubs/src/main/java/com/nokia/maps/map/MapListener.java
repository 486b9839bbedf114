// Stand-in for the map library's MapListener: told when map content changes, completes or fails.
package com.nokia.maps.map;

public interface MapListener {
    void onMapContentUpdated();

    void onMapContentComplete();

    void onMapUpdateError(String message, Throwable t, boolean retryPossible);
}
