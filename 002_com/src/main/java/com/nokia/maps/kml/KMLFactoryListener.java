/*
 * Receives the outcome of an asynchronous createKMLResultSet call: the result set or its error.
 */
package com.nokia.maps.kml;

import com.nokia.maps.kml.component.KMLResultSet;

public interface KMLFactoryListener {
    void onCreateKMLResultSetComplete(KMLFactory factory, KMLResultSet kmlResultSet);
    void onCreateKMLResultSetError(KMLFactory factory, Throwable throwable);
}
