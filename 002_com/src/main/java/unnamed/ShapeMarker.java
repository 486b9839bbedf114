/*
 * Draws a map marker that is either a colour-tinted pin image (type 11) or a filled shape of size
 * by size pixels (types 4 to 10), with optional centred text. A MarkerPlacement holds the
 * coordinate, anchor and pixel size, and setShapeType keeps anchor and size matched to the chosen
 * look. Coordinate, type, anchor, text and text-colour setters notify the layer through
 * onObjectChanged. Pin images are shared per colour through a static table of weak references.
 * draw paints the marker again one world width to the left when it crosses the dateline.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapStandardMarker;
import com.nokia.maps.map.Point;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ShapeMarker extends MapShape implements MapStandardMarker {
	private Image icon;

	private MarkerPlacement geometry;
	private final int size;
	private int textColor = -1140850689;
	private int shapeType;

	private String text;

	private static final Hashtable iconCache = new Hashtable();

	private GeoCoordinate coordinate;

	/**
	 * The pin type gets a default colour before setShapeType so its icon is built tinted; geometry
	 * must exist first because setShapeType resizes it.
	 */
	public ShapeMarker(GeoCoordinate coordinate, int size, String text, int shapeType, MapLayer layer) {
		super(layer);
		this.coordinate = coordinate;
		this.size = size;
		this.text = text;
		this.geometry = new MarkerPlacement(coordinate, new Point(0, 0), 0, 0);
		if(shapeType > 11 || shapeType < 4) {
			shapeType = 11;
		}

		if(shapeType == 11) {
			this.setColor(-15695651);
		}

		this.visible = true;
		this.setShapeType(shapeType);
		this.boundingBox = new GeoBoundingBox(coordinate);
	}

	public final void setCoordinate(GeoCoordinate coordinate) {
		this.coordinate = coordinate;
		this.geometry.setCoordinate(coordinate);
		this.layer.onObjectChanged(this);
	}

	public final void setShapeType(int shapeType) {
		// out-of-range types fall back to the image marker (11)
		if(shapeType > 11 || shapeType < 4) {
			shapeType = 11;
		}

		if(11 == shapeType) {
			// The pin's anchor (13, 32) is a fixed pixel within its icon, and the placement takes
			// the icon's dimensions, so an icon must be loaded here.
			this.geometry.setOrigin(new Point(13, 32));
			this.loadIcon(this.getColor());
			this.geometry.setSize(this.icon.getWidth(), this.icon.getHeight());
		} else {
			// Shapes anchor at their centre, so size 20 gives anchor (10, 10) and a 20 by 20 box.
			this.geometry.setOrigin(new Point(this.size / 2, this.size / 2));
			this.geometry.setSize(this.size, this.size);
		}

		this.shapeType = shapeType;
		this.layer.onObjectChanged(this);
	}

	public final int getShapeType() {
		return this.shapeType;
	}

	public final Point getAnchor() {
		return this.geometry.origin;
	}

	public final void setAnchor(Point anchor) {
		this.geometry.setOrigin(anchor);
		this.layer.onObjectChanged(this);
	}

	public final void setText(String text) {
		this.text = text;
		this.layer.onObjectChanged(this);
	}

	public final GeoCoordinate getCoordinate() {
		return this.coordinate;
	}

	public final String getText() {
		return this.text;
	}

	public final int getTextColor() {
		return this.textColor;
	}

	public final void collectTileHits(Rect area, Vector result, int zoom) {
		if(area.intersects(this.geometry.getTileBounds(zoom))) {
			result.addElement(this);
		}

	}

	// Draws a regular polygon as a fan of triangles around the shape's centre.
	private void drawPolygon(RenderContext context, Point topLeft, int sides, double radius) {
		Point center;
		(center = new Point(topLeft)).translate(this.size / 2, this.size / 2);
		// A step is a full turn divided by the side count, starting along the positive x axis, so
		// four sides give a diamond.
		double step = 6.283185307179586D / (double)sides;

		for(int i = 0; i < sides; ++i) {
			double angle = step * (double)i;
			int x1 = (int)(radius * Math.cos(angle) + 0.5D);
			int y1 = (int)(radius * Math.sin(angle) + 0.5D);
			angle += step;
			int x2 = (int)(radius * Math.cos(angle) + 0.5D);
			int y2 = (int)(radius * Math.sin(angle) + 0.5D);
			context.drawPixels(center.getX(), center.getY(), center.getX() + x1, center.getY() + y1, center.getX() + x2, center.getY() + y2);
		}

	}

	public final void setColor(int color) {
		super.setColor(color);
		this.loadIcon(color);
	}

	public final void setTextColor(int textColor) {
		this.textColor = textColor;
		this.layer.onObjectChanged(this);
	}

	/**
	 * Reuses this colour's cached image if it is still reachable and drops an entry whose image
	 * was collected. Otherwise it builds a new image from the mask and marker resources and caches
	 * it weakly; the icon field is what keeps the shared image alive.
	 */
	private void loadIcon(int color) {
		Integer key;
		WeakReference cached;
		Image image = null;
		if(iconCache.containsKey(key = new Integer(color))) {
			if((cached = (WeakReference)iconCache.get(key)).get() == null) {
				iconCache.remove(key);
			} else {
				image = (Image)cached.get();
			}
		}

		if(image == null) {
			image = ImageUtils.createMarker("/nma_res/mask.png", "/nma_res/marker.png", color);
			iconCache.put(key, new WeakReference(image));
		}

		this.icon = image;
	}

	public final void draw(RenderContext context, Vector visibleAreas) {
		if(this.collectHit(visibleAreas)) {
			this.drawShape(context, 0);
			// A marker straddling the dateline is drawn again, shifted left by
			// context.getPixelSize(), so both halves show.
			if(this.geometry.crossesDateline(context.zoom)) {
				this.drawShape(context, -context.getPixelSize());
			}
		}

	}

	private void drawShape(RenderContext context, int offsetX) {
		Rect bounds = this.geometry.getTileBounds(context.zoom);
		Point topLeft;
		(topLeft = new Point(bounds.left, bounds.top)).translate(-context.originX + offsetX, -context.originY);
		if(this.shapeType == 11) {
			if(this.icon != null) {
				context.drawImage(this.icon, topLeft.getX(), topLeft.getY());
			}

			if(this.text != null) {
				int textY = topLeft.getY() + this.icon.getHeight() / 2;
				int textX = topLeft.getX() + this.icon.getWidth() / 2;
				context.setColor(this.textColor);
				context.drawText(this.text, textX, textY);
				context.clearTarget();
			}
		} else {
			context.setColor(this.getColor());
			if(this.shapeType == 9) {
				context.drawRect(topLeft.getX(), topLeft.getY(), this.size, this.size);
			} else if(this.shapeType == 10) {
				// Type 10 is a downward triangle: its top edge spans the full size and its apex
				// sits at the bottom centre.
				context.drawPixels(topLeft.getX(), topLeft.getY(), topLeft.getX() + this.size, topLeft.getY(), topLeft.getX() + this.size / 2, topLeft.getY() + this.size);
			} else if(this.shapeType == 4) {
				int quarter = this.size / 4;
				Point corner;
				(corner = new Point(topLeft)).translate(0, quarter);
				context.drawPixels(corner.getX(), corner.getY(), corner.getX() + this.size, corner.getY(), corner.getX() + this.size / 2, corner.getY() + quarter * 3);
				corner.translate(0, quarter << 1);
				context.drawPixels(corner.getX(), corner.getY(), corner.getX() + this.size, corner.getY(), corner.getX() + this.size / 2, corner.getY() - quarter * 3);
			} else if(this.shapeType == 5) {
				// Types 5, 6, 7 and 8 are regular polygons with 4, 8, 6 and 5 sides, inscribed in
				// half the size.
				this.drawPolygon(context, topLeft, 4, (double)(this.size / 2));
			} else if(this.shapeType == 6) {
				this.drawPolygon(context, topLeft, 8, (double)(this.size / 2));
			} else if(this.shapeType == 7) {
				this.drawPolygon(context, topLeft, 6, (double)(this.size / 2));
			} else if(this.shapeType == 8) {
				this.drawPolygon(context, topLeft, 5, (double)(this.size / 2));
			}

			if(this.text != null) {
				context.clearTarget();
				context.setColor(this.textColor);
				int textY = topLeft.getY() + this.size / 2;
				int textX = topLeft.getX() + this.size / 2;
				context.drawText(this.text, textX, textY);
			}

			context.clearTarget();
		}

	}
}
