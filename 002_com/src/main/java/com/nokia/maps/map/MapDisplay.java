package com.nokia.maps.map;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Class providing the mapping functionality, e.g. how to manage objects,
 * zoom levels, center position etc.
 *
 * To get an instance of the map display use a MapFactory:
 *
 * <pre>
 MapFactory factory = MapFactory.createMapFactory(MapDisplay.MAP_RESOLUTION_AUTO, width, height);
 MapDisplay display = factory.createMapDisplay();
 * </pre>
 */
public abstract class MapDisplay {
    /** use the default map resolution */
    public static final int MAP_RESOLUTION_AUTO = -1;
    /** display the map with the resolution of 128 by 128 pixel tiles */
    public static final int MAP_RESOLUTION_128_x_128 = 128;
    /** display the map with the resolution of 256 by 256 pixel tiles */
    public static final int MAP_RESOLUTION_256_x_256 = 256;

    /**
     * Returns the currently active map zoom level
     * <p/>
     * For the minimum and maximum values supported
     * see getMinZoomLevel() and getMaxZoomLevel()
     *
     * @return the currently active map zoom level
     */
    public abstract int getZoomLevel();
    

    /**
     * Sets the map zoom level.
     * <p/>
     * getMinZoomLevel() and getMaxZoomLevel() can be employed to check the
     * current zoom level limits.
     *
     * @param zoomFactor Map zoom level
     * @param zoomCenterX The x screen coordinate to zoom to, relative to the
     * top-left corner of the control
     * @param zoomCenterY The y screen coordinate to zoom to, relative to the
     * top-left corner of the control
     */
    public abstract void setZoomLevel(double zoomFactor, int zoomCenterX, int zoomCenterY);


    /**
     * Scroll the map by the distance between the two points
     *
     * @param start the start point from a pen gesture
     * @param end the end point of a gesture
     */
    public abstract void pan(Point start, Point end);

    /**
     * Drag the map by the distance between the two points
     *
     * @param start the start point from a pen gesture
     * @param end the end point of a gesture
     */
    public abstract void drag(Point start, Point end);
    
    /**
     * Forces a refresh of the internal network resources.
     */
    public abstract void reconnect();

    /**
     * Returns the current center of the map display
     *
     * @return The map center
     */
    public abstract GeoCoordinate getCenter();

    /**
     * Set the center of the map.
     * 
     * @param center Set the current center on the map
     */
    public abstract void setCenter(GeoCoordinate center);


    /**
     * Sets the zoom level and the pan position of the map to the given bounding box
     *
     * @param boundingBox Set the current pan position and the zoom factor of the map
     * @param mayShrink whether the view may be shrunk to fit the bounding box
     */
    public abstract void zoomTo(GeoBoundingBox boundingBox, boolean mayShrink);

    /**
     * Converts a geographical map position to a pixel position on the screen
     *
     * @param mapPoint The position on the map to be converted
     *
     * @return pixelPoint Pixel which represents the given map position
     */
    public abstract Point geoToPixel(GeoCoordinate mapPoint);


    /**
     * Converts a pixel position on the screen to a geographical map position
     *
     * @param pixelPoint The pixel position on the screen
     *
     * @return mapPoint  Geographical position which represents the given pixel
     */
    public abstract GeoCoordinate pixelToGeo(Point pixelPoint);


    /**
     * Returns a state snapshot of the current state of the display (center position and zoom level)
     *
     * @return The MapDisplay state object representing the current display state
     */
    public abstract MapDisplayState getState();


    /**
     * Sets the state of the map display (center position and zoom level)
     *
     * @param mapDisplayState The state object representing the current display state
     */
    public abstract void setState(MapDisplayState mapDisplayState);


    /**
     * Adds a map object to this map display
     *
     * @param mapObject The object which will be added to the map display
     * @throws IllegalArgumentException if the object cannot be added
     */
    public abstract void addMapObject(MapObject mapObject) throws IllegalArgumentException;


    /**
     * Removes a map object from this map display
     *
     * @param mapObject The MapObject which will be removed
     */
    public abstract void removeMapObject(MapObject mapObject);


    /**
     * Returns all map objects from the map display
     *
     * @return The MapObjects
     */
    public abstract MapObject[] getAllMapObjects();


    /**
     * Gets available base map styles
     *
     * @param listener This listener will be notified if available base map
     * styles become known
     */
    public abstract void getAvailableBaseMaps(MapSchemeListener listener);

    /**
     * Cancels the request of getAvailableBaseMaps
     *
     */
    public abstract void cancelGetAvailableBaseMaps();

    /**
     * Gets all available map overlays
     *
     * @return the available map overlays
     */
    public abstract MapProvider[] getAvailableMapOverlays();

    /**
     * Returns the current base map provider
     *
     * @return The currently set map provider
     */
    public abstract MapProvider getBaseMap();

    /**
     * Sets the base map type
     *
     * @param baseMapProvider The MapProvider object to set
     */
    public abstract void setBaseMapType(MapProvider baseMapProvider);

    /**
     * Sets the base map type for the provided type
     *
     * @param baseMapType The map type
     */
    public abstract void setBaseMapType(int baseMapType);


    /**
     * Adds a MapOverlay
     *
     * @param mapOverlay The MapOverlay to add
     */
    public abstract void addMapOverlay(MapProvider mapOverlay);


    /**
     * Removes a given MapOverlay.
     *
     * @param mapOverlay The MapOverlay to be removed.
     */
    public abstract void removeMapOverlay(MapProvider mapOverlay);


    /**
     * Returns all map overlays set to this map display
     *
     * @return The currently set MapProviders
     */
    public abstract MapProvider[] getAllMapOverlays();

    /**
     * Gets the topmost map object at the given screen position
     *
     * @param pixelPoint the point where to search for map objects
     * @return the topmost map object
     */
    public abstract MapObject getObjectAt(Point pixelPoint);

    /**
     * Gets all MapObjects at a specified screen position
     *
     * @param pixelPoint Position to look for MapObjects
     * @return The MapObjects at the specified position
     *
     */
    public abstract MapObject[] getObjectsAt(Point pixelPoint);

    /**
     * Gets all MapObject within the screen bounds
     *
     * @param topLeft The top left corner of the screen boundaries
     * @param bottomRight The bottom right corner of the screen boundaries
     * @return The MapObjects found inside the boundaries
     *
     */
    public abstract MapObject[] getObjectsWithin(Point topLeft, Point bottomRight);

    /**
     * The MapComponent object to add to the MapDisplay.
     * @param mapComponent The mapComponent to add.
     */
    public abstract void addMapComponent(MapComponent mapComponent);

    /**
     * The MapComponent object to remove from the MapDisplay.
     * @param mapComponent The mapComponent to remove.
     */
    public abstract void removeMapComponent(MapComponent mapComponent);

    /**
     * Returns all components of this map display
     *
     * @return The currently set MapComponents
     */
    public abstract MapComponent[] getAllMapComponents();


    /**
     * Gets a given MapComponent
     *
     * @param name The MapComponent to get
     * @return The MapComponent
     */
    public abstract MapComponent getMapComponent(String name);

    /**
     * Returns the minimum zoom level supported by the current map provider
     *
     * @return minimum zoom level
     */
    public abstract double getMinZoomLevel();

    /**
     * Returns the maximum zoom level supported by the current map provider
     *
     * @return maximum zoom level
     */
    public abstract double getMaxZoomLevel();

    /**
     * Paints the map by calling renderMap.
     *
     * @param g the graphics context to paint to
     */
    public void paint(Graphics g) {
        // Subclasses can override paint to draw extra content, calling renderMap for the map
        // itself.
        renderMap(g);
    }

    /**
     * Renders the map to the given graphics context.
     *
     * @param g the graphics context to paint to
     */
    public abstract void renderMap(Graphics g);

    /**
     * Sets the listener which is notified about map updates.
     * @param mapListener MapListener to be set to the MapDisplay
     */
    public abstract void setMapListener(MapListener mapListener);

    /**
     * Removes all map objects from the map display
     */
    public abstract void removeAllMapObjects();

    /**
     * Gets the current width of the map display
     *
     * @return The current map display width in pixels
     */
    public abstract int getWidth();

    /**
     * Gets the current height of the map display
     *
     * @return The current map display height in pixels
     */
    public abstract int getHeight();

    /**
     * Set up the local cache for mapping resources on
     * persistent storage.
     *
     * @param storagePath the path to persistent storage
     * @param fixedSize the fixed cache size
     * @param maxSize the maximum cache size
     * @throws IOException the cache could not be set up
     */
    public abstract void setCache(String storagePath, int fixedSize, int maxSize) throws IOException;

    /**
     * Clear the resource cache.
     */
    public abstract void clearCache();

    /**
     * Disables the local cache.
     */
    public abstract void disableCache();

    /**
     * Resets the cache.
     * @param minSize the minimum size of the cache
     * @param maxSize the maximum size of the cache
     */
    public abstract void resetCache(int minSize, int maxSize);

    /**
     * Returns the cache state (numbers of cached objects)
     *
     * @return numbers of cached objects
     */
    public abstract int getNumberOfCachedObjects();

    /**
     * Returns the percentage of free cache space
     *
     * @return percentage of free space
     */
    public abstract int getCurrentFreePercentage();

    /**
     * Returns the resolution size in pixels for the current map provider
     *
     * @return The map provider resolution
     */
    public abstract int getResolution();
    
}
