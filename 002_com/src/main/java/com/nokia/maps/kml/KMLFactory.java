/*
 * Declares how a parsed KML Document is turned into a KMLResultSet, returned directly or delivered
 * to a KMLFactoryListener, optionally at a zoom level, and hands out one shared implementation.
 */
package com.nokia.maps.kml;

import com.nokia.maps.kml.component.KMLResultSet;
import com.nokia.maps.map.MapFactory;

import unnamed.KMLFactoryImpl;

public abstract class KMLFactory {
    
    public abstract KMLResultSet createKMLResultSet(Document document);

    public abstract KMLResultSet createKMLResultSet(Document document, double zoomLevel);

    public abstract void createKMLResultSet(Document document, KMLFactoryListener listener);

    public abstract void createKMLResultSet(Document document, double zoomLevel, KMLFactoryListener listener);
    
    
    private static KMLFactory instance;
    public static KMLFactory getInstance(MapFactory mapFactory) {
        // The instance is created once; later calls return it and ignore their mapFactory
        // argument.
        if (instance == null) {
            instance = new KMLFactoryImpl(mapFactory);
        }

        return instance;
    }

}
