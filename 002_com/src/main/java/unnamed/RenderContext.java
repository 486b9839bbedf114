/*
 * Abstract drawing target for one tile. Subclasses implement the drawing primitives and composite,
 * while this class keeps the viewport origin, zoom, background color and tile size that callers
 * set before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public abstract class RenderContext {
	public int originX;
	public int originY;
	public int zoom;
	public int backgroundColor;
	public int tileSize;

	public abstract void setSize(int width, int height);

	public void setViewport(int originX, int originY, int zoom) {
		this.originX = originX;
		this.originY = originY;
		this.zoom = zoom;
	}

	public abstract void setColor(int color);

	public abstract void clearTarget();

	public abstract void drawImage(Image image, int x, int y);

	public abstract Image composite(Image reusableImage);

	public abstract void fillRect(int x, int y, int width, int height);

	public abstract void drawRect(int x, int y, int width, int height);

	public abstract void drawTile(Rect tileRect, int outputX, int outputY, int tileSize, int numSubPixels, int numCombinedRows, int baseScale);

	public abstract void drawPixels(int x1, int y1, int x2, int y2, int x3, int y3);

	public abstract void drawText(String text, int x, int y);

	public abstract void drawSprite(PolygonClipper sprite, int x, int y, int width, int height);

	/**
	 * World size in pixels at the current zoom: zoom 3 with tileSize 256 gives 8 × 256 = 2048.
	 */
	public final int getPixelSize() {
		return (1 << this.zoom) * this.tileSize;
	}
}
