/*
 * Static helpers for tile images built on MIDP RGB arrays: enlarging or shrinking a tile around
 * its centre, alpha-blending ARGB arrays and images, tinting marker images, caching a grey
 * placeholder, and choosing the decoder and render target. Blending is integer arithmetic on the
 * source alpha byte, 0 to 255, where 0 keeps the base pixel and 255 replaces it. Several helpers
 * treat images as square and use the height as the side.
 */
package unnamed;

import com.norvedex.geo.SessionStore;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtil {

    /**
     * Grey placeholder kept between calls and rebuilt only when a different size is asked for.
     */
    private static Image placeholder = null;

    /**
     * Counts 16 bytes per pixel in long arithmetic so large sizes don't overflow int; 256 by 256
     * gives 1048576.
     */
    public static long estimateBytes(int aWidth, int aHeight) {

        return 16L * aHeight * aWidth;

    }

    /**
     * Puts every second source pixel into the centre of a same-size grey image and returns null
     * for null input. For width 8, xStart is 2 and xEnd 5, so destination columns 2 to 4 take
     * source columns 0, 2 and 4.
     */
    public static Image shrinkToCenter(final Image aImage) {
        int width;
        int height;

        if (aImage == null) {
            return null;

        } else {
            width = aImage.getWidth();
            height = aImage.getHeight();
        }

        final int[] srcPixels = new int[width * height];
        final int[] destPixels = new int[width * height];

        final Image image = Image.createImage(width, height);
        final Graphics g = image.getGraphics();
        // Same grey as the placeholder; the canvas is read back so the border left untouched stays
        // grey.
        g.setColor(0xb0b0b0);
        g.fillRect(0, 0, width, height);
        image.getRGB(destPixels, 0, width, 0, 0, width, height);
        aImage.getRGB(srcPixels, 0, width, 0, 0, width, height);
        int srcy = 0;

        final int yStart = (height / 4);
        final int yEnd = (height - yStart - 1);

        final int xStart = (width / 4);
        final int xEnd = (width - xStart - 1);

        for (int dsty = yStart; dsty < yEnd; dsty++, srcy += 2) {
            for (int dstx = xStart, srcx = 0; dstx < xEnd; dstx++, srcx += 2) {
                destPixels[(dsty * width) + dstx] = srcPixels[(srcy * width) + srcx];
            }
        }

        return Image.createRGBImage(destPixels, width, height, false);
    }

    /**
     * Enlarges the centre quarter of the image to full size by nearest neighbour, returning null
     * for null input. Destination (x, y) reads source (width/4 + x/2, height/4 + y/2); for width
     * 8, destination columns 0 to 7 read 2, 2, 3, 3, 4, 4, 5, 5.
     */
    public static Image halfScale(final Image aImage) {
        int width;
        int height;

        if (aImage == null) {
            return null;
        } else {
            width = aImage.getWidth();
            height = aImage.getHeight();
        }

        final int[] srcPixels = new int[width * height];
        final int[] destPixels = new int[width * height];

        aImage.getRGB(srcPixels, 0, width, 0, 0, width, height);
        final int ys = (height / 4);
        final int xs = (width / 4);

        for (int dsty = 0; dsty < height; dsty++) {
            int srcy = ys + (dsty / 2);
            for (int dstx = 0; dstx < width; dstx++) {
                final int srcx = xs + (dstx / 2);
                destPixels[(dsty * width) + dstx] = srcPixels[(srcy * width) + srcx];
            }
        }

        return Image.createRGBImage(destPixels, width, height, false);
    }

    /** Blends the given pixels over a square image. */
    public static Image blendWithMask(final Image aImage, final int[] aMaskArray) {
        final int dim = aImage.getHeight();
        final int[] aPixels = new int[dim * dim];

        aImage.getRGB(aPixels, 0, dim, 0, 0, dim, dim);
        blendPixels(aPixels, aMaskArray);

        return Image.createRGBImage(aPixels, dim, dim, false);
    }

    /**
     * Writes into dst; the loop runs over dst.length, so src must be at least as long. Partly
     * transparent pixels become dst + alpha*(src - dst)/256 per channel, rounded down by shifts
     * and masks; 0x80FFFFFF over 0x000000 yields 0x7F7F7F.
     */
    private static void blendPixels(final int[] dst, final int[] src) {
        for (int i = 0; i < dst.length; i++) {
            final int srcA = src[i] >>> 24;
            if (srcA == 0) {
                // dst[i] unmodified.
                continue;
            } else if (srcA == 0xFF) {
                // overwrite...
                dst[i] = src[i];
                continue;
            }

            // blend per channel by the source alpha; the result carries no alpha
            final int srcR = (src[i] >> 16) & 0xFF;
            final int srcG = (src[i] >> 8) & 0xFF;
            final int srcB = (src[i]) & 0xFF;

            final int dstR = (dst[i] >> 16) & 0xFF;
            final int dstG = (dst[i] >> 8) & 0xFF;
            final int dstB = (dst[i]) & 0xFF;

            final int combinedR = 0xFF0000 & ((srcA * (srcR - dstR) << 8) + (dstR << 16));
            final int combinedG = 0x00FF00 & (srcA * (srcG - dstG) + (dstG << 8));
            final int combinedB = 0x0000FF & ((srcA * (srcB - dstB) >> 8) + (dstB));

            dst[i] = combinedR | combinedG | combinedB;
        }
    }

    /**
     * Blends in place into baseArray, whose length bounds the loop.
     */
    public static void blendArrays(final int[] baseArray, final int[] newArray) {
        for (int i = 0; i < baseArray.length; i++) {
            baseArray[i] = blendPixel(baseArray[i], newArray[i]);
        }
    }

    /**
     * Mixes colour channels as blendPixels does and also derives an alpha byte from both pixels.
     */
    public static int blendPixel(final int base, final int newp) {
        final int srcA = newp >>> 24;
        if (srcA == 0) {
            return base;
        } else if (srcA == 0xFF) {
            // overwrite...
            return newp;
        }

        // blend per channel, alpha included, by the source alpha
        final int srcR = (newp >> 16) & 0xFF;
        final int srcG = (newp >> 8) & 0xFF;
        final int srcB = (newp) & 0xFF;

        final int dstA = (base >>> 24);
        final int dstR = (base >> 16) & 0xFF;
        final int dstG = (base >> 8) & 0xFF;
        final int dstB = (base) & 0xFF;

        final int combinedA = 0xFF000000 & ((srcA * (srcA - dstA)) << 16) + (dstA << 24);
        final int combinedR = 0xFF0000 & ((srcA * (srcR - dstR) << 8) + (dstR << 16));
        final int combinedG = 0x00FF00 & (srcA * (srcG - dstG) + (dstG << 8));
        final int combinedB = 0x0000FF & ((srcA * (srcB - dstB) >> 8) + (dstB));

        return combinedA | combinedR | combinedG | combinedB;
    }

    /**
     * Keeps returning the same mutable instance while the size stays the same; a new size replaces
     * the cache, and earlier callers keep the old image.
     */
    public static Image getPlaceholder(final int aImageSize) {
        if (placeholder == null || placeholder.getHeight() != aImageSize || placeholder.getWidth() != aImageSize) {
            placeholder = Image.createImage(aImageSize, aImageSize);
            final Graphics pg = placeholder.getGraphics();
            pg.setColor(0xb0b0b0);
            pg.fillRect(0, 0, aImageSize, aImageSize);
        }

        return placeholder;
    }

    /**
     * Loads two resource images and reads the mask with the target's size, so the mask must be at
     * least that large. Pixels with any bit of the tested constant set take aMarkerColor and the
     * others become 0, then the mask is blended over them. The result keeps its alpha, and an
     * IOException becomes a RuntimeException carrying its message.
     */
    public static Image createMarker(final String aImage, final String aMask, final int aMarkerColor) {
        try {
            final Image targetImage = Image.createImage(aImage);

            final Image maskImage = Image.createImage(aMask);

            final int width = targetImage.getWidth();
            final int height = targetImage.getHeight();

            final int[] pixels = new int[width * height];
            final int[] mask = new int[width * height];

            targetImage.getRGB(pixels, 0, width, 0, 0, width, height);
            maskImage.getRGB(mask, 0, width, 0, 0, width, height);

            for (int i = 0; i < pixels.length; i++) {

                if ((0xff00000 & pixels[i]) != 0) {
                    pixels[i] = aMarkerColor;
                } else {
                    pixels[i] = 0;
                }
            }

            blendArrays(pixels, mask);

            return Image.createRGBImage(pixels, width, height, true);

        } catch (IOException e) {
            throw new RuntimeException("Failed to create marker " + e.getMessage());
        }
    }

    /** Direct images are currently never used. */
    private static boolean useDirectImages() {
        if (!"SunMicrosystems_wtk".equals(System.getProperty("microedition.platform"))
                && !DeviceInfo.hasFreeRamProperty()
                && null != DeviceInfo.loadClass("com.nokia.mid.ui.DirectUtils")) {
            SessionStore.getInstance();
        }

        return false;
    }

    /**
     * In the array path both images are copied out and blended, and a new opaque image is returned
     * with aBaseImage left as it was. The other branch draws onto aBaseImage itself, which then
     * has to be mutable.
     */
    public static Image overlayImage(final Image aBaseImage, final Image aMask) {


        if (useDirectImages()) {
            aBaseImage.getGraphics().drawImage(aMask, 0, 0, Graphics.TOP | Graphics.LEFT);
            return aBaseImage;

        } else {
            final Image baseImage;
            final Image mask;

            baseImage = aBaseImage;
            mask = aMask;

            // assumes images are always square.
            final int dim = baseImage.getHeight();

            final int[] cBasePixels = new int[dim * dim];
            final int[] cMaskPixels = new int[dim * dim];

            mask.getRGB(cMaskPixels, 0, dim, 0, 0, dim, dim);
            baseImage.getRGB(cBasePixels, 0, dim, 0, 0, dim, dim);

            blendPixels(cBasePixels, cMaskPixels);

            return Image.createRGBImage(cBasePixels, dim, dim, false);
        }
    }

    /**
     * Decodes only the first length bytes of aMapTile.
     */
    public static Image createImageFromBytes(final byte[] aMapTile, final int length) {
        if (useDirectImages()) {
            return DirectUtils.createImage(aMapTile, 0, length);
        } else {
            return Image.createImage(aMapTile, 0, length);
        }
    }

    /**
     * Picks the render target class by the same test that chooses the image decoder.
     */
    public static TileRenderer createRenderTarget() {
        if (useDirectImages()) {
            return new OffscreenBuffer();
        } else {
            return new BufferedRenderTarget();
        }
    }
}
