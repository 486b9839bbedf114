/*
 * Holds a polygon's vertices in order and clips it to a rectangle one edge at a time,
 * Sutherland–Hodgman style, leaving this object's vertex list unchanged. When nothing survives
 * clipping, an even-odd ray test on the rectangle's corners decides whether the rectangle lies
 * wholly inside the polygon. unwrap moves vertices by one world width after a jump of half the
 * world width or more, so a shape crossing the wrap seam becomes continuous, and marks it wrapped.
 */
package unnamed;

import com.nokia.maps.map.Point;

import java.util.Vector;

public final class PolygonClipper {
	public final Vector points;
	boolean wrapped;
	private boolean reversed;

	public PolygonClipper() {
		this(false);
	}

	public PolygonClipper(boolean reversed) {
		this.points = new Vector();
		this.wrapped = false;
		this.reversed = reversed;
	}

	/**
	 * Each vertex is compared with its predecessor: vertex 0 with the last one, unless reversed,
	 * where comparing starts at vertex 1. With width 256, x 250 followed by x 5 gives delta -245,
	 * below -128, so that vertex and every later one move left by 256. If wrapped was set by an
	 * earlier call, the first jump throws.
	 */
	public final void unwrap(int worldWidth) {
		boolean shifting = false;
		Point previous;
		int i;
		if(this.reversed) {
			previous = this.vertexAt(0);
			i = 1;
		} else {
			previous = this.vertexAt(this.points.size() - 1);
			i = 0;
		}

		for(; i < this.points.size(); ++i) {
			Point current = this.vertexAt(i);
			int previousX;
			// A predecessor already shifted negative is moved back by the world width, so deltas
			// are measured in unshifted coordinates.
			if((previousX = previous.getX()) < 0) {
				previousX += worldWidth;
			}

			int deltaX;
			if((deltaX = current.getX() - previousX) >= worldWidth / 2 || deltaX < -worldWidth / 2) {
				if(!this.wrapped) {
					this.wrapped = true;
				} else if(!shifting) {
					throw new RuntimeException("Sorry I cannot deal with this shape.");
				}

				shifting = true;
			}

			if(shifting) {
				current.translate(-worldWidth, 0);
			}

			previous = current;
		}

	}

	public final void collectProjected(Vector result, int zoom) {
		for(int i = 0; i < this.points.size(); ++i) {
			result.addElement(this.vertexAt(i).atZoom(zoom));
		}

	}

	public final void addVertex(ScreenPoint vertex) {
		this.points.addElement(vertex);
	}

	public final ScreenPoint vertexAt(int index) {
		return (ScreenPoint)this.points.elementAt(index);
	}

	public final void addPoint(Point point) {
		this.points.addElement(point);
	}

	private PolygonClipper copy() {
		PolygonClipper result = new PolygonClipper();

		for(int i = 0; i < this.points.size(); ++i) {
			result.addVertex(this.vertexAt(i));
		}

		return result;
	}

	private void clear() {
		this.points.setSize(0);
	}

	public final PolygonClipper clipToBounds(Rect bounds) {
		PolygonClipper clipped = new PolygonClipper();
		// Fewer than two vertices cannot enclose anything, so the result is empty.
		if(this.points.size() < 2) {
			return clipped;
		}

		PolygonClipper input = this.copy();

		// clip against the right, bottom, left and top edge in turn
		for(int edge = 0; edge < 4 && input.points.size() >= 3; input = clipped.copy(), ++edge) {
			clipped.clear();
			ScreenPoint previous = input.vertexAt(input.points.size() - 1);

			for(int i = 0; i < input.points.size(); ++i) {
				ScreenPoint current = input.vertexAt(i);
				// Inside to inside keeps the current vertex, inside to outside keeps the crossing
				// point, outside to inside keeps both, and outside to outside keeps nothing.
				if(isInside(bounds, previous, edge)) {
					if(isInside(bounds, current, edge)) {
						clipped.addPoint(current);
					} else {
						clipped.addPoint(intersect(bounds, previous, current, edge));
					}
				} else if(isInside(bounds, current, edge)) {
					clipped.addPoint(intersect(bounds, previous, current, edge));
					clipped.addPoint(current);
				}

				previous = current;
			}
		}

		int count;
		if((count = clipped.points.size()) == 0) {
			// nothing left: the bounds lie either wholly inside this polygon or wholly outside it
			PolygonClipper rectangle;
			(rectangle = new PolygonClipper()).addPoint(new ScreenPoint(bounds.left, bounds.top));
			rectangle.addPoint(new ScreenPoint(bounds.left, bounds.bottom));
			rectangle.addPoint(new ScreenPoint(bounds.right, bounds.bottom));
			rectangle.addPoint(new ScreenPoint(bounds.right, bounds.top));

			for(int corner = 0; corner < rectangle.points.size(); ++corner) {
				int x = rectangle.vertexAt(corner).getX();
				int y = rectangle.vertexAt(corner).getY();
				boolean inside = false;
				int j = 0;
				int k = this.points.size() - 1;

				while(j < this.points.size()) {
					int x1 = this.vertexAt(j).getX();
					int y1 = this.vertexAt(j).getY();
					int x2 = this.vertexAt(k).getX();
					int y2 = this.vertexAt(k).getY();
					// Flips inside for each polygon edge that straddles the corner's row with its
					// crossing right of the corner; longs keep the product from overflowing.
					if((y1 <= y && y < y2 || y2 <= y && y < y1) && x < ((long) x2 - x1) * ((long) y - y1) / ((long) y2 - y1) + x1) {
						inside = !inside;
					}

					k = j++;
				}

				if(!inside) {
					return new PolygonClipper();
				}
			}

			return rectangle;
		}

		// One or two surviving points cannot form an area, so they are dropped.
		if(count < 3) {
			clipped.clear();
		}

		return clipped;
	}

	/**
	 * Fixes the clipping edge's coordinate and solves the segment's line for the other one, so
	 * (0,0) to (10,20) against a right edge at 5 gives slope 2, intercept 0 and the point (5,10).
	 */
	private static ScreenPoint intersect(Rect bounds, Point from, Point to, int edge) {
		int x = -1;
		int y = -1;
		switch(edge) {
		case 0:
			x = bounds.right;
			break;
		case 1:
			y = bounds.bottom;
			break;
		case 2:
			x = bounds.left;
			break;
		case 3:
			y = bounds.top;
		}

		if(from.getX() == to.getX()) {
			x = to.getX();
		} else if(from.getY() == to.getY()) {
			y = to.getY();
		} else {
			float slope = (float)(from.getY() - to.getY()) / (float)(from.getX() - to.getX());
			float intercept = (float)from.getY() - slope * (float)from.getX();
			switch(edge) {
			case 0:
			case 2:
				y = GeoUtils.round(slope * (float)x + intercept);
				break;
			case 1:
			case 3:
				x = GeoUtils.round(((float)y - intercept) / slope);
			}
		}

		return new ScreenPoint(x, y);
	}

	/**
	 * Points lying exactly on an edge count as inside.
	 */
	private static boolean isInside(Rect bounds, ScreenPoint point, int edge) {
		switch(edge) {
		case 0:
			return point.getX() <= bounds.right;
		case 1:
			return point.getY() <= bounds.bottom;
		case 2:
			return point.getX() >= bounds.left;
		case 3:
			return point.getY() >= bounds.top;
		default:
			throw new RuntimeException("Hmmm");
		}
	}
}
