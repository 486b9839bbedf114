/*
 * Draws map content into an offscreen image. drawAt allocates it, drawImage and fillRect paint it
 * directly, and shapes and text go to a separate overlay. setZoomLevel sets the paint color and
 * allocates a fresh overlay the size of the buffer, so it must follow drawAt. clearTiles recolors
 * the overlay's drawn pixels, composites them onto the buffer if anything was drawn, and drops the
 * overlay. scaleImage copies the buffer onto a given image.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class OffscreenBuffer extends TileRenderer {

	private Image buffer;
	private Image overlay;
	private boolean dirty;
	/**
	 * ARGB value used both for fills and for recoloring the overlay; set by setZoomLevel.
	 */
	private int color;
	
	public OffscreenBuffer() {
		buffer = null;
		overlay = null;
		dirty = false;
	}
	
	public final void drawAt(int w, int h) {
		buffer = DirectUtils.createImage(w,h,0);
		color = 0;
	}
	
	
	public final void setZoomLevel(int zoomLevel) {
		color = zoomLevel;
		dirty = false;
		overlay = DirectUtils.createImage(buffer.getWidth(), buffer.getHeight(), 0);
	}
	
	public final void clearTiles() {
		if (dirty) {
			int w = overlay.getWidth();
			int h = overlay.getHeight();
			int[] rgbData = new int[w * h];
			overlay.getRGB(rgbData, 0, w, 0, 0, w, h);
			// Any nonzero alpha counts as drawn: a pixel with alpha 0x80 takes the color, and one
			// with alpha 0 stays fully transparent.
			for (int i=0;i<rgbData.length;i++) {
				// paint every drawn pixel with the current color
				if ((rgbData[i] & 0xff000000) != 0) {
					rgbData[i] = color;
				}
				else {
					rgbData[i] = 0;
				}
			}
			buffer.getGraphics().drawImage(Image.createRGBImage(rgbData, w, h, true), 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		
		dirty = false;
		overlay = null;
	}
	
	public final void drawImage(Image img, int x, int y) {
		buffer.getGraphics().drawImage(img,x,y, Graphics.TOP | Graphics.LEFT);
	}
	
	
	// fill rectangle with specified color
	public final void fillRect(int x, int y, int w, int h) {
		// Fills the rectangle as a four-point polygon through DirectGraphics, which takes the ARGB
		// color with its alpha.
		int[] xPts = new int[] { x, x + w, x + w, x};
		int[] yPts = new int[] { y, y, y + h, y + h};
		
		DirectUtils.getDirectGraphics(buffer.getGraphics()).fillPolygon(xPts, 0, yPts, 0, xPts.length, color);
	}
	
	public final void drawRegion(int xa, int ya, int xb, int yb, int xc, int yc) {
		// Marks the overlay so clearTiles composites it. The white only marks pixels, because
		// clearTiles replaces their color.
		dirty = true;
		// fill path with white color
		overlay.getGraphics().setColor(0xffffff);
		overlay.getGraphics().fillTriangle(xa, ya, xb, yb, xc, yc);		
	}
	
	public final void drawText(String text, int x, int y) {
		dirty = true;
		overlay.getGraphics().setColor(0xffffff);
		overlay.getGraphics().drawString(text, x, y, Graphics.BASELINE | Graphics.HCENTER);
		 
	}
	
	public final Image scaleImage(Image img) {
		img.getGraphics().drawImage(buffer, 0,0, Graphics.TOP | Graphics.LEFT);
		return img;		
	}
}
