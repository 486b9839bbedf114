/*
 * Line style: the inherited color and color mode plus a width string.
 */
package com.nokia.maps.kml;

public interface LineStyle extends ColorStyle {
    public static final String ELEMENT = "LineStyle";

    public static final String WIDTH = "width";

    /**Width of the line. */
    String getWidth();
}
