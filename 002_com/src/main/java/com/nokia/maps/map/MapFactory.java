package com.nokia.maps.map;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

import javax.microedition.lcdui.Image;

import unnamed.MapFactoryImpl;

/**
 * Factory class for creating map displays and map objects.
 * <p/>
 * For example:
 * <pre>
 MapFactory mapFactory = MapFactory.createMapFactory(MapDisplay.MAP_RESOLUTION_AUTO, width, height);
 MapDisplay mapDisplay = mapFactory.createMapDisplay();
 MapPolyline line = mapFactory.createMapPolyline(new GeoCoordinate[]{ ... });
 * </pre>
 */
public abstract class MapFactory {

    /**
     * Creates a new map display instance.
     *
     * @return A new map display
     */
    public abstract MapDisplay createMapDisplay();
    
    /**
     * Create a circle object that can be added to a map display
     *
     * @param radius Circles radius
     * @param center Circles central position in geo coordinates
     * @return A new MapCircle instance
     */
    public abstract MapCircle createMapCircle(double radius, GeoCoordinate center);


    /**
     * Create a polyline object that can be added to a map display
     *
     * @param geoPoints The geo coordinates that make up the polyline
     * @param transparency the transparency
     * @return A new MapPolyline instance
     */
    public abstract MapPolyline createMapPolyline(GeoCoordinate[] geoPoints, int transparency);


    /**
     * Create a polyline object that can be added to a map display
     *
     * @param geoPoints The geo coordinates that make up the polyline
     * @return A new MapPolyline instance
     */
    public abstract MapPolyline createMapPolyline(GeoCoordinate[] geoPoints);


    /**
     * Create a polygon object that can be added to a map display
     *
     * @param geoPoints The geo coordinates that make up the polygon
     * @return A new MapPolygon instance
     */
    public abstract MapPolygon createMapPolygon(GeoCoordinate[] geoPoints);


    /**
     * Create a rectangle object that can be added to a map display
     *
     * @param boundingBox The bounding box for the rectangle
     * @return A new MapRectangle instance
     */
    public abstract MapRectangle createMapRectangle(GeoBoundingBox boundingBox);


    /**
     * Create a map marker object that can be added to a map display
     *
     * @param mapPoint  Specifies the base point of the marker image
     * @param icon      Image which will be displayed at the base point
     * @return A new MapMarker instance
     */
    public abstract MapMarker createMapMarker(GeoCoordinate mapPoint, Image icon);

    /**
     * Create a standard marker object that can be added to a map display
     *
     * @param geoCoordinate Specifies the base point of the marker
     * @param color The color of the standard marker
     * @param markerText The marker text for the standard marker
     * @param shape The shape of the standard marker
     * @return A new instance of a standard map marker
     */
    public abstract MapStandardMarker createStandardMarker(GeoCoordinate geoCoordinate, int color, String markerText, int shape);

    /**
     * Create a standard marker with default style and default text.
     *
     * @param geoCoordinate base point of the standard marker
     * @return A new instance of a standard map marker
     */
    public abstract MapStandardMarker createStandardMarker(GeoCoordinate geoCoordinate);



    /**
     * Create a map container object to make a collection of maps objects
     *
     * @return A new instance of a map container
     */
    public abstract MapContainer createMapContainer();

    /**
     * Factory method to get hold of a map factory
     *
     * @param resolution the map resolution
     * @param width the display width
     * @param height the display height
     * @return An instance of the map factory
     */
    public static MapFactory createMapFactory(int resolution, int width, int height) {
        // Creates a new factory on every call, with no sharing. resolution may be
        // MAP_RESOLUTION_AUTO, which is -1.
        return new MapFactoryImpl(resolution, width, height);
    }
}
