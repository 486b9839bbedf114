package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapComponent;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.MapDisplayState;
import com.nokia.maps.map.MapListener;
import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.MapProvider;
import com.nokia.maps.map.MapSchemeListener;
import com.nokia.maps.map.Point;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Receives scheme-loading results through onLoaded and onError2, and tile data and tile errors
 * through onResponse and onError.
 */
public final class TileMapDisplay extends MapDisplay implements CopyrightListener, MapLayer, ResponseCallback {
    /**
     * Full-view image drawn beneath the tiles: either a snapshot taken for a one-step zoom, or
     * null. Nearly every view change sets it to null so that misaligned pixels are not shown, and
     * drawTiles paints grey placeholders only while it is null.
     */
    private Image cachedImage;
    /**
     * Ordered provider stack: index 0 is the base map, added overlays follow, and objectOverlay is
     * kept last. A tile's version is the index of the last layer composited into it.
     */
    private final Vector overlays;
    private MapListener mapListener;
    private MapSchemeListener schemeListener;
    /**
     * Base scheme index (0 to 4) that is stored while no base providers exist;
     * loadBaseMapProviders applies it once they are built.
     */
    private int baseMapType;
    private MapProviderRegistry baseMapSchemes;
    private MapProvider[] availableOverlays;
    /**
     * Set by onError2, and by reportError only when a map listener exists. While it is set,
     * ensureReady blocks tile requests and getAvailableBaseMaps reports an error at once;
     * reconnect clears it.
     */
    private boolean providerFailed;
    private CalloutRenderer copyrightPainter;
    private CopyrightManager mapSchemeLoader;
    private String attribution;

    private final TiledMapProjection viewport;
    private GeoCoordinate center;
    /**
     * Serializes access to viewport, center and the map-object store across the public methods.
     */
    private final Object lock = new Object();
    private final TileLoadQueue tileFetcher;
    private final MapObjectContainer mapObjectStore;
    private MapObjectTileProvider objectOverlay;
    private final ItemList tileRegistry;
    private final ComponentList componentRegistry;
    /**
     * Static, so it is shared by every instance of this class; see the constructor.
     */
    private static RedrawThread renderThread;

    public TileMapDisplay(int dpi, int width, int height) {
        overlays = new Vector();
        copyrightPainter = new CalloutRenderer();
        viewport = new TiledMapProjection(Services.resolveResolution(width, height, dpi));
        viewport.setViewSize(width, height);
        center = new GeoCoordinate(0.0, 0.0, Float.NaN);
        availableOverlays = new MapProvider[0];
        baseMapSchemes = new MapProviderRegistry();

        // Only one render thread is kept: the one left by a previously constructed display is
        // stopped before this display creates its own.
        if (renderThread != null)
            renderThread.stop();

        renderThread = new RedrawThread(this);
        mapObjectStore = new MapObjectContainer(this);
        mapSchemeLoader = CopyrightManager.getInstance();
        componentRegistry = new ComponentList();
        tileRegistry = new ItemList();
        baseMapType = 0;
        objectOverlay = new MapObjectTileProvider(mapObjectStore, MapProjection.tileSize, MapProjection.cacheSize);
        // Slot 0 holds the base map until one is selected
        overlays.addElement(objectOverlay);
        // The second copy sits at the end of the stack, so that objects are composited above every
        // other layer.
        overlays.addElement(objectOverlay);

        // The load queue is sized by how many tiles of MapProjection.tileSize are needed to cover
        // width by height.
        int nTiles = Services.tileCount(width, height, MapProjection.tileSize);
        tileFetcher = new TileLoadQueue(this, nTiles, Services.getMaxThreads());
        providerFailed = false;
        // Started only after every field has been assigned.
        renderThread.start();
    }

    /**
     * Drops every tile entry, then flushes queued jobs and caches, so the next updateView builds
     * the tiles from scratch.
     */
    private void clearTiles() {
        synchronized (tileRegistry.items) {
            tileRegistry.items.removeAllElements();
        }

        flushTileCache();
    }

    public final double getMinZoomLevel() {
        return 0.0;
    }

    public final double getMaxZoomLevel() {
        // The upper bound is MapProjection.cacheSize, the same limit that setZoomLevel and
        // setZoomInternal enforce.
        return MapProjection.cacheSize;
    }

    public final void setMapListener(MapListener listener) {
        mapListener = listener;
    }

    public final void renderMap(Graphics screen) {
        int oldColor = screen.getColor();
        drawCachedImage(screen);
        drawTiles(screen);
        screen.setColor(0);
        Rect tileRect = viewport.getTileRect();
        int width = viewport.viewWidth;
        int height = viewport.viewHeight;

        // Each of the four strips is filled only when the tiles leave a gap on that side; for
        // example, with tileRect.top at 20, the band from y 0 to 20 is painted black.
        if (tileRect.top > 0) {
            screen.fillRect(0, 0, width, tileRect.top);
        }

        if (tileRect.bottom < height) {
            screen.fillRect(0, tileRect.bottom, width, height - tileRect.bottom);
        }

        if (tileRect.left > 0) {
            screen.fillRect(0, 0, tileRect.left, height);
        }

        if (tileRect.right < width) {
            screen.fillRect(tileRect.right, 0, width - tileRect.right, height);
        }

        copyrightPainter.drawWrappedText(screen, viewport.viewHeight, attribution);
        screen.setColor(oldColor);
    }

    private void drawCachedImage(Graphics screen) {
        Image temp = cachedImage;
        if (temp != null) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the image's top-left corner is placed
            // at (0, 0).
            screen.drawImage(temp, 0, 0, 20);
        }
    }

    /**
     * Draws each registered tile at its pixel position, preferring its previousImage over its
     * current image.
     */
    private void drawTiles(Graphics screen) {
        TileEntry[] entries = tileRegistry.toArray();

        for (int i = 0; i < entries.length; ++i) {
            TileEntry entry = entries[i];
            if (entry != null) {
                Image cached = entry.previousImage;

                // When free memory drops below the threshold, previousImage is discarded
                // permanently so it can be collected, and the tile falls back to its current
                // image.
                if (Services.getMinMemoryThreshold() > Services.getFreeMemory()) {
                    cached = null;
                    entry.previousImage = null;
                }

                Image image = cached != null ? cached : entry.image;
                // A grey placeholder fills a missing tile only when no snapshot lies beneath it;
                // when a snapshot is present, the gap is left so the snapshot shows through.
                if (image == null && cachedImage == null) {
                    image = ImageUtils.getGreyImage(this.getResolution());
                }

                if (image != null) {
                    screen.drawImage(image, entry.pixelX, entry.pixelY, 20);
                }
            }
        }

    }

    /**
     * Shifts the viewport by the pointer movement and drops the snapshot, which no longer lines
     * up. For example, moving from (10,10) to (30,5) pans by (20,-5); a zero move leaves the
     * viewport untouched.
     */
    private void translateView(Point from, Point to) {
        cachedImage = null;
        int diffx = to.getX() - from.getX();
        int diffy = to.getY() - from.getY();
        if (diffx != 0 || diffy != 0) {
            viewport.panBy(diffx, diffy);
        }

    }

    /**
     * Moves the view without recomputing center, unlike pan. Tiles are re-synced but not
     * discarded.
     */
    public final void drag(Point from, Point to) {
        synchronized (lock) {
            this.translateView(from, to);
            this.updateView(false);
        }

    }

    public final void pan(Point from, Point to) {
        synchronized (lock) {
            this.translateView(from, to);
            // The new center is read back from the middle pixel of the moved view, so that
            // getState and later zooms use the panned position.
            int screenX = viewport.viewWidth / 2;
            int screenY = viewport.viewHeight / 2;
            center = viewport.toGeoCoordinate(screenX, screenY);
            updateView(false);
        }
    }

    /**
     * Renders the current view off-screen and keeps a transformed copy as cachedImage, which is
     * shown until tiles at the new level arrive. zoomType 1 (one level in) goes through
     * createHalfScaledImage and -1 (one level out) through createInterlacedImage; any other value
     * leaves cachedImage unchanged.
     */
    private void snapshotForZoom(int zoomType) {
        Image snapshot;
        Graphics g;
        if (1 == zoomType) {
            snapshot = Image.createImage(viewport.viewWidth, viewport.viewHeight);
            g = snapshot.getGraphics();
            drawCachedImage(g);
            drawTiles(g);
            cachedImage = ImageUtils.createHalfScaledImage(snapshot);
        } else if (-1 == zoomType) {
            snapshot = Image.createImage(viewport.viewWidth, viewport.viewHeight);
            g = snapshot.getGraphics();
            drawCachedImage(g);
            drawTiles(g);
            int min = MapProjection.tileSize;
            cachedImage = ImageUtils.createInterlacedImage(snapshot);
        }

    }

    /**
     * The level is rounded first and must then lie in 0..cacheSize, or IllegalArgumentException is
     * thrown. A screen point of (0,0) keeps the current center; any other point becomes the new
     * center before the zoom is applied.
     */
    public final void setZoomLevel(double zoomLevel, int screenX, int screenY) throws IllegalArgumentException {
        int newZoomLevel = GeoUtils.round(zoomLevel);
        if (newZoomLevel >= 0 && newZoomLevel <= MapProjection.cacheSize) {
            synchronized (lock) {
                // Signed step between levels: for example, current 7 and requested 8 give 1.
                int zoomType = newZoomLevel - viewport.zoomLevel;
                flushTileCache();
                cachedImage = null;
                if (screenX == 0 && screenY == 0) {
                    // A snapshot is taken only for a single-level step, and only if the estimated
                    // image size fits in free memory; larger jumps leave the view blank until
                    // tiles load.
                    if (1 == Math.abs(zoomType) && ImageUtils.estimateBytes(viewport.viewWidth, viewport.viewHeight) < Services.getFreeMemory()) {
                        snapshotForZoom(zoomType);
                    }
                } else {
                    center = viewport.toGeoCoordinate(screenX, screenY);
                }

                // setZoomInternal re-applies center, so a point chosen above takes effect at the
                // new level; the hard update then rebuilds every tile.
                setZoomInternal(newZoomLevel);
                updateView(true);
            }
        } else {
            throw new IllegalArgumentException("Zoom is out of range");
        }
    }

    /**
     * Finds the deepest zoom at which the box fits the view. It measures the box at the maximum
     * level and halves the measured size once per level stepped out.
     */
    public final void zoomTo(GeoBoundingBox bound, boolean setSmallestZoom) {
        synchronized (lock) {
            GeoCoordinate topLeft = bound.getTopLeft();
            GeoCoordinate bottomRight = bound.getBottomRight();
            if (!setSmallestZoom) {
                GeoCoordinate center = bound.getCenter();
                setCenterClamped(center);
            }

            setZoomInternal(MapProjection.cacheSize);
            Point topPos = viewport.project(topLeft);
            Point bottomPos = viewport.project(bottomRight);
            int hsize = bottomPos.getX() - topPos.getX() - 1;
            int vsize = bottomPos.getY() - topPos.getY() - 1;
            if (setSmallestZoom) {
                // With setSmallestZoom the center is not moved, so each span is taken as twice the
                // largest absolute projected coordinate on that axis.
                hsize = 2 * Math.max(Math.abs(bottomPos.getX()), Math.abs(topPos.getX())) - 1;
                vsize = 2 * Math.max(Math.abs(bottomPos.getY()), Math.abs(topPos.getY())) - 1;
            }

            int zoomDelta = 0;
            if (hsize >= viewport.viewWidth || vsize >= viewport.viewHeight) {
                // Worked example: spans 1000x300 in a 240x320 view become 500x150, then 250x75,
                // then 125x37, so zoomDelta is -3.
                while (hsize > viewport.viewWidth || vsize > viewport.viewHeight) {
                    hsize >>= 1;
                    vsize >>= 1;
                    --zoomDelta;
                }
            }

            boolean modified;
            // The view is re-zoomed only for a nonzero delta, and the same flag decides whether
            // updateView discards all tiles.
            if (modified = zoomDelta != 0) {
                setZoomInternal(viewport.zoomLevel + zoomDelta);
            }

            cachedImage = null;
            updateView(modified);
        }
    }

    public final Point geoToPixel(GeoCoordinate geo) {
        Point p;
        synchronized (lock) {
            p = viewport.project(geo);
        }

        return p;
    }

    public final int getZoomLevel() {
        return viewport.zoomLevel;
    }

    public final GeoCoordinate pixelToGeo(Point point) {
        GeoCoordinate coord;
        synchronized (lock) {
            coord = viewport.toGeoCoordinate(point.getX(), point.getY());
        }

        return coord;
    }

    public final void setCenter(GeoCoordinate geo) {
        synchronized (lock) {
            setCenterClamped(geo);
            cachedImage = null;
        }

        updateView(false);
    }

    public final void addMapObject(MapObject object) throws IllegalArgumentException {
        synchronized (lock) {
            mapObjectStore.addMapObject(object);
        }
    }

    public final MapObject[] getAllMapObjects() {
        MapObject[] objects;
        synchronized (lock) {
            objects = mapObjectStore.getAllMapObjects();
        }

        return objects;
    }

    public final void removeAllMapObjects() {
        synchronized (lock) {
            mapObjectStore.removeAllMapObjects();
        }
    }

    public final void removeMapObject(MapObject obj) {
        synchronized (lock) {
            mapObjectStore.removeMapObject(obj);
        }
    }

    /**
     * Center and zoom are read together under the lock, so that both describe the same view.
     */
    public final MapDisplayState getState() {
        MapDisplayState state;
        synchronized (lock) {
            state = new MapDisplayState(center, this.getZoomLevel());
        }

        return state;
    }

    /**
     * Applies zoom and then center. Tiles are rebuilt from scratch only when the zoom actually
     * changed; otherwise they are just re-synced.
     */
    public final void setState(MapDisplayState state) {
        int oldZoom = this.getZoomLevel();
        boolean modified;
        synchronized (lock) {
            // The cast drops any fraction, so 5.9 becomes 5; setZoomInternal ignores an
            // out-of-range level without reporting it.
            this.setZoomInternal((int) state.getZoomLevel());
            setCenterClamped(state.getCenter());
            cachedImage = null;
            modified = this.getZoomLevel() != oldZoom;
        }

        updateView(modified);
    }

    /**
     * Rejects null and any provider already in the stack. The new provider is placed just below
     * objectOverlay by removing that overlay, appending the provider and appending the overlay
     * again. Existing tiles are cleared because their composited layers no longer match the stack.
     */
    public final void addMapOverlay(MapProvider provider) {
        synchronized (lock) {
            if (provider != null && provider instanceof MapProvider) {
                if (overlays.contains(provider)) {
                    throw new IllegalArgumentException("Cannot add same provider twice");
                } else {
                    if (objectOverlay != null) {
                        overlays.removeElement(objectOverlay);
                    }

                    clearTiles();
                    overlays.addElement(provider);
                    if (objectOverlay != null) {
                        overlays.addElement(objectOverlay);
                    }

                    cachedImage = null;
                    updateView(false);
                }
            } else {
                throw new IllegalArgumentException("Provider must implement the MapProvider interface");
            }
        }
    }

    public final MapProvider[] getAllMapOverlays() {
        synchronized (lock) {
            // One slot is subtracted for the base map and one for the object overlay. For example,
            // [base, A, B, objects] has size 4, giving 2 and a copy of indices 1 and 2.
            int nOverlays = overlays.size() - 1;
            if (objectOverlay != null) {
                --nOverlays;
            }

            if (nOverlays <= 0) {
                return new MapProvider[0];
            } else {
                MapProvider[] cloned = new MapProvider[nOverlays];

                for (int i = 1; i < overlays.size() - 1; ++i) {
                    cloned[i - 1] = (MapProvider) overlays.elementAt(i);
                }

                return cloned;
            }
        }
    }

    public final void getAvailableBaseMaps(MapSchemeListener listener) {
        boolean schemesLoaded;
        boolean failed;
        synchronized (lock) {
            if (schemeListener != null) {
                // Only one request may wait at a time; cancelGetAvailableBaseMaps clears the
                // waiting listener.
                throw new RuntimeException("MapSchemeListener registered. Cannot have multiple requests.");
            }

            schemesLoaded = false;
            failed = providerFailed;
            if (!failed) {
                if (mapSchemeLoader.isLoaded()) {
                    schemesLoaded = true;
                } else {
                    schemeListener = listener;
                }
            }
        }

        // Listener callbacks run outside the lock. If the schemes are already loaded, the answer
        // is delivered synchronously on the calling thread; otherwise the listener waits for
        // onLoaded or onError2.
        if (failed) {
            listener.onMapSchemesError(new RuntimeException("Previous download attempt failed, and reconnect not allowed"));
        } else if (schemesLoaded) {
            loadBaseMapProviders();
            listener.onMapSchemesAvailable(baseMapSchemes.providers);
        } else {
            mapSchemeLoader.addListener(this);
        }

    }

    public final void cancelGetAvailableBaseMaps() {
        synchronized (lock) {
            schemeListener = null;
        }
    }

    /**
     * Builds the base providers only once, one UrlTileProvider per scheme id, all sharing the same
     * query string. It then re-applies the stored baseMapType, which puts the chosen provider into
     * slot 0 and rebuilds the view.
     */
    private void loadBaseMapProviders() {
        if (!baseMapSchemes.hasProviders()) {
            Vector schemeIds = mapSchemeLoader.getSchemeIds();
            String parameters = new ServiceRequest(ApplicationContext.getInstance()).query.toString();
            MapProvider[] providers = new MapProvider[schemeIds.size()];
            for (int i = 0; i < providers.length; ++i) {
                String schemeId = (String) schemeIds.elementAt(i);
                providers[i] = new UrlTileProvider(schemeId, MapProjection.tileSize, parameters);
            }
            baseMapSchemes.providers = providers;
            this.setBaseMapType(baseMapType);
        }

    }

    /**
     * Maps scheme indices 0 to 4 to scheme names. Before providers exist, any int is only stored,
     * and it is checked later when loadBaseMapProviders applies it.
     */
    public final void setBaseMapType(int baseMapScheme) {
        if (!baseMapSchemes.hasProviders()) {
            baseMapType = baseMapScheme;
        } else {
            MapProvider selected;
            switch (baseMapScheme) {
                case 0:
                    selected = baseMapSchemes.findProvider("normal.day");
                    break;
                case 1:
                    selected = baseMapSchemes.findProvider("terrain.day");
                    break;
                case 2:
                    selected = baseMapSchemes.findProvider("satellite.day");
                    break;
                case 3:
                    selected = baseMapSchemes.findProvider("hybrid.day");
                    break;
                case 4:
                    selected = baseMapSchemes.findProvider("normal.day.transit");
                    break;
                default:
                    throw new IllegalArgumentException("baseMapScheme < MapSchemeTypes.NORMAL || baseMapScheme > MapSchemeTypes.TRANSIT");
            }

            // If findProvider yields null, the overload below throws IllegalArgumentException.
            this.setBaseMapType(selected);
        }
    }

    public final void setBaseMapType(MapProvider selected) {
        if (selected != null && selected instanceof MapProvider) {
            boolean foundProvider = false;
            MapProvider[] providers = baseMapSchemes.providers;

            for (int i = 0; i < providers.length; ++i) {
                if (providers[i].getName().equals(selected.getName())) {
                    foundProvider = true;
                    break;
                }
            }

            if (!foundProvider) {
                throw new IllegalArgumentException("Provider not in base providers");
            } else {
                mapSchemeLoader.selectCopyrights(selected.getName());
                overlays.removeElementAt(0);
                overlays.insertElementAt(selected, 0);
                cachedImage = null;
                updateView(true);
            }
        } else {
            throw new IllegalArgumentException("Cannot set null base Provider.");
        }
    }

    public final MapProvider[] getAvailableMapOverlays() {
        return availableOverlays;
    }

    /**
     * Until a base provider is selected, slot 0 still holds objectOverlay.
     */
    public final MapProvider getBaseMap() {
        return (MapProvider) overlays.elementAt(0);
    }

    /**
     * Removes the first matching element and throws for providers not in the stack. The object
     * overlay is removed and re-appended so that it stays last.
     */
    public final void removeMapOverlay(MapProvider provider) {
        if (overlays.removeElement(provider)) {
            clearTiles();
            synchronized (lock) {
                cachedImage = null;
                if (objectOverlay != null) {
                    overlays.removeElement(objectOverlay);
                    overlays.addElement(objectOverlay);
                }
            }

            updateView(false);
        } else {
            throw new IllegalArgumentException("Cannot remove non present overlay");
        }
    }

    /**
     * The newest component goes to the front, so getAllMapComponents and getMapComponent see the
     * most recently added one first. attach runs outside the registry lock.
     */
    public final void addMapComponent(MapComponent component) {
        synchronized (componentRegistry.lock) {
            componentRegistry.components.insertElementAt(component, 0);
        }

        component.attach(this);
    }

    public final void removeMapComponent(MapComponent component) {
        synchronized (componentRegistry.lock) {
            componentRegistry.components.removeElement(component);
        }

        component.detach(this);
    }

    public final MapComponent[] getAllMapComponents() {
        return componentRegistry.getComponents();
    }

    /**
     * Returns the first component with that id in registry order, or null if there is none.
     */
    public final MapComponent getMapComponent(String id) {
        MapComponent[] matchingComponents = getAllMapComponents();

        for (int i = 0; i < matchingComponents.length; ++i) {
            if (matchingComponents[i].getId().equals(id)) {
                return matchingComponents[i];
            }
        }

        return null;
    }

    public final MapObject getObjectAt(Point point) {
        MapObject result = null;
        MapObject[] objects = getObjectsAt(point);
        if (objects.length > 0) {
            result = objects[0];
        }

        return result;
    }

    public final MapObject[] getObjectsAt(Point point) {
        return this.getObjectsWithin(point, point);
    }

    /**
     * Both corners are wrapped into the world before the selection rectangle is built, and hits
     * are gathered at the current zoom under the lock; the array is filled after the lock is
     * released.
     */
    public final MapObject[] getObjectsWithin(Point topLeft, Point bottomRight) {
        Vector result = new Vector();
        synchronized (lock) {
            int zoom = viewport.zoomLevel;
            Rect selection = new Rect(viewport.wrapPoint(topLeft), viewport.wrapPoint(bottomRight), viewport.worldSize);
            mapObjectStore.collectTileHits(selection, result, zoom);
        }

        MapObject[] resultArray = new MapObject[result.size()];
        result.copyInto(resultArray);
        return resultArray;
    }

    /**
     * Requires the FileConnection version property to be present and the disableFileCache property
     * to be absent, or RuntimeException is thrown. The disk cache is created only on the first
     * call; later calls keep the existing cache and ignore their arguments.
     */
    public final void setCache(String cacheFolderUrl, int maxItemCount, int cacheSizePercent) throws IOException {
        if (null != Services.getProperty("microedition.io.file.FileConnection.version")
                && null == Services.getProperty("com.nokia.maps.disableFileCache")) {
            if (tileFetcher.cache.disk == null) {
                tileFetcher.cache.disk = new DiskCache(cacheFolderUrl, maxItemCount, cacheSizePercent);
            }
            return;
        }
        throw new RuntimeException("Device does not support JR75 API");
    }

    /**
     * This method and the cache methods below require setCache to have opened the disk cache, or
     * they throw. clearing here also empties the memory cache.
     */
    public final void clearCache() {
        if (tileFetcher.cache.disk == null) {
            throw new RuntimeException("Cannot disableCache on unopened cache");
        }
        tileFetcher.cache.memory.clear();
        tileFetcher.cache.disk.clear();
    }

    public final int getNumberOfCachedObjects() {
        if (tileFetcher.cache.disk == null) {
            throw new RuntimeException("Cannot disableCache on unopened cache");
        }
        return tileFetcher.cache.disk.getEntryCount();
    }

    public final int getCurrentFreePercentage() {
        if (tileFetcher.cache.disk == null) {
            throw new RuntimeException("Cannot disableCache on unopened cache");
        }
        return tileFetcher.cache.disk.getFreePercent();
    }

    public final void resetCache(int maxItemCount, int cacheSizeInPercent) {
        if (tileFetcher.cache.disk == null) {
            throw new RuntimeException("Cannot disableCache on unopened cache");
        }
        tileFetcher.cache.disk.setLimits(maxItemCount, cacheSizeInPercent);
    }

    /**
     * Shuts the disk cache down and drops it, so a later setCache can open a new one.
     */
    public final void disableCache() {
        if (tileFetcher.cache.disk == null) {
            throw new RuntimeException("Cannot disableCache on unopened cache");
        }
        tileFetcher.cache.disk.shutdown();
        tileFetcher.cache.disk = null;
    }

    /**
     * providerFailed is raised only when a map listener is registered; without one, the error is
     * dropped.
     */
    private void reportError(Throwable exception) {
        if (mapListener != null) {
            providerFailed = true;
            mapListener.onMapUpdateError("Provider error", exception, false);
        }
    }

    public final void onError(Throwable t) {
        reportError(t);
    }

    /**
     * Does nothing unless a failure was recorded. Otherwise it clears the flag, restarts the load
     * queue and rebuilds all tiles.
     */
    public final void reconnect() {
        if (providerFailed) {
            providerFailed = false;
            tileFetcher.startLoading();
            updateView(true);
        }
    }

    /**
     * Composites one layer's tile data into every matching tile that is not yet complete, then
     * chains the next layer. Example with [base, A, objects]: a tile at version -1 takes the base
     * image and becomes version 0; A's data is overlaid and the tile becomes version 1; the object
     * layer is then rendered locally and the tile is marked loaded.
     */
    public final void onResponse(TileJob job, byte[] data) throws InterruptedException {
        Image tileResult = job.provider.decode(data);
        int zoom = job.zoom;
        int column = job.column;
        int row = job.row;
        Vector tiles = tileRegistry.select(job);
        Enumeration spriteLayer = tiles.elements();

        while (spriteLayer.hasMoreElements()) {
            TileEntry tile = (TileEntry) spriteLayer.nextElement();
            // Layer position of the provider that produced this data.
            int newVersion = overlays.indexOf(job.provider);
            // Tiles that are already complete ignore late data.
            if (!tile.imageLoaded) {
                int oldVersion = tile.version;
                int newIndex = oldVersion + 1;
                Image oldImage = tile.image;
                Image newImage;
                // Data is used only if it is exactly the next layer the tile expects. For example,
                // a tile at version 0 accepts data only from overlays index 1; data from other
                // providers is dropped.
                if (newIndex == newVersion) {
                    // A tile at version -1 takes base data as its first image, and the attribution
                    // is refreshed for the current viewport. newIndex moves to 1 so the layer
                    // search starts above the base.
                    if (newIndex == 0) {
                        attribution = mapSchemeLoader.getCopyrightText(viewport);
                        newImage = tileResult;
                        newIndex = 1;
                        oldImage = newImage;
                    } else if (oldImage != null) {
                        newImage = ImageUtils.overlay(oldImage, tileResult);
                        newIndex++;
                    } else {
                        newImage = tileResult;
                    }

                    if (oldImage != null && oldVersion + 1 == newVersion) {
                        tile.setImage(newImage, newVersion);
                        MapProvider nextProvider = null;

                        // Skip the layers that have no tile here
                        int spriteLayerIndex;
                        // Each skipped layer advances the tile's version so that the next
                        // response's index still lines up, and nextProvider ends as the first
                        // layer that has this tile. For example, if A in [base, A, B, objects] has
                        // no tile here, version steps to 1 and B is requested.
                        for (spriteLayerIndex = newIndex; overlays.size() > spriteLayerIndex && !(nextProvider = (MapProvider) overlays.elementAt(spriteLayerIndex)).isTileSupported(tile.zoom, tile.column, tile.row); ++spriteLayerIndex) {
                            tile.setVersion(spriteLayerIndex);
                        }

                        TileJob nextJob = new TileJob(nextProvider, tile.zoom, tile.column, tile.row);
                        // The object layer is drawn locally rather than fetched. It is rendered
                        // over the current image and, under the tile's lock, stored as the next
                        // version while the tile is marked loaded.
                        if (objectOverlay == nextProvider) {
                            Image tileImage = tile.image;
                            int spriteLayerVersion = overlays.indexOf(objectOverlay);
                            Image newOverlayImage;
                            if (tileImage != null && tile.version >= 0) {
                                newOverlayImage = objectOverlay.renderTile(tile, tileImage);
                            } else {
                                newOverlayImage = tileImage;
                            }

                            spriteLayerIndex = tile.version + 1;
                            // The result is stored only if the object layer really is the next
                            // one, that is, version + 1 equals its index.
                            if (newOverlayImage != null && spriteLayerIndex == spriteLayerVersion) {
                                synchronized (tile.lock) {
                                    tile.setImage(newOverlayImage, spriteLayerIndex);
                                    tile.markLoaded(tile.version, tile.column, tile.row);
                                }
                            }
                        } else {
                            // Remote layers are queued and a worker is woken.
                            tileFetcher.enqueue(nextJob);
                            tileFetcher.notifyWorkers();
                        }
                    }
                }
            }
        }

        if (null != mapListener) {
            mapListener.onMapContentUpdated();
        }

        // The listener hears of new content after every response, and of completion only when the
        // registry is non-empty and every tile has imageLoaded set.
        if (null != mapListener) {
            TileEntry[] loadedTiles = tileRegistry.toArray();
            boolean allLoaded = true;
            if (0 != loadedTiles.length) {
                int i;
                TileEntry tile;
                for (i = 0; i < loadedTiles.length; ++i) {
                    tile = loadedTiles[i];
                    if (!tile.imageLoaded) {
                        allLoaded = false;
                        break;
                    }
                }

                if (allLoaded) {
                    mapListener.onMapContentComplete();
                }
            }
        }

    }

    /**
     * Queues one base-layer job for each tile whose markLoading returns true; the layers above are
     * chained by onResponse. Nothing is queued while ensureReady reports that tiles cannot be
     * requested yet.
     */
    public final void requestTiles() {
        if (!this.ensureReady()) {
            TileEntry[] entries = tileRegistry.toArray();
            int m = entries.length - 1;
            boolean swapped = true;

            // Bubble sort, highest expiresAt first
            TileEntry temp;
            for (; swapped && m > 0; --m) {
                swapped = false;
                for (int j = 0; j < m; ++j) {
                    // Descending order: for example, expiresAt values [3, 9, 5] end as [9, 5, 3].
                    // A pass with no swap stops the sort early.
                    if (entries[j].expiresAt < entries[j + 1].expiresAt) {
                        swapped = true;
                        temp = entries[j];
                        entries[j] = entries[j + 1];
                        entries[j + 1] = temp;
                    }
                }
            }

            MapProvider provider = (MapProvider) overlays.elementAt(0);
            boolean queued = false;

            for (int i = 0; i < entries.length; ++i) {
                TileEntry entry = entries[i];
                if (entry.markLoading()) {
                    TileJob job = new TileJob(provider, entry.zoom, entry.column, entry.row);
                    tileFetcher.enqueue(job);
                    queued = true;
                }
            }

            // Workers are woken once for the whole batch.
            if (queued) {
                tileFetcher.notifyWorkers();
            }

        }
    }

    /**
     * Out-of-range levels are ignored without error. worldSize is 2^zoom tiles wide: zoom 3 gives
     * 8 × tileSize. Offsets scale by two per level, so offsetX 512 at zoom 3 becomes 2048 at zoom
     * 5, and zooming out halves it, with the shift truncating. center is then re-applied.
     */
    private void setZoomInternal(int zoomLevel) {
        if (zoomLevel <= MapProjection.cacheSize && zoomLevel >= 0) {
            int delta = zoomLevel - viewport.zoomLevel;
            viewport.zoomLevel = zoomLevel;
            viewport.worldSize = (1 << viewport.zoomLevel) * MapProjection.tileSize;
            if (delta < 0) {
                viewport.offsetY >>= -delta;
                viewport.offsetX >>= -delta;
            } else if (delta > 0) {
                viewport.offsetY <<= delta;
                viewport.offsetX <<= delta;
            }
            setCenterClamped(center);
        }
    }

    /**
     * Empties the job queue, interrupts any live workers while the queue is running, evicts the
     * memory cache, and calls DiskCache.onLowMemory when a disk cache is open.
     */
    private void flushTileCache() {
        tileFetcher.pendingJobs.setSize(0);
        if (tileFetcher.running) {
            for (int i = 0; i < TileLoadQueue.workers.length; ++i) {
                TileLoadWorker worker = TileLoadQueue.workers[i];
                if (worker != null && worker.isAlive()) {
                    worker.interruptWork();
                }
            }
            tileFetcher.pendingJobs.size();
        }

        tileFetcher.cache.memory.evict(true);
        if (tileFetcher.cache.disk != null) {
            DiskCache.onLowMemory();
        }
    }

    /**
     * Returns true while tiles cannot be requested yet: after a failure, while schemes are still
     * loading (this display then subscribes to the loader), or while base providers are missing
     * (they are built now, so a later call can proceed). Returns false once ready, starting the
     * load queue if needed.
     */
    private boolean ensureReady() {
        if (providerFailed) {
            return true;
        } else {
            boolean reqUpdate = false;
            synchronized (lock) {
                if (!mapSchemeLoader.isLoaded()) {
                    reqUpdate = true;
                }
            }

            if (reqUpdate) {
                mapSchemeLoader.addListener(this);
                return true;
            } else if (!baseMapSchemes.hasProviders()) {
                this.loadBaseMapProviders();
                return true;
            } else {
                if (!tileFetcher.running) {
                    tileFetcher.startLoading();
                }

                return false;
            }
        }
    }

    /**
     * Removes from the pending queue every job that matches one of the given tiles, while holding
     * the queue's monitor.
     */
    public final void cancelTileRequests(Vector tiles) {
        tileFetcher.pendingJobs.size();
        tiles.size();
        synchronized (tileFetcher.pendingJobs) {
            Enumeration tileEnum = tiles.elements();
            while (tileEnum.hasMoreElements()) {
                TileEntry entry = (TileEntry) tileEnum.nextElement();
                Enumeration jobEnum = tileFetcher.pendingJobs.elements();
                while (jobEnum.hasMoreElements()) {
                    TileJob job = (TileJob) jobEnum.nextElement();
                    if (entry.matchesJob(job)) {
                        tileFetcher.pendingJobs.removeElement(job);
                    }
                }
            }
        }
        tileFetcher.pendingJobs.size();
    }

    /**
     * Central refresh step. A hard update discards all tiles first; visible tiles are then
     * collected and merged into the registry. An invalidate is requested only if the registry
     * changed, and a redraw is always requested with the hard flag.
     */
    private void updateView(boolean hardUpdate) {
        if (hardUpdate) {
            clearTiles();
        }

        Vector visibleTiles = new Vector();
        viewport.collectTiles(visibleTiles);
        boolean updated = tileRegistry.synchronize(visibleTiles, this);
        if (updated) {
            renderThread.requestInvalidate();
        }

        renderThread.requestRedraw(hardUpdate);
    }

    /**
     * Latitudes beyond ±85 degrees are refused: the previous center is kept and re-read from the
     * middle of the view. For example, 86.0 leaves center as it was, while 85.0 or 84.0 becomes
     * the new center.
     */
    private void setCenterClamped(GeoCoordinate geo) {
        boolean adjustCenter = false;
        if (85.0 < Math.abs(geo.getLatitude())) {
            adjustCenter = true;
        } else {
            center = geo;
        }

        viewport.setCenter(center);
        if (adjustCenter) {
            int centerX = viewport.viewWidth / 2;
            int centerY = viewport.viewHeight / 2;
            center = viewport.toGeoCoordinate(centerX, centerY);
        }

    }

    public final GeoBoundingBox getBounds() {
        return viewport.getBoundingBox();
    }

    public final ComponentList getComponents() {
        return componentRegistry;
    }

    /**
     * Resizes the viewport, re-applies center for the new middle, detaches and re-attaches every
     * component, and rebuilds all tiles.
     */
    public final void resize(int width, int height) {
        viewport.setViewSize(width, height);
        setCenterClamped(center);
        MapComponent[] components = this.getAllMapComponents();

        for (int i = 0; i < components.length; ++i) {
            components[i].detach(this);
            components[i].attach(this);
        }

        cachedImage = null;
        updateView(true);
    }

    /**
     * Takes and clears the waiting scheme listener under the lock so it is notified only once,
     * builds the providers, then calls the listener outside the lock.
     */
    public final void onLoaded() {
        MapSchemeListener listener = null;
        synchronized (lock) {
            listener = schemeListener;
            schemeListener = null;
            loadBaseMapProviders();
        }

        if (listener != null) {
            listener.onMapSchemesAvailable(baseMapSchemes.providers);
        }

    }

    /**
     * Marks the failure whether or not anyone listens, hands the error to any waiting scheme
     * listener, then passes it to reportError.
     */
    public final void onError2(Throwable t) {
        MapSchemeListener listener = null;
        synchronized (lock) {
            providerFailed = true;
            listener = schemeListener;
            schemeListener = null;
        }

        if (listener != null) {
            listener.onMapSchemesError(t);
        }

        reportError(t);
    }

    public final int getResolution() {
        return MapProjection.tileSize;
    }

    public final int getWidth() {
        return viewport.viewWidth;
    }

    public final int getHeight() {
        return viewport.viewHeight;
    }

    /**
     * Returns a new object, so changing it does not move the map.
     */
    public final GeoCoordinate getCenter() {
        return new GeoCoordinate(center);
    }

    /**
     * A null object invalidates every tile. Otherwise a tile is invalidated if it listed the
     * object as visible or if its area now contains the object. An invalidate is requested only if
     * at least one tile reports a change.
     */
    public final void onObjectChanged(MapObject modObject) {
        boolean needsRepaint = false;
        TileEntry[] array = tileRegistry.toArray();

        for (int i = 0; i < array.length; ++i) {
            TileEntry entry = array[i];
            int column = entry.column;
            int row = entry.row;
            int zoom = entry.zoom;
            if (modObject == null || (entry.visibleObjects != null) && entry.visibleObjects.contains(modObject) || isObjectAt(column, row, zoom, modObject)) {
                needsRepaint |= entry.invalidate();
            }
        }

        if (needsRepaint) {
            renderThread.requestInvalidate();
        }

    }

    /**
     * Uses the tile's world-pixel rectangle; column 3 with resolution T spans x from 3T to 4T.
     * Hits are gathered at the tile's own zoom.
     */
    private boolean isObjectAt(int column, int row, int zoom, MapObject object) {
        int mapPixelX = column * this.getResolution();
        int mapPixelY = row * this.getResolution();
        int mapPixelXEnd = mapPixelX + this.getResolution();
        int mapPixelYEnd = mapPixelY + this.getResolution();
        Rect mapPrimitiveRect = new Rect(mapPixelX, mapPixelY, mapPixelXEnd, mapPixelYEnd);
        Vector result = new Vector();
        synchronized (lock) {
            mapObjectStore.collectTileHits(mapPrimitiveRect, result, zoom);
        }

        return result.isEmpty() ? false : result.contains(object);
    }

    /**
     * Forwards the hard-update flag to mapUpdated on every registered component, newest first.
     */
    final void notifyComponents(boolean hardUpdate) {
        MapComponent[] components = componentRegistry.getComponents();

        for (int i = 0; i < components.length; ++i) {
            components[i].mapUpdated(hardUpdate);
        }

    }
}
