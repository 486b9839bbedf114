/*
 * Composites map objects for one tile into an ARGB pixel array held alongside a mutable image of
 * the same size. drawAt allocates the image, its Graphics and the array, so it must run before any
 * other method here, since they all use those fields. setTile empties the array for a new tile.
 * Shapes and text are drawn through the Graphics onto the image, and clearTiles folds that image
 * into the array. drawImage blends bitmaps straight into the array, and scaleImage finally blends
 * the array over a tile image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BufferedRenderTarget extends TileRenderer {

    /**
     * Display-mapped complement of the current drawing colour; clearTiles treats image pixels of
     * exactly this colour as background and makes them transparent.
     */
    private int keyColor;
    /**
     * Alpha byte of the last mask given to setZoomLevel, kept in place (top 8 bits) and given to
     * every non-key pixel in clearTiles.
     */
    private int alphaBits = 0x0;
    private int[] pixels;
    private Image buffer;
    private Graphics graphics;


    /**
     * Sizes everything to aWidth by aHeight. For a 256 by 256 tile the pixel array holds 65536
     * ints.
     */
    public final void drawAt(final int aWidth, final int aHeight) {
        final int length = aWidth * aHeight;
        this.buffer = Image.createImage(aWidth, aHeight);
        this.graphics = buffer.getGraphics();
        this.pixels = new int[length];
    }

    public final void setTile(final int aW, final int aH, final int aZ) {
        super.setTile(aW, aH, aZ);

        // this trusts that pixels has been setup correctly:
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0;
        }

    }

    /**
     * Splits aLevelMask into its top alpha byte and its low 24 colour bits. The key is derived
     * from the bitwise complement of that colour, so it differs from the colour shapes are drawn
     * in; for mask 0x80FF0000 alphaBits is 0x80000000, the drawing colour is 0xFF0000, and the key
     * comes from 0xFF00FFFF.
     */
    public final void setZoomLevel(final int aLevelMask) {

        alphaBits = 0xFF000000 & aLevelMask;

        final int teal = 0x00FFFFFF & aLevelMask;
        this.keyColor = graphics.getDisplayColor(~teal);

        // The whole image is painted with the key first, so anything not drawn over afterwards
        // reads back as key and ends up transparent.
        graphics.setColor(keyColor);
        graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
        graphics.setColor(teal);
    }

    /**
     * Reads the image back row by row with the buffer width as scanlength. Key pixels become 0,
     * which blendPixel leaves as the base, and the rest take alphaBits; with alpha 0x80 a red
     * pixel becomes 0x80FF0000 and is mixed roughly half-way into the array.
     */
    public final void clearTiles() {
        final int[] basePixels = new int[pixels.length];

        buffer.getRGB(basePixels, 0, buffer.getWidth(),
                0, 0,
                buffer.getWidth(), buffer.getHeight());

        for (int i = 0; i < basePixels.length; i++) {
            final int color = basePixels[i] & 0x00FFFFFF;

            if (color == keyColor)
                basePixels[i] = 0;
            else
                basePixels[i] = alphaBits | color;
        }

        ImageUtil.blendArrays(pixels, basePixels);

    }

    /**
     * Clips the bitmap to the buffer before blending. A negative aX skips that many source
     * columns: for aX -10 and a 32-wide bitmap, xSlice is 10 and sliceWidth 22. It returns early
     * when the bitmap lies wholly outside or the slice is empty.
     */
    public final void drawImage(final Image aMapImage, final int aX, final int aY) {

        int xSlice, ySlice;
        int sliceWidth, sliceHeight;

        int distFromEdgeX;
        int distFromEdgeY;

        sliceWidth = aMapImage.getWidth();
        sliceHeight = aMapImage.getHeight();
        xSlice = 0;
        ySlice = 0;

        if (aX < 0) {
            distFromEdgeX = -aX;

            if (distFromEdgeX > aMapImage.getWidth())
                return;

            xSlice = distFromEdgeX;
            sliceWidth -= distFromEdgeX;
        }
        // The right edge is checked after the left clip, so one bitmap can be cut on both sides.
        if (Math.max(aX, 0) + sliceWidth > buffer.getWidth()) {
            sliceWidth = buffer.getWidth() - Math.max(aX, 0);
        }

        if (aY < 0) {
            distFromEdgeY = -aY;
            if (distFromEdgeY > aMapImage.getHeight())
                return;
            ySlice = distFromEdgeY;
            sliceHeight -= distFromEdgeY;
        } else if (aY + sliceHeight > buffer.getHeight()) {
            sliceHeight = buffer.getHeight() - aY;
        }

        if (sliceWidth <= 0 || sliceHeight <= 0)
            return;

        // Scanlength equals sliceWidth, so baseArray holds the clipped rows packed one after
        // another.
        final int[] baseArray = new int[sliceWidth * sliceHeight];
        aMapImage.getRGB(baseArray, 0,                              // offset, scanlength
                sliceWidth,
                xSlice, ySlice,        // x, y offset
                sliceWidth, sliceHeight);     // width, height

        int drawY = Math.max(aY, 0), dx = Math.max(aX, 0);
        int drawOffset = (buffer.getHeight() * drawY) + dx;
        int imageOffset = 0;

        for (int y = 0; y < sliceHeight; y++) {
            for (int x = 0; x < sliceWidth; x++) {
                pixels[drawOffset] = ImageUtil.blendPixel(pixels[drawOffset], baseArray[imageOffset]);
                drawOffset++;
                imageOffset++;
            }
            // Steps past the rest of the buffer row to reach the slice's first column on the next
            // row.
            drawOffset += buffer.getWidth() - sliceWidth;
        }
    }

    /**
     * Draws in the current Graphics colour onto the image, so it only reaches the pixel array
     * through clearTiles.
     */
    public final void fillRect(final int aX, final int aY, final int aWidth, final int aHeight) {
        graphics.fillRect(aX, aY, aWidth, aHeight);
    }

    /**
     * Fills a triangle; aWidth and aHeight serve as the third corner's x and y.
     */
    public final void drawRegion(final int aX1, final int aY1, final int aX2, final int aY2, final int aWidth,
                           final int aHeight) {
        graphics.fillTriangle(aX1, aY1, aX2, aY2, aWidth, aHeight);
    }

    /**
     * The text's baseline sits at aY and its horizontal centre at aX.
     */
    public final void drawText(final String aText, final int aX, final int aY) {
        graphics.drawString(aText, aX, aY, Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * Returns a new image with the pixel array blended over aImage; blendWithMask takes aImage's
     * height as the side of a square.
     */
    public final Image scaleImage(final Image aImage) {
        return ImageUtil.blendWithMask(aImage, pixels);
    }

}
