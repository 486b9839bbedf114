// Stand-in for the map library's ConnectionListener: told before the engine opens a connection and after it drops them.
package com.nokia.maps.common;

public interface ConnectionListener {
    void onPreconnect();

    void onDisconnect();
}
