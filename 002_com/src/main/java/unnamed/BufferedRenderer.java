/*
 * Draws shapes and text in one color into an offscreen image, then turns each pixel that differs
 * from the cleared background into an entry of a persistent ARGB array, which composite later
 * applies over a target image. setSize must run first, because it creates the buffer, its Graphics
 * and the array that every other method uses. For each color, setColor clears the buffer, the
 * drawing methods paint into it, and clearTarget collects the painted pixels into the array.
 * drawImage merges image pixels straight into the array. drawSprite splits a polygon into
 * triangles by ear clipping and paints each one through drawPixels.
 */
package unnamed;

import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BufferedRenderer extends RenderContext
{
	/**
	 * Offscreen image that shapes and text are painted into; it is read back pixel by pixel in
	 * clearTarget.
	 */
	private Image buffer;
	private Graphics bufferGraphics;
	/**
	 * Alpha byte of the last setColor value, which clearTarget puts back onto the RGB of each
	 * drawn pixel.
	 */
	private int fillColor2 = 0;
	// Display color of the cleared background, marking untouched pixels
	private int primaryColor2;
	/**
	 * Row-major ARGB pixels that are the same size as buffer and built up across colors; a value
	 * of 0 marks a pixel where nothing was drawn.
	 */
	private int[] pixels;
	
	public final void setSize(final int x, final int y) {
		buffer = Image.createImage(x, y);
		bufferGraphics = buffer.getGraphics();
		pixels = new int[x*y];
	}

    public final void setViewport(final int vpX, final int vpY, final int vpWidth) {
        super.setViewport(vpX, vpY, vpWidth);
        // Zeroes the pixel array so that later drawing starts on an empty layer.
        for (int ii=0; ii<pixels.length; ii++) {
            pixels[ii] = 0; 
        }
    }
	public final void setColor(int v) {
		// Keeps only the alpha byte, because Graphics.setColor ignores alpha; for example,
		// 0x80FF0000 keeps 0x80000000.
		fillColor2 = v & 0xff000000;
		int rgb = v & 0xffffff;
		// Clear the buffer to the inverse of the drawing color, so that drawn
		// pixels can be told apart from the background afterwards.
		primaryColor2 = bufferGraphics.getDisplayColor(~rgb);
		bufferGraphics.setColor(primaryColor2);
		bufferGraphics.fillRect(0, 0,
				buffer.getWidth(), buffer.getHeight());
		// The drawing color is set only after the fill, so the fill uses the background color and
		// later shapes use the requested RGB.
		bufferGraphics.setColor(rgb);
	}

	/**
	 * Must run before the next setColor, because setColor repaints the whole buffer. Any pixel
	 * differing from the background, antialiased text included, counts as drawn.
	 */
	public final void clearTarget() {
		// get the array
		int[] pix3 = new int[pixels.length];
		// The scan length equals the buffer width, so index y*width+x in pix3 matches the same
		// pixel in the pixels array.
		buffer.getRGB(pix3, 0, buffer.getWidth(), 0, 0,
				buffer.getWidth(), buffer.getHeight());
		for (int ii=0; ii<pix3.length; ii++) {
			// Alpha is masked off so that only RGB is compared with the background color.
			int nf = pix3[ii]&0xffffff;
			if (nf == primaryColor2) {
				pix3[ii] = 0;
			} else {
				// Example: when fillColor2 is 0x80000000 and the pixel is 0xFF00FF00, the stored
				// value is 0x8000FF00.
				pix3[ii] = fillColor2 | nf;
			}
		}
		// Pixels where nothing was drawn are passed as 0 to ImageUtils, which combines the result
		// into the accumulated array.
		ImageUtils.arrayMergeRgbOnly(pixels, pix3);
	}

	public final void drawImage(Image img, final int xpos2, final int ypos2) {
		int w = img.getWidth();
		int h = img.getHeight();
		int srcx = 0;
		int srcy = 0;
		// Left clipping: for xpos2 = -3 and a 10-pixel-wide image, srcx becomes 3 and w becomes 7,
		// so reading starts at column 3 and writing starts at buffer column 0.
		if (xpos2 < 0) {
			srcx = -xpos2;
			w -= srcx;
			if (srcx > img.getWidth()) {
				return;
			}
		}
		// Right clipping: w is trimmed so that the last column written is the buffer's last
		// column.
		if (Math.max(xpos2, 0) + w > buffer.getWidth()) {
			w = buffer.getWidth() - Math.max(xpos2, 0);
		}

		if (ypos2 < 0) {
			srcy = -ypos2;
			h -= srcy;
			if (srcy > img.getHeight()) {
				return;
			}
		} else if (ypos2 + h > buffer.getHeight()) {
			h = buffer.getHeight() - ypos2;
		}
		
		// A width or height of zero or less means the image lies wholly outside the buffer, and
		// nothing is read.
		if (w > 0 && h > 0) {
			int[] pixels2 = new int[w*h];
			img.getRGB(
					pixels2, 0, w, srcx, srcy, w, h);
			
			// Index of the first destination pixel; a negative position is treated as 0 because
			// the source was already shifted by srcx and srcy.
			int posn = Math.max(xpos2, 0)+Math.max(ypos2, 0)*buffer.getWidth();
			int posn2 = 0;
			for (int i=0; i<h; i++) {
				for (int j=0; j<w; j++) {
					pixels[posn] =
						ImageUtils.arrayMerge(pixels[posn],pixels2[posn2]);
					posn++;
					posn2++;
				}
				// Skips the columns to the right of the image; for example, with a buffer width of
				// 100 and w = 7, the index advances by 93 to the start of the next row.
				posn += buffer.getWidth()-w;
			}
		}
	}

	public final void drawRect(final int x1, final int y1, final int w, final int h) {
		bufferGraphics.fillRect(x1, y1, w, h);
	}

	public final void drawTile(final Rect boundsClip, final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
		final PolygonClipper poly = new PolygonClipper();
		poly.addPoint(new ScreenPoint(x1, y1));
		poly.addPoint(new ScreenPoint(x2, y2));
		poly.addPoint(new ScreenPoint(x3, y3));
		
		// The clipped triangle goes through drawSprite with no offset or origin shift, so its
		// projected vertices are used as buffer coordinates.
		drawSprite(poly.clipToBounds(boundsClip),0,0,0,MapProjection.cacheSize);
	}
	
	public final void drawPixels(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
		bufferGraphics.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public final void drawText(final String s, final int x, final int y) {
		bufferGraphics.drawString(s, x, y, Graphics.BASELINE|Graphics.HCENTER);
	}

	public final Image composite(final Image img) {
		return ImageUtils.applyOverlay(img, pixels);
	}
	public final void fillRect(final int x1, final int y1,
			final int w, final int h) {
		// Despite its name, this method fills a full 360-degree arc, which is an ellipse inside
		// the given box.
		bufferGraphics.fillArc(x1, y1, w, h, 0, 360);
	}

	/** Tests whether p lies strictly inside the triangle a, b, c. */
	private static boolean insideTriangle(final Point a, final Point b,
			final Point c, final Point p) {
		// A cheap bounding-box check rejects most points before the cross products are computed.
		if (p.getX() >= Math.min(a.getX(), Math.min(b.getX(), c.getX()))
				&& p.getX() <= Math.max(a.getX(), Math.max(b.getX(), c.getX()))
				&& p.getY() >= Math.min(a.getY(), Math.min(b.getY(), c.getY()))
				&& p.getY() <= Math.max(a.getY(), Math.max(b.getY(), c.getY()))) {
			int cbX = c.getX() - b.getX();
			int cbY = c.getY() - b.getY();
			int acX = a.getX() - c.getX();
			int acY = a.getY() - c.getY();
			int baX = b.getX() - a.getX();
			int baY = b.getY() - a.getY();
			int paX = p.getX() - a.getX();
			int paY = p.getY() - a.getY();
			int pbX = p.getX() - b.getX();
			int pbY = p.getY() - b.getY();
			int pcX = p.getX() - c.getX();
			int pcY = p.getY() - c.getY();
			// Each cross product gives the side of one edge that p lies on; for example, with
			// a=(0,0), b=(4,0), c=(0,4) and p=(1,1), the values are 8, 4 and 4, all positive, so p
			// is inside. A zero value puts p on an edge, which counts as outside.
			int crossB = cbX * pbY - cbY * pbX;
			int crossA = baX * paY - baY * paX;
			int crossC = acX * pcY - acY * pcX;
			return crossB > 0 && crossA > 0 && crossC > 0
					|| crossB < 0 && crossA < 0 && crossC < 0;
		}
		return false;
	}

	public final void drawSprite(final PolygonClipper poly2, final int xoff,
			final int _minX,
			final int _minY, final int cacheSize) {
		Vector v = new Vector();
		// Fills v with the polygon's vertices projected at cacheSize.
		poly2.collectProjected(v, cacheSize);
        // timer counts vertices checked in a row without cutting a triangle. The loop stops when
        // it reaches siz, when fewer than three vertices remain, or when ii reaches the end of the
        // list.
        int timer = 0;
        int siz = v.size();
        // Here we use a bruteforce triangulation algorithm
        for (int ii=0; siz>2 && timer<siz && ii<siz; ) {
            int ii1 = (ii+1)%siz;
            // Together with the next line, this gives the previous vertex with wraparound, so
            // vertex 0 pairs with siz-1.
            int ii2 = (ii-1)%siz;
            if (ii2 < 0) ii2 = siz-1;
            int x = ((Point)v.elementAt(ii)).getX();
            int y = ((Point)v.elementAt(ii)).getY();
            int x1 = ((Point)v.elementAt(ii1)).getX();
            int y1 = ((Point)v.elementAt(ii1)).getY();
            int x2 = ((Point)v.elementAt(ii2)).getX();
            int y2 = ((Point)v.elementAt(ii2)).getY();
            // A zero cross product means the three vertices lie on one line, so they form no
            // triangle.
            if ((x1 - x) * (y2 - y) - (y1 - y) * (x2 - x) == 0) {
                // Colinear, skip this vertex without triangulating anything
                ii++;
                timer++;
            } else {
                // Check if there are any points inside the triangle.
                boolean containsPointBeyond = false;
                // The triangle is an ear only if no other vertex lies strictly inside it.
                for (int ii3 = 0; ii3<siz; ii3++) {
                    if (ii3 == ii || ii3 == ii1 || ii3 == ii2) {
                        continue;
                    }
                    
                    if (insideTriangle(
                            (Point)v.elementAt(ii2),
                            (Point)v.elementAt(ii),
                            (Point)v.elementAt(ii1),
                            (Point)v.elementAt(ii3))) {
                        containsPointBeyond = true;
                        break;
                    }
                }
                
                if (!containsPointBeyond) {
                    // Extract a triangle
                    drawPixels(
                            x-_minX+xoff,
                            y-_minY,
                            x1-_minX+xoff,
                            y1-_minY,
                            x2-_minX+xoff,
                            y2-_minY
                    );
                    // Removing vertex ii shifts the next vertex into index ii, so ii is not
                    // advanced, and timer restarts because progress was made.
                    v.removeElementAt(ii);
                    siz--;
                    timer = 0;
                } else {
                    ii++;
                    timer++;
                }
            }
        }
	}
}
