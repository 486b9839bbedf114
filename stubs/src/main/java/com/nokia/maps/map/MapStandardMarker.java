// Stand-in for the map library's MapStandardMarker: a marker drawn as a built-in shape with a text.
package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

public interface MapStandardMarker extends MapObject {
    GeoCoordinate getCoordinate();

    void setCoordinate(GeoCoordinate coordinate);

    Point getAnchor();

    void setAnchor(Point anchor);

    void setColor(int color);

    String getText();

    void setText(String text);

    int getTextColor();

    void setTextColor(int color);

    int getShapeType();

    void setShapeType(int shape);
}
