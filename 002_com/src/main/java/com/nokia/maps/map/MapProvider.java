package com.nokia.maps.map;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Abstract class for providing the image data and their parameters that will be
 * used by the MapDisplay.
 * <p/>
 * Derive your own classes to deliver the actual image data.
 */
public abstract class MapProvider {
    
    /**
     * Fixed at construction. Only 128 and 256 pass the check.
     */
    private final int resolution;
    
    /**
     * Kept as given. The constructor does not check it.
     */
    private final long validityPeriod;
    
    /**
     * Constructor for the given resolution
     *
     * @param resolution the tile resolution
     * @param validityPeriod the validity period of the tiles
     * @throws IllegalArgumentException if resolution != 128 and != 256
     */
    public MapProvider(int resolution, long validityPeriod) {
        // Rejects any other tile size at once, so a MapDisplay never receives tiles it cannot lay
        // out. For example, 512 throws here.
        if(MapDisplay.MAP_RESOLUTION_128_x_128 != resolution && MapDisplay.MAP_RESOLUTION_256_x_256 != resolution){
           throw new IllegalArgumentException("Providers can only provide 128x128 or 256x256 pixel tiles " + resolution + " isn't valid."); 
        }
        this.resolution = resolution;
        this.validityPeriod = validityPeriod;
    }

    /**
     * Returns a friendly name of the map provider
     *
     * @return The name of this map provider
     */
    public abstract String getName();
    
    /**
     * Tells if for the given coordinates a tile is supported.
     * 
     * @param x x-index of tile
     * @param y y-index of tile
     * @param zoom the zoom level of the tile
     * @return true if the tile is supported, false otherwise
     */
    public abstract boolean isTileSupported(int x, int y, int zoom) ;
    
    /**
     * Retrieve the content of the tile for the given coordinates.
     * 
     * @param x x-index of tile
     * @param y y-index of tile
     * @param zoom the zoom level of the tile
     * @return byte array of raw content
     * @throws IOException retrieval failed
     * @throws InterruptedException retrieval has been interrupted
     */
    public abstract byte[] get(int x, int y, int zoom) throws IOException, InterruptedException;

    
    /**
     * Decodes the given binary data for a certain tile.
     * 
     * @param data the raw data
     * @return the decoded tile
     */
    public abstract Image decode(byte[] data);
    
    /**
     * Tells the validity period of the data provided by the tile supplier.
     *
     * @return the validity period
     */
    public final long getValidityPeriod() {
        return validityPeriod;
    }

    /**
     * Tells the resolution of the provided tiles.
     *
     * @return 128 or 256
     */
    public final int getResolution() {
        return resolution;
    }

}
