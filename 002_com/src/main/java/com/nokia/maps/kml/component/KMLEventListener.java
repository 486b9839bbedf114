package com.nokia.maps.kml.component;

import com.nokia.maps.kml.Feature;

/**
 * Handlers for KML Interactions
 */
public interface KMLEventListener {
    /**
     * event on focus changed to a feature
     * @param feature the focused Feature
     */
    void onFocusChanged(Feature feature);

}
