/*
 * Polygon style that adds only its element name to ColorStyle.
 */
package com.nokia.maps.kml;

public interface PolyStyle  extends ColorStyle{
    public static final String ELEMENT = "PolyStyle";
}
