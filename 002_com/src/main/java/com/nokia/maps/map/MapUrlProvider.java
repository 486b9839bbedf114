package com.nokia.maps.map;

import java.io.IOException;

import unnamed.HttpDownloader;

/**
 * Base class for downloading tile image data from a url
 */
public abstract class MapUrlProvider extends MapProvider {

    /**
     * Used by getMimeType unless a subclass overrides it.
     */
    private static String defaultMimeType = "image/png";
    
    
    /**
     * Constructor for given resolution.
     * @param resolution the tile resolution
     * @param validityPeriod the validity period of the tiles
     */
    public MapUrlProvider(int resolution, long validityPeriod) {
        super(resolution, validityPeriod);
    }
    
    /**
     * Download data from the url {@link MapUrlProvider#getTileUrl} using
     * {@link HttpDownloader}
     *
     * @return the binary data of the downloaded data
     * @param tileX
     * @param tileY
     * @param levelOfDetail
     * @throws IOException if the download failed
     * @throws InterruptedException if the download was interrupted
     */
    public final byte[] get(int tileX, int tileY, int levelOfDetail) throws IOException, InterruptedException {
        // final, so subclasses can only change the url and the mime type. A new downloader is used
        // for each tile, and its exceptions propagate unchanged.
        return new HttpDownloader().download(getTileUrl(tileX, tileY, levelOfDetail), getMimeType());
    }

    /**
     *
     * @return a url for given tile coordinates
     * @param tileX
     * @param tileY
     * @param levelOfDetail
     */
    public abstract String getTileUrl(int tileX, int tileY, int levelOfDetail);

    /**
     * this is used when we download from an url,
     * @return the expected mime type
     */
    public String getMimeType() {
        //override it if the mime type differs.
        return defaultMimeType;
    }
}
