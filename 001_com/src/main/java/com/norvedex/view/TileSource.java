/*
 * Base for tile providers. Subclasses fetch tile bytes by zoom and tile coordinates and decode
 * them into an Image, while the base holds the tile size and the expiry time.
 */
package com.norvedex.view;

import javax.microedition.lcdui.Image;

public abstract class TileSource
{
    private final int tileSize;
    private final long expiryMillis;

    public TileSource(int tileSize, long expiryMillis)
    {
        // Only 128 or 256 pixels are accepted; any other size throws IllegalArgumentException
        // before the fields are set.
        if (128 == tileSize || 256 == tileSize)
        {
            this.tileSize = tileSize;
            this.expiryMillis = expiryMillis;
        }
        else
        {
            throw new IllegalArgumentException("Providers can only provide 128x128 or 256x256 pixel tiles " + tileSize + " isn't valid.");
        }
    }

    public abstract String getName();

    public abstract byte[] fetchTile(int zoom, int x, int y);

    public abstract Image decodeTile(byte[] buffer);

    public final long getExpiryMillis()
    {
        return expiryMillis;
    }

    public final int getTileSize()
    {
        return tileSize;
    }
}
