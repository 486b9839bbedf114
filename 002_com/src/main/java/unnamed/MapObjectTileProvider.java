/*
 * Renders map tiles from the objects in a container instead of fetching image data. For each tile
 * it collects the visible objects that hit the tile's pixel rectangle and draws them in order. It
 * then draws any objects they deferred in a second pass and composites the result onto the
 * reusable image. Between steps it yields the thread every few milliseconds.
 */
package unnamed;

import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.MapProvider;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MapObjectTileProvider extends MapProvider {
	private final int backgroundColor;
	private final MapObjectContainer container;
	private long lastYieldTime;

	public MapObjectTileProvider(MapObjectContainer container, int tileSize, int backgroundColor) {
		super(tileSize, -1L);
		this.container = container;
		this.backgroundColor = backgroundColor;
	}

	private void yieldIfDue() {
		long now = System.currentTimeMillis();
		// Yields only when more than 4 ms have passed since the last yield.
		if (this.lastYieldTime + 4L < now) {
			this.lastYieldTime = now;
			Thread.yield();
		}

	}

	public final Image renderTile(TileEntry tile, Image reusableImage) {
		RenderContext renderer = ImageUtils.createRenderer();
		renderer.setSize(this.getResolution(), this.getResolution());
		renderer.tileSize = this.getResolution();
		renderer.backgroundColor = this.backgroundColor;
		int zoom = tile.zoom;
		int resolution = this.getResolution();
		// Tile origin in world pixels: with resolution 256, column 2 and row 1 the origin is (512,
		// 256), and the rectangle runs to (768, 512).
		int originX = tile.column * resolution;
		int originY = tile.row * resolution;
		renderer.zoom = zoom;
		renderer.setViewport(originX, originY, zoom);
		Rect tileRect = new Rect(originX, originY, originX + resolution, originY + resolution);
		// Starting 5 ms ahead of now means the first yield comes only once more than 9 ms of
		// rendering have passed.
		this.lastYieldTime = System.currentTimeMillis() + 4L + 1L;
		this.yieldIfDue();
		Vector hits = new Vector();
		synchronized(this.container) {
			this.container.collectTileHits(tileRect, hits, zoom);
		}

		tile.visibleObjects = hits;
		this.yieldIfDue();
		hits.size();
		// With nothing to draw, the reusable image is returned untouched, though the empty hit
		// list is still stored on the tile.
		if (hits.isEmpty()) {
			return reusableImage;
		} else {
			Vector secondPass = new Vector();
			Enumeration<MapObject> objects = hits.elements(); // we know it's really MapObject2 type

			while (objects.hasMoreElements()) {
				MapObject2 object = (MapObject2) objects.nextElement();
				this.yieldIfDue();
				object.draw(renderer, secondPass);
			}

			if (!secondPass.isEmpty()) {
				Enumeration<MapObject> deferred = secondPass.elements(); // we know it's really MapObject2 type

				while (deferred.hasMoreElements()) {

					MapObject2 object = (MapObject2) deferred.nextElement();
					this.yieldIfDue();
					// Deferred objects are drawn with a null list, so no third pass is collected.
					object.draw(renderer, null);
				}
			}

			return renderer.composite(reusableImage);
		}
	}

	@Override
	public final Image decode(byte[] data) {
		throw new RuntimeException("No longer used.");
	}

	@Override
	public final boolean isTileSupported(int zoom, int column, int row) {
		return true;
	}

	@Override
	public final String getName() {
		return "MapObjectProvider";
	}

	@Override
	public final byte[] get(int zoom, int column, int row) throws IOException, InterruptedException {
		// Tile images come from renderTile, so there are no raw bytes to fetch.
		return null;
	}
}
