/*
 * Tile source that draws map objects onto tiles instead of fetching them. renderTile builds a
 * fresh render target per tile and turns the tile's column and row into a pixel origin. It
 * collects the objects touching that square while holding root's monitor and stores them on the
 * tile. It then draws the objects, then the markers they queued, and blends the result over the
 * current image, calling yieldIfNeeded between steps so other threads get time.
 */
package unnamed;

import com.norvedex.view.Measurable;
import com.norvedex.view.TileSource;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Renders the map objects of a container into tile images.
 */
public final class MapObjectProvider extends TileSource {
    private final MapContainer root;
    private final int layer;
    /**
     * Time in milliseconds of the last yield, or a deliberately future time that holds yields
     * back.
     */
    private long lastYield;

    public MapObjectProvider(final MapContainer aContainer, final int aTileSize, final int aLayer) {
        super(aTileSize, -1L);
        this.root = aContainer;
        this.layer = aLayer;
    }

    /**
     * Yields once more than 4 ms have passed; with lastYield 1000, a call at 1005 yields and one
     * at 1004 does not.
     */
    private void yieldIfNeeded() {
        long now = System.currentTimeMillis();
        if (lastYield + 4 < now) {
            lastYield = now;
            Thread.yield();
        }
    }

    public final Image renderTile(final MapTile aTile, final Image aCurrentImage) {

        final TileRenderer renderer = ImageUtil.createRenderTarget();
        renderer.drawAt(getTileSize(), getTileSize());
        renderer.tileSize = getTileSize();

        // Origin comes from col for x and row for y; column 3 with 256-pixel tiles gives tx 768.
        final int y = aTile.col;
        final int totalZ;
        final int size, tx, ty;

        totalZ = aTile.zoom;
        size = getTileSize();
        tx = y * size;
        ty = aTile.row * size;
        renderer.zoom = totalZ;

        renderer.setTile(tx, ty, totalZ);

        final Rect cTileRect = new Rect(tx, ty, tx + size, ty + size);

        // postpone the next yield
        lastYield = System.currentTimeMillis() + 4 + 1;
        yieldIfNeeded();
        final Vector candidates = new Vector();

        // collect the objects that touch this tile
        synchronized (root) {
            root.collectHits(cTileRect, candidates, totalZ);
        }

        // The tile keeps the candidate list even when it is empty.
        aTile.mapObjects = candidates;


        yieldIfNeeded();

        candidates.size();

        // With nothing to draw, the current image is returned untouched.
        if (candidates.isEmpty()) {
            return aCurrentImage;
        }

        // draw the objects first, then the markers they collected
        final Vector markers = new Vector();

        for (Enumeration e = candidates.elements(); e.hasMoreElements();) {
            final Measurable raw = (Measurable) e.nextElement();
            final Layer geo = (Layer) raw;

            yieldIfNeeded();

            // Objects may add markers to the list; markers get null so they queue nothing more.
            geo.render(renderer, markers);
        }

        if (!markers.isEmpty()) {
            // render markers
            for (Enumeration e = markers.elements(); e.hasMoreElements();) {
                final Measurable raw = (Measurable) e.nextElement();
                final Layer geo = (Layer) raw;

                yieldIfNeeded();

                geo.render(renderer, null);
            }
        }


        // Blends the composed pixels over aCurrentImage into a new image.
        return renderer.scaleImage(aCurrentImage);
    }

    public final Image decodeTile(final byte[] aMapTile) {

        throw new RuntimeException("No longer used.");
    }

    public final String getName() {
        return "MapObjectProvider";
    }

    public final byte[] fetchTile(final int aX, final int aY, final int aZ) {
        return null;
    }
}
