package com.nokia.maps.kml.component;

import com.nokia.maps.kml.Feature;
import com.nokia.maps.map.MapContainer;

/**
 * Result of converting a KML document into map content:
 * <ul>
 *  <li> the KMLMapComponent {@link KMLResultSet#getKMLMapComponent}, which can be attached to the map display
 *  <li> the MapContainer {@link KMLResultSet#getContainer}
 *  <li> the features used {@link KMLResultSet#getFeatures}
 * </ul>
 */
public interface KMLResultSet {

    /**
     * get the KML Component {@link KMLMapComponent} that can be added to 
     * a map
     * @return the component
     */
    public KMLMapComponent getKMLMapComponent();

    /**
     * Map container containing the mapObjects
     * @return map container
     */
    public MapContainer getContainer();

    /**
     * Return KML Objects that were used to generate mapObjects
     * @return Array of features that were used to create map objects
     */
    public Feature[] getFeatures();
}
