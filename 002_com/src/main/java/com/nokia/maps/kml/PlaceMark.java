package com.nokia.maps.kml;

/**
 * Describes a Placemark  including its geometry and
 * an embedded Style
 */
public interface PlaceMark extends Feature {
    /**
     * Tag name of Placemark. Each geometry getter may return nothing when the placemark uses
     * another geometry type.
     */
    public static final String ELEMENT = "Placemark";
    /**
     * Point geometry
     * @return Point
     */
    Point getPoint();
    /**
     * Linestring geometry
     * @return Linestring
     */
    LineString getLineString();
        
        
    /**
     * LinearRing geometry
     * @return LinearRing
     */
    LinearRing getLinearRing();
        
    /**
     * Polygon geometry
     * @return Polygon
     */
    Polygon getPolygon();
    
    /**
     * the inline style
     * @return  Style
     */
    Style getStyle();
}
