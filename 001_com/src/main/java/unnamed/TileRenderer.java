/*
 * Declares the drawing surface that tile rendering relies on: subclasses supply image, rectangle,
 * region and text drawing plus scaling and zoom handling. The base class keeps the tile
 * coordinates and zoom that setTile sets. It also gives two helpers, the world size in pixels and
 * big-endian int packing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class TileRenderer
{
    public int tileSize, tileX, tileY, zoom;

    public abstract void drawAt(int x, int y);

    public void setTile(int tileX, int tileY, int level)
    {
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoom = level;
    }

    public abstract void setZoomLevel(int level);

    public abstract void clearTiles();

    public abstract void drawImage(Image image, int x, int y);

    public abstract Image scaleImage(Image _image);

    public abstract void fillRect(int x, int y, int width, int height);

    public abstract void drawRegion(int sourceX, int sourceY, int width, int height, int targetX, int targetY);

    public abstract void drawText(String text, int x, int y);

    /** Returns the world size. */
    public final int getWorldSize()
    {
        // Pixel width of the whole map at this zoom, for example zoom 3 and tileSize 256 gives 8 *
        // 256 = 2048.
        return (1 << this.zoom) * this.tileSize;
    }

    /** Writes the value big-endian into four bytes starting at pos. */
    public static void writeInt(int value, byte[] bytes, int pos)
    {
        // The byte cast keeps only the low 8 bits, so the shift kind does not matter: 0x01020304
        // becomes 01 02 03 04 at pos..pos+3.
        bytes[pos++] = (byte) (value >> 24);
        bytes[pos++] = (byte) (value >>> 16);
        bytes[pos++] = (byte) (value >>> 8);
        bytes[pos] = (byte) value;
    }
}
