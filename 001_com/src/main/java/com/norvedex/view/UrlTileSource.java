/*
 * Tile source that fetches each tile from the URL a subclass builds, through ImageEncoder with
 * content type image/png.
 */
package com.norvedex.view;

import unnamed.ImageEncoder;

public abstract class UrlTileSource extends TileSource
{
    private final static long oneDayMillis = 1000 * 60 * 60 * 24;
    private static String contentType = "image/png";

    /**
     * Always passes a one-day expiry, 86,400,000 ms, to the base class.
     */
    public UrlTileSource(int tileSize,long maxDownloadRetryMillis)
    {
        super(tileSize,oneDayMillis);
    }

    public final byte[] fetchTile(int zoom, int x, int y)
    {
        return new ImageEncoder().fetch(buildUrl(zoom,x,y),contentType);
    }

    public abstract String buildUrl(int zoom, int x, int y);
}
