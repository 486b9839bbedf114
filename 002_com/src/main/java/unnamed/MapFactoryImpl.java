/*
 * Creates the map display and the drawable map objects for the maps API factory interface. The
 * constructor builds one TileMapDisplay from the display width, height and tile size. Every
 * factory method hands that same display to the object it creates, so all shapes, markers and
 * containers from one factory report to one display.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapCircle;
import com.nokia.maps.map.MapContainer;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.MapFactory;
import com.nokia.maps.map.MapMarker;
import com.nokia.maps.map.MapPolygon;
import com.nokia.maps.map.MapPolyline;
import com.nokia.maps.map.MapRectangle;
import com.nokia.maps.map.MapStandardMarker;

import javax.microedition.lcdui.Image;

public final class MapFactoryImpl extends MapFactory {
	/**
	 * Shared by every object this factory creates, and returned as is by createMapDisplay, so
	 * repeated calls give the same instance.
	 */
	private final TileMapDisplay display;

	public MapFactoryImpl(int displayWidth, int displayHeight, int tileSize) {
		this.display = new TileMapDisplay(displayWidth, displayHeight, tileSize);
	}

	@Override
	public final MapDisplay createMapDisplay() {
		return this.display;
	}

	@Override
	public final MapCircle createMapCircle(double radius, GeoCoordinate center) {
		return new CircleObject(radius, center, this.display);
	}

	@Override
	public final MapPolyline createMapPolyline(GeoCoordinate[] coordinates) {
		// Without an explicit width the polyline gets width 3, the same as calling the
		// two-argument overload with 3.
		return new PolylineObject(coordinates, 3, this.display);
	}

	@Override
	public final MapPolyline createMapPolyline(GeoCoordinate[] coordinates, int width) {
		return new PolylineObject(coordinates, width, this.display);
	}

	@Override
	public final MapRectangle createMapRectangle(GeoBoundingBox box) {
		return new RectangleObject(box, this.display);
	}

	@Override
	public final MapContainer createMapContainer() {
		return new MapObjectContainer(this.display);
	}

	@Override
	public final MapStandardMarker createStandardMarker(GeoCoordinate coordinate, int color, String text, int shape) {
		return new ShapeMarker(coordinate, color, text, shape, this.display);
	}

	@Override
	public final MapStandardMarker createStandardMarker(GeoCoordinate coordinate) {
		// The short form gives the marker empty text and fixed color and shape values instead of
		// caller-supplied ones.
		return new ShapeMarker(coordinate, -1, "", 11, this.display);
	}

	public final MapPolygon createMapPolygon(GeoCoordinate[] coordinates) {
		return new PolygonObject2(coordinates, this.display);
	}

	public final MapMarker createMapMarker(GeoCoordinate coordinate, Image image) {
		return new MarkerObject(coordinate, image, this.display);
	}
}
