package com.nokia.maps.kml.component;

import com.nokia.maps.map.MapComponent;

/**
 * Map component displaying KML features. It offers a
 * method for setting a {@link KMLEventListener}.
 */
public interface KMLMapComponent extends MapComponent{
    /**
     * Registers the listener that receives focus changes on KML features.
     */
    void setEventListener(KMLEventListener eventListener);
}
