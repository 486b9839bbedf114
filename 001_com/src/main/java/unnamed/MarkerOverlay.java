/*
 * Marker layer at a fixed position whose style decides how drawShape paints it: 11 draws a
 * coloured icon, and 4 to 10 draw shapes of the given size in the marker colour. setOpacity picks
 * the style and sets the viewport origin and size. collectHits uses them for hit tests, and
 * drawShape uses them to place the drawing. render draws the marker, and draws it again one world
 * width to the left when the viewport wraps. Icons are built per colour and shared through a
 * static cache of weak references.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.norvedex.geo.BoundingBox;
import com.norvedex.geo.LatLng;
import com.norvedex.view.Fadeable;
import com.norvedex.view.ScreenPoint;

/**
 * Map marker drawn either as a coloured icon or as a simple shape,
 * with an optional text label.
 */
public final class MarkerOverlay extends ColorLayer implements Fadeable {

	/**
	 * Maps an Integer colour to a WeakReference to its icon image, so markers of one colour share
	 * an image while it is still referenced.
	 */
	private static final Hashtable iconCache = new Hashtable();

	private Image icon;
	private int shape;   
	private String label;
	private int labelColor = 0xBBFFFFFF;
	private Viewport viewport;
	private final int size;
	
	public MarkerOverlay(LatLng pos, int annotationColor, String text,
			int annotationShape, ObjectVisitor tileRenderer) {
		super(tileRenderer);
		// The second argument is the side of a drawn shape (styles 4 to 10) in pixels; the icon
		// (11) does not use it.
		size = annotationColor;
		label = text;
		viewport = new Viewport(pos,
				new ScreenPoint(0, 0),
				0, 0);
		setColor(0xFF1080DD);
		hittable = true;
		setOpacity(11); // 11 draws the icon
		painter = new BoundingBox(pos);
	}

	/**
	 * Styles outside 4 to 11 fall back to 11, so setOpacity(3) selects the icon. The icon is
	 * anchored at (13, 32) from its top left, and a shape at its centre.
	 */
	public final void setOpacity(int style) {
		if (style > 11 || style < 4)
			style = 11; // then use icon
		if (11 == style) {
			viewport.setOrigin(new ScreenPoint(13, 32));
			loadIcon(getColor());
			viewport.setSize(icon.getWidth(), icon.getHeight());
		} else {
			viewport.setOrigin(new ScreenPoint(size / 2, size / 2));
			viewport.setSize(size, size);
		}
		shape = style;
		map.visit(this);
	}

	public final void collectHits(Rect viewArea, Vector visibleZones, int zoom) {
		if (viewArea.intersects(viewport.getScreenRect(zoom)))
			visibleZones.addElement(this);
	}

	private void drawRegularPolygon(TileRenderer map, ScreenPoint center,
			int sides, double radius) {
		// Moves the top-left corner to the shape centre. For each side it passes the centre and
		// two neighbouring vertices to drawRegion, building the polygon as a fan of triangles.
		// Vertices start on the positive x axis, so four sides give a diamond. With radius 5, its
		// first two vertices are (5, 0) and (0, 5).
		ScreenPoint offset = new ScreenPoint(center);
		offset.translate(this.size / 2, this.size / 2);
		double tau = Math.PI * 2;
		double angle = tau / sides;
		for (int i = 0; i < sides; i++) {
			double a1 = angle * i;
			int x1 = (int) (radius * Math.cos(a1) + 0.5);
			int y1 = (int) (radius * Math.sin(a1) + 0.5);
			double a2 = (a1 + angle);
			int x2 = (int) (radius * Math.cos(a2) + 0.5);
			int y2 = (int) (radius * Math.sin(a2) + 0.5);
			map.drawRegion(offset.getX(), offset.getY(), offset.getX() + x1,
					offset.getY() + y1, offset.getX() + x2, offset.getY() + y2);
		}
	}

	public final void setColor(int color) {
		super.setColor(color);
		loadIcon(color);
	}

	private void loadIcon(int color) {
		Image icon = null;
		Integer key = new Integer(color);
		// A cleared reference is removed. If it clears between the two get calls, icon stays null
		// and a new image is made below.
		if (MarkerOverlay.iconCache.containsKey(key)) {
			WeakReference sr = (WeakReference) MarkerOverlay.iconCache.get(key);
			if (sr.get() == null)
				MarkerOverlay.iconCache.remove(key); // clean up
			else
				icon = (Image) sr.get();
		}
		if (icon == null) {
			icon = ImageUtil.createMarker("/nma_res/mask.png",
					"/nma_res/marker.png", color);
			MarkerOverlay.iconCache.put(key, new WeakReference(icon));
		}
		this.icon = icon;
	}

	public final void render(TileRenderer realm, Vector tilesToUpdate) {
		if (tryAddHit(tilesToUpdate)) {
			drawShape(realm, 0);
			// draw the copy shifted by one world width as well
			if (viewport.wrapsAround(realm.zoom))
				drawShape(realm, -realm.getWorldSize());
		}
	}

	private void drawShape(TileRenderer map, int xOffset) {

		Rect r = viewport.getScreenRect(map.zoom);
		ScreenPoint offset = new ScreenPoint(r.left, r.top);		
		// Shifts from the screen rectangle into the renderer's tile coordinates, adding xOffset
		// for the wrapped copy.
		offset.translate(-map.tileX + xOffset, -map.tileY);

		if (shape == 11) {

			if (icon != null)
				map.drawImage(icon, offset.getX(), offset.getY());
			if (label != null) {
				int y = offset.getY() + icon.getHeight() / 2;
				int x = offset.getX() + icon.getWidth() / 2;
				map.setZoomLevel(labelColor);
				map.drawText(label, x, y);
				map.clearTiles();
			}
		} else {

			map.setZoomLevel(getColor());

			if (shape == 9)
				map.fillRect(offset.getX(), offset.getY(), size, size);
			else if (shape == 10)
				map.drawRegion(offset.getX(), offset.getY(), offset.getX()
						+ size, offset.getY(), offset.getX() + size / 2, offset
						.getY()
						+ size);
			else if (shape == 4) {
				// Style 4 overlays two triangles. With size 16, s is 4: the first triangle spans
				// y+4 down to an apex at y+16, and the second spans y+12 up to an apex at y.
				int s = size / 4;
				ScreenPoint offset2 = new ScreenPoint(offset);
				offset2.translate(0, s);
				map.drawRegion(offset2.getX(), offset2.getY(), offset2.getX()
						+ size, offset2.getY(), offset2.getX() + size / 2,
						offset2.getY() + s * 3);
				offset2.translate(0, s << 1);
				map.drawRegion(offset2.getX(), offset2.getY(), offset2.getX()
						+ size, offset2.getY(), offset2.getX() + size / 2,
						offset2.getY() - s * 3);
			} else if (shape == 5)
				drawRegularPolygon(map, offset, 4, size / 2);
			else if (shape == 6)
				drawRegularPolygon(map, offset, 8, size / 2);
			else if (shape == 7)
				drawRegularPolygon(map, offset, 6, size / 2);
			else if (shape == 8)
				drawRegularPolygon(map, offset, 5, size / 2);
			if (label != null) {
				map.clearTiles();
				map.setZoomLevel(labelColor);
				int y = offset.getY() + size / 2;
				int x = offset.getX() + size / 2;
				map.drawText(label, x, y);
			}

			map.clearTiles();
		}
	}   

}
