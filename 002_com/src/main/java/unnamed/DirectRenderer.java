/*
 * Draws map shapes onto a surface image through the Nokia DirectGraphics API, then draws that
 * surface onto a caller's image. Polygons from drawRect and drawSprite are filled straight onto
 * the surface in primaryColor, while tiles, triangles, text and ellipses are drawn in white into a
 * transparent maskImage. clearTarget then turns each opaque mask pixel into primaryColor and draws
 * the result onto the surface. setSize must run first, and setColor must run before any mask
 * drawing because it creates a fresh maskImage.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectRenderer extends RenderContext {
    private Image surface = null;
    private int primaryColor;
    /**
     * Transparent layer that collects shapes in white until clearTarget tints them.
     */
    private Image maskImage = null;
    /**
     * Set by every mask-drawing method, so clearTarget can skip reading back an empty mask.
     */
    private boolean hasMasks = false;
    
    public final void setSize(final int width, final int height) {
        // An ARGB fill of 0 makes the surface fully transparent where nothing is drawn.
        surface = DirectUtils.createImage(width, height, 0);
        primaryColor = 0;
    }

    public final void setColor(int v) {
        primaryColor = v;
        hasMasks = false;
        // Replaces the mask, so any mask shapes drawn since the last clearTarget are discarded.
        maskImage = DirectUtils.createImage(surface.getWidth(), surface.getHeight(), 0);
    }

    /**
     * Mask shapes are only tinted and copied onto surface here. maskImage is null afterwards, so
     * setColor must run again before the next mask shape.
     */
    public final void clearTarget() {
        if (hasMasks) {
            Graphics dg = surface.getGraphics();
            Image mask = maskImage;
            int mc = primaryColor;
            int[] maskPix = new int[mask.getWidth() * mask.getHeight()];
            mask.getRGB(maskPix, 0, mask.getWidth(), 0, 0, 
                    mask.getWidth(), mask.getHeight());
            for (int i=0; i<maskPix.length; i++) {
                // Any pixel with nonzero alpha, including partly covered edge pixels, is given the
                // full primaryColor value.
                if ((maskPix[i]&0xff000000)!=0) {
                    maskPix[i] = mc;
                } else {
                    maskPix[i] = 0;
                }
            }
            // processAlpha is true, so pixels set to 0 stay transparent and leave the surface
            // unchanged.
            dg.drawImage(Image.createRGBImage(
                    maskPix, mask.getWidth(), mask.getHeight(), true), 
                    0, 0, Graphics.TOP|Graphics.LEFT);
        }
        hasMasks = false;
        maskImage = null;
    }

    public final void drawImage(final Image img, final int x, final int y) {
        Graphics dg = surface.getGraphics();
        dg.drawImage(img, x, y, Graphics.TOP|Graphics.LEFT);
    }

    public final void drawRect(final int x, final int y, final int w, final int h) {
        // The four corners in order, clockwise on screen.
        final int[] xp = new int[]{x, x + w, x + w, x};
        final int[] yp = new int[]{y, y, y + h, y + h};
        final DirectGraphics dg2 = DirectUtils.getDirectGraphics(surface.getGraphics());
        // DirectGraphics takes the ARGB color as an argument, so primaryColor's alpha is applied
        // here.
        dg2.fillPolygon(xp, 0, yp, 0, xp.length, primaryColor);
    }

    public final void drawTile(final Rect boundsClip, final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
        this.hasMasks = true;
        Graphics dg = this.maskImage.getGraphics();
        dg.setColor(0xffffff);
        final PolygonClipper poly = new PolygonClipper();
        poly.addPoint(new ScreenPoint(x1, y1));
        poly.addPoint(new ScreenPoint(x2, y2));
        poly.addPoint(new ScreenPoint(x3, y3));
        
        final PolygonClipper poly2 = poly.clipToBounds(boundsClip);
        // One extra slot holds a copy of the first vertex.
        final int[] maskPolyX = new int[poly2.points.size() + 1];
        final int[] maskPolyY = new int[poly2.points.size() + 1];
        for (int i=0; i<poly2.points.size(); i++) {
            maskPolyX[i] = poly2.vertexAt(i).getX();
            maskPolyY[i] = poly2.vertexAt(i).getY();
        }
        
        // Close the polygon by repeating the first vertex
        maskPolyX[maskPolyX.length - 1] = maskPolyX[0];
        maskPolyY[maskPolyY.length - 1] = maskPolyY[0];
        DirectGraphics dg2 = DirectUtils.getDirectGraphics(this.maskImage.getGraphics());
        // Opaque white gives these pixels nonzero alpha, so clearTarget will tint them.
        dg2.fillPolygon(maskPolyX, 0, maskPolyY, 0, maskPolyX.length, 0xffffffff);
    }

    public final void drawPixels(final int x0, final int y0, final int x1, final int y1, final int x2, final int y2) {
        this.hasMasks = true;
        Graphics dg = this.maskImage.getGraphics();
        dg.setColor(0xffffff);
        this.maskImage.getGraphics().fillTriangle(x0, y0, x1, y1, x2, y2);
    }

    public final void drawText(final String s, final int x, final int y) {
        this.hasMasks = true;
        Graphics dg = this.maskImage.getGraphics();
        dg.setColor(0xffffff);
        this.maskImage.getGraphics().drawString(s, x, y, Graphics.BASELINE|Graphics.HCENTER);
    }

    public final Image composite(final Image img) {
        // Draws onto the caller's image and returns that same image.
        img.getGraphics().drawImage(surface, 0, 0, Graphics.TOP|Graphics.LEFT);
        return img;
    }

    public final void fillRect(final int x1, final int y1, final int centeredWidth, final int centeredHeight) {
        this.hasMasks = true;
        Graphics dg = this.maskImage.getGraphics();
        dg.setColor(0xffffff);
        this.maskImage.getGraphics().fillArc(x1, y1, centeredWidth, centeredHeight,
                0, 360);
    }

    public final void drawSprite(final PolygonClipper poly2, final int xoff, final int _minX, final int _minY, final int cacheSize) {
        int[] p2X = new int[poly2.points.size()];
        int[] p2Y = new int[poly2.points.size()];
        for (int i=0; i<poly2.points.size(); i++) {
            // Vertices are taken at cacheSize and moved into surface space by subtracting the
            // origin and adding xoff horizontally.
            p2X[i] = poly2.vertexAt(i).getXAt(cacheSize) - _minX + xoff;
            p2Y[i] = poly2.vertexAt(i).getYAt(cacheSize) - _minY;
        }
        final DirectGraphics dg2 = DirectUtils.getDirectGraphics(surface.getGraphics());
        dg2.fillPolygon(p2X, 0, p2Y, 0, p2X.length, primaryColor);
    }
}
