package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.norvedex.geo.LatLng;
import com.norvedex.geo.LogWriter;
import com.norvedex.geo.SessionStore;
import com.norvedex.view.Layer;
import com.norvedex.view.MapListener;
import com.norvedex.view.MapMarker;
import com.norvedex.view.MapView;
import com.norvedex.view.Measurable;
import com.norvedex.view.ScreenPoint;
import com.norvedex.view.TileSource;
import com.jalreren.s40.util.Utils;

/** Map view that requests, caches and draws the tiles of the visible area. */
public final class ViewportState extends MapView
    implements ResponseListener, CopyrightListener, ObjectVisitor
{
    /**
     * Index 0 to 4 choosing the scheme name in applyBaseScheme; any other value makes that method
     * throw.
     */
    private int baseMapScheme;
    private final MapContainer layerManager;
    private CopyrightManager copyrightManager;

    private boolean hasError;
    private final TileLoader tileLoader;
    /**
     * Ordered layer list: a tile's loadState + 1 is the index of the provider it accepts next. The
     * constructor adds baseLayer at both 0 and 1, so indexOf(baseLayer) is 0 until setBaseProvider
     * replaces slot 0.
     */
    private final Vector providers;
    private MapObjectProvider baseLayer;
    /**
     * Guards the viewport, center and cachedImage changes made by navigation methods and the layer
     * manager.
     */
    private final Object lock = new Object(); // mutex
    private final NodeList layerList;
    private final LayerList listenerRegistry;
    private JadReader providerRegistry;
    private final TileGrid viewport;
    private MapListener errorListener;

    private String attribution;
    /**
     * Scaled screenshot drawn behind tiles right after a one-level zoom; every viewport change
     * sets it to null.
     */
    private Image cachedImage;
    private LatLng center;
    private CalloutRenderer overlayRenderer;

    /**
     * Static, so a new view shuts down the render thread of the previous one.
     */
    private static RenderThread renderThread;
    private LogWriter mapOverlay;

    public ViewportState(int inZoom, int inWidth, int inHeight)
    {
        this.providers = new Vector();
        this.overlayRenderer = new CalloutRenderer();
        this.viewport = new TileGrid(DeviceInfo.getResolution(inWidth, inHeight, inZoom));
        this.viewport.setViewSize(inWidth, inHeight);
        this.center = new LatLng(0.0D, 0.0D, Float.NaN);
        providerRegistry = new JadReader();
        if (renderThread != null)
            renderThread.shutdown(); // shutdown
        renderThread = new RenderThread(this);
        layerManager = new MapContainer(this);
        copyrightManager = CopyrightManager.getInstance();
        listenerRegistry = new LayerList();
        layerList = new NodeList();
        this.baseMapScheme = 0;
        this.baseLayer = new MapObjectProvider(layerManager, MapProjection.tileSize, MapProjection.cacheSize);
        this.providers.addElement(this.baseLayer);
        this.providers.addElement(this.baseLayer);
        // Number of tiles that fit the view, used as the loader's cache capacity.
        int maxTiles = DeviceInfo.getTileCount(inWidth, inHeight, MapProjection.tileSize);
        tileLoader = new TileLoader(this, maxTiles, DeviceInfo.getMaxThreads());
        hasError = false;
        // Started last, once every field it may read is set.
        renderThread.start();
    }

    public final double getMinZoomLevel()
    {
        return 0.0D;
    }

    public final double getMaxZoomLevel()
    {
        // Same upper bound that zoomAt and applyZoom enforce.
        return MapProjection.cacheSize;
    }

    public final void addListener(MapListener listener)
    {
        this.errorListener = listener;
    }

    public final void render(Graphics graphic)
    {
        // The caller's color is saved and restored at the end because the margins are painted
        // black.
        int color = graphic.getColor();
        drawBaseImage(graphic);
        drawOverlays(graphic);
        Rect viewrect = this.viewport.getTileRect();
        int width = this.viewport.viewWidth;
        int height = this.viewport.viewHeight;
        graphic.setColor(0);
        // Each margin strip spans the full width or height, so corners may be painted twice; for
        // example a tile rect top of 10 blackens rows 0 to 9.
        if (viewrect.top > 0)
            graphic.fillRect(0, 0, width, viewrect.top);
        if (viewrect.bottom < height)
            graphic.fillRect(0, viewrect.bottom, width, height - viewrect.bottom);
        if (viewrect.left > 0)
            graphic.fillRect(0, 0, viewrect.left, height);
        if (viewrect.right < width)
            graphic.fillRect(viewrect.right, 0, width - viewrect.right, height);
        this.overlayRenderer.drawWrappedText(graphic, this.viewport.viewHeight, this.attribution);
        graphic.setColor(color);
    }

    private void drawBaseImage(Graphics graphic)
    {
        Image image = this.cachedImage;
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        if (image != null)
            graphic.drawImage(image, 0, 0, 20);
    }

    private void drawOverlays(Graphics graphic)
    {
        MapTile[] layerList = this.layerList.snapshot(); // snapshot
        for (int index = 0; index < layerList.length; index++)
        {
            MapTile overlay;
            if ((overlay = layerList[index]) != null)
            {
                MapTile tile = overlay;
                // When free memory falls below the minimum, the previous image is dropped and the
                // tile falls back to its current image.
                if (DeviceInfo.getMinMemory() > DeviceInfo.getFreeMemory())
                    tile.previousImage = null; // low on memory: drop the previous image
                Image image;
                // Falls back from previousImage to image; the placeholder is used only when no
                // scaled snapshot exists, so during zoom the snapshot shows through tiles that are
                // still empty.
                if ((image = tile.previousImage != null ? tile.previousImage : tile.image) == null &&
                        this.cachedImage == null)
                    image = ImageUtil.getPlaceholder(MapProjection.tileSize);
                if (image != null)
                    graphic.drawImage(image, overlay.posX, overlay.posY, 20);
            }
        }
    }

    private void updateViewport(ScreenPoint point1, ScreenPoint point2)
    {
        this.cachedImage = null; // must repaint
        // Drag delta from point1 to point2, for example (100,50) to (90,70) gives (-10,20).
        int v_x = point2.getX() - point1.getX();
        int v_y = point2.getY() - point1.getY();
        if (v_x != 0 || v_y != 0)
            this.viewport.scrollY(v_x, v_y);
    }

    public final void setViewport(ScreenPoint point1, ScreenPoint point2)
    {
        synchronized (this.lock)
        {
            updateViewport(point1, point2);
            refresh(false);
        }
    }

    public final void setLimits(ScreenPoint point1, ScreenPoint point2)
    {
        synchronized (this.lock)
        {
            updateViewport(point1, point2);
            int v_x = this.viewport.viewWidth / 2;
            int v_y = this.viewport.viewHeight / 2;
            // Unlike setViewport, this also recomputes center from the middle of the view after
            // scrolling.
            this.center = this.viewport.screenToGeo(v_x, v_y);
            refresh(false);
        }
    }

    private void updateScaleImage(int direction)
    {
        Image cachedImage;
        // Renders the current screen offscreen and scales it: halfScale for +1 and shrinkToCenter
        // for -1; any other direction leaves cachedImage as it was.
        if (1 == direction)
        {
            cachedImage = Image.createImage(this.viewport.viewWidth, this.viewport.viewHeight);
            Graphics graphics = cachedImage.getGraphics();
            drawBaseImage(graphics);
            drawOverlays(graphics);
            this.cachedImage = ImageUtil.halfScale(cachedImage);
        }
        else if (-1 == direction)
        {
            cachedImage = Image.createImage(this.viewport.viewWidth, this.viewport.viewHeight);
            Graphics graphics = cachedImage.getGraphics();
            drawBaseImage(graphics);
            drawOverlays(graphics);
            int tile = MapProjection.tileSize;
            this.cachedImage = ImageUtil.shrinkToCenter(cachedImage);
        }
    }

    public final void zoomAt(double scale, int x, int y)
    {
        int level = Utils.round(scale);
        // Out-of-range levels throw here, whereas applyZoom ignores them silently.
        if (level < 0 || level > MapProjection.cacheSize)
            throw new IllegalArgumentException("Zoom is out of range");
        synchronized (this.lock)
        {
            int zoomDirection = level - this.viewport.zoomLevel;
            // Queued and in-flight loads for the old level are dropped before the level changes.
            cancelPendingLoads();
            this.cachedImage = null;
            // A snapshot is made only for single-level steps with enough free memory: 5 to 6 gives
            // direction 1, while 5 to 7 gives 2 and no snapshot.
            if (1 == Math.abs(zoomDirection) &&
                    ImageUtil.estimateBytes(this.viewport.viewWidth, this.viewport.viewHeight) < DeviceInfo.getFreeMemory())
                updateScaleImage(zoomDirection);
            applyZoom(level);
            // Every tile changes with the level, so all tile nodes are discarded.
            refresh(true);
        }
    }

    public final int getZoomLevel()
    {
        return this.viewport.zoomLevel;
    }

    public final void setCenter(LatLng center)
    {
        synchronized (this.lock)
        {
            applyCenter(center);
            this.cachedImage = null;
        }
        // Runs outside the lock, unlike setViewport and setLimits.
        refresh(false);
    }

    public final void addOverlay(Measurable overlay)
    {
        synchronized (this.lock)
        {
            this.layerManager.addObject(overlay);
        }
    }

    public final void refresh()
    {
        synchronized (this.lock)
        {
            // Clears only the layer manager's objects; tile nodes and queued loads are untouched.
            this.layerManager.clearAll();
        }
    }

    public final void addMarker(MapMarker marker)
    {
        // Read before locking; compared afterwards to decide whether refresh must discard all
        // tiles.
        int prevZoom = this.viewport.zoomLevel;
        boolean zoomChanged;
        synchronized (this.lock)
        {
            // A full tile reset happens only when the marker's zoom level differs from the previous
            // one.
            applyZoom((int) marker.getZoomLevel());
            applyCenter(marker.getPosition());
            this.cachedImage = null;
            zoomChanged = (this.viewport.zoomLevel != prevZoom);
        }
        refresh(zoomChanged);
    }

    private void applyBaseScheme()
    {
        if (!providerRegistry.hasMapSchemes())
        {
            TileSource[] providers;
            JadReader reader = this.providerRegistry;
            Vector schemes = this.copyrightManager.getSchemeIds();
            UrlBuilder builder = new UrlBuilder(SessionStore.getInstance());
            String params = builder.params.toString();
            providers = new TileSource[schemes.size()];
            for (int index = 0; index < providers.length; index++)
            {
                String scheme = (String) schemes.elementAt(index);
                providers[index] = new TileImageProvider(scheme, MapProjection.tileSize, params);
            }
            reader.mapSchemes = providers;
            int mapScheme = this.baseMapScheme, scheme = mapScheme;
            // If schemes are still missing, it returns without choosing a provider; checkReady
            // calls back here on the next loadTiles.
            if (!providerRegistry.hasMapSchemes())
            {
                this.baseMapScheme = scheme;
                return;
            }
            TileSource provider = null;
            // findMapScheme may return null for a name absent from the registry, and
            // setBaseProvider then throws.
            switch (mapScheme)
            {
                case 0:
                    provider = this.providerRegistry.findMapScheme("normal.day");
                    break;
                case 1:
                    provider = this.providerRegistry.findMapScheme("terrain.day");
                    break;
                case 2:
                    provider = this.providerRegistry.findMapScheme("satellite.day");
                    break;
                case 3:
                    provider = this.providerRegistry.findMapScheme("hybrid.day");
                    break;
                case 4:
                    provider = this.providerRegistry.findMapScheme("normal.day.transit");
                    break;
                default:
                    throw new IllegalArgumentException("baseMapScheme < MapSchemeTypes.NORMAL || baseMapScheme > MapSchemeTypes.TRANSIT");
            }
            setBaseProvider(provider);
        }
    }

    private void setBaseProvider(TileSource inProvider)
    {
        if (inProvider == null || false == inProvider instanceof TileSource)
            throw new IllegalArgumentException("Cannot set null base Provider.");
        boolean found = false;
        TileSource[] baseProviders = this.providerRegistry.mapSchemes;
        // The provider must match one of the registry's schemes by name, otherwise it throws.
        for (int index = 0; index < baseProviders.length; index++)
            if (baseProviders[index].getName().equals(inProvider.getName()))
            {
                found = true;
                break;
            }
        if (false == found)
            throw new IllegalArgumentException("Provider not in base providers");
        this.copyrightManager.selectCopyrights(inProvider.getName());
        // Slot 0 is the layer that loadTiles requests first for every tile.
        this.providers.removeElementAt(0);
        this.providers.insertElementAt(inProvider, 0);
        this.cachedImage = null;
        // Tiles drawn with the old source are discarded.
        refresh(true);
    }

    public final void addLayer(Layer layer)
    {
        LayerList registry = this.listenerRegistry;
        Layer listener = layer;
        synchronized (registry.lock)
        {
            // Newest layer goes first; attachTo runs after the registry lock is released.
            registry.items.insertElementAt(listener, 0);
        }
        layer.attachTo(this);
    }

    public final void removeLayer(Layer layer)
    {
        LayerList registry = this.listenerRegistry;
        Layer listener = layer;
        synchronized (registry.lock)
        {
            registry.items.removeElement(listener);
        }
        layer.detach();
    }

    public final Layer getLayer(String name)
    {
        // Returns the first layer with that exact name, or null when none matches.
        Layer[] listeners = this.listenerRegistry.getLayers();
        int index = 0;
        while (index < listeners.length)
        {
            if (listeners[index].getName().equals(name))
                return listeners[index];
            index++;
        }
        return null;
    }

    private void reportError(Throwable t)
    {
        final MapListener errorListener = this.errorListener;
        if (errorListener != null)
        {
            // hasError is set only when a listener exists; once set, checkReady blocks all further
            // loading.
            this.hasError = true;
            errorListener.logError("Provider error", t, false);
        }
    }

    public final void onLoadError(Throwable e)
    {
        reportError(e);
    }

    public final void onResponse(TileRequest request, byte[] _data)
    {
        // Decoded once and reused for every tile node matching the request.
        Image data = request.source.decodeTile(_data);
        TileRequest request2 = request;
        int col = request2.col;
        int row = request2.row;
        int zoom = request2.zoom;
        Enumeration elements = this.layerList.findMatching(request2).elements();
        while (elements.hasMoreElements())
        {
            MapTile tile = (MapTile) elements.nextElement();
            // Position of the responding source; indexOf gives the first match, and -1 if the
            // source was removed.
            int layerIndex = this.providers.indexOf(request2.source);
            // Tiles already finished by the base-layer step below are skipped.
            if (tile.pending) continue;
            Image overlay = data;
            // A response is used only when loadState + 1 equals its layer index, for example
            // loadState -1 accepts layer 0.
            int fromLevel = tile.loadState + 1;
            Image background = tile.image;
            if (fromLevel != layerIndex) continue;
            if (fromLevel == 0)
            { // first layer: the decoded tile becomes the background
                this.attribution = this.copyrightManager.getCopyrightText(this.viewport);
                fromLevel = 1;
                background = overlay;
            }
            else if (background != null)
            {
                // Later layers are composited over the existing image, and fromLevel moves past
                // this layer.
                overlay = ImageUtil.overlayImage(background, overlay);
                ++fromLevel;
            }
            // Tiles with no earlier image, or whose loadState no longer fits this layer, are
            // skipped.
            if (background == null || 1 + tile.loadState != layerIndex) continue;
            tile.setImage(overlay, layerIndex);
            TileSource _source = null;
            // The next provider is at fromLevel; when the list ends, _source stays null.
            if (this.providers.size() > fromLevel)
            {
                _source = (TileSource) this.providers.elementAt(fromLevel);
            }
            TileRequest newRequest = new TileRequest(_source, tile.zoom, tile.col, tile.row);
            if (this.baseLayer == _source)
            { // the base layer is rendered locally instead of being fetched
                Image rendered = tile.image;
                int baseIndex = this.providers.indexOf(this.baseLayer);
                // The local base layer draws only onto a tile that already has an image and a
                // loadState of at least 0.
                if (rendered != null && tile.loadState >= 0)
                    rendered = this.baseLayer.renderTile(tile, rendered);
                int nextLevel = tile.loadState + 1;
                if (rendered != null && nextLevel == baseIndex)
                {
                    synchronized (tile.lock)
                    {
                        tile.setImage(rendered, nextLevel);
                        synchronized (tile.lock)
                        {
                            // The finished image is kept as previousImage so drawOverlays keeps
                            // showing it, and pending marks the tile done for later responses.
                            tile.previousImage = tile.image;
                            tile.ready = false;
                            tile.stale = false;
                            tile.pending = true;
                        }
                    }
                }
                continue;
            }
            TileLoader loader = this.tileLoader;
            // Other layers are fetched by the workers, which are woken right after queuing.
            loader.addRequest(newRequest);
            loader.wakeWorkers();
        }
        final MapListener errorListener = this.errorListener;
        // One repaint per response, after all matching tiles are updated.
        if (errorListener != null)
            errorListener.requestRepaint();
        if (this.errorListener != null)
            for (MapTile[] tiles = this.layerList.snapshot(); 0 != tiles.length; )
            {
                int index = 0;
                while (index < tiles.length)
                {
                    if (tiles[index].pending)
                    {
                        index++;
                        continue;
                    }
                    break;
                }
                break;
            }
    }

    public final void loadTiles()
    {
        if (checkReady())
            return;
        MapTile[] allTiles = this.layerList.snapshot();
        // sort tiles by descending expiry
        boolean swapped = true;
        // Bubble sort by descending expiry that stops after a pass with no swaps, for example
        // [1,3,2] becomes [3,2,1]. Because the queue pops newest first, the lowest-expiry tile,
        // pushed last, is fetched first unless a cached tile is preferred.
        for (int last = allTiles.length - 1; swapped && last > 0; last--)
        {
            swapped = false;
            for (int current = 0; current < last; current++)
            {
                MapTile frontTile = allTiles[current], nextTile = allTiles[current + 1];
                if (frontTile.expiry < nextTile.expiry)
                {
                    swapped = true;
                    allTiles[current] = nextTile;
                    allTiles[current + 1] = frontTile;
                }
            }
        }
        // Every first request targets provider 0; later layers are chained from onResponse.
        TileSource source = (TileSource) providers.elementAt(0);
        boolean pending = false;
        for (int index = 0; index < allTiles.length; index++)
        {
            MapTile tile = allTiles[index];
            // Tiles already claimed by an earlier call are not queued again.
            if (!tile.tryClaim())
                continue; // try claim
            TileRequest request = new TileRequest(source, tile.zoom, tile.col, tile.row);
            tileLoader.addRequest(request);
            pending = true;
        }
        if (pending)
            tileLoader.wakeWorkers();
    }

    private void applyZoom(int inZoom)
    {
        // Out-of-range levels are ignored and nothing changes.
        if (inZoom > MapProjection.cacheSize || inZoom < 0) return;
        int zoomDelta = inZoom - this.viewport.zoomLevel;
        this.viewport.zoomLevel = inZoom;
        // For example zoom 2 with 256-pixel tiles gives 4 * 256 = 1024.
        this.viewport.worldSize = (1 << this.viewport.zoomLevel) * MapProjection.tileSize;
        if (zoomDelta < 0)
        {
            // Offsets scale by a power of two per level: going from 4 to 2 shifts right by 2, so
            // 800 becomes 200; zooming in shifts left.
            this.viewport.offsetX >>= -zoomDelta;
            this.viewport.offsetY >>= -zoomDelta;
        }
        else if (zoomDelta > 0)
        {
            this.viewport.offsetX <<= zoomDelta;
            this.viewport.offsetY <<= zoomDelta;
        }
        // Re-places the viewport on the stored center after the offset rescale.
        applyCenter(this.center);
    }

    private void cancelPendingLoads()
    {
        TileLoader loader = this.tileLoader;
        // Empties the shared queue so no worker starts another old request.
        loader.pendingRequests.setSize(0);
        if (loader.running)
        {
            // Each live worker is interrupted to abandon its wait or fetch; running stays true, so
            // the threads keep looping.
            for (int index = 0; index < TileLoader.workers.length; index++)
            {
                LoaderThread worker;
                if ((worker = TileLoader.workers[index]) == null ||
                        false == worker.isAlive()) continue;
                worker.interruptWorker();
            }
            loader.pendingRequests.size();
        }
        this.tileLoader.cache.memory.evict(true);
    }

    /**
     * Returns true when loading must not start yet; callers skip tile requests in that case.
     */
    private boolean checkReady()
    {
        if (this.hasError) return true;
        boolean needLoad = true;
        synchronized (this.lock)
        {
            if (this.copyrightManager.isLoaded())
                needLoad = false;
        }
        if (needLoad)
        {
            // Registers for onLoaded, which builds the map schemes.
            this.copyrightManager.addListener(this);
            return true;
        }
        if (!providerRegistry.hasMapSchemes())
        {
            applyBaseScheme();
            return true;
        }
        if (!this.tileLoader.running)
        {
            // The first check that passes turns the loader on; after a worker error clears
            // running, the next passing check turns it on again.
            this.tileLoader.running = true;
            this.tileLoader.wakeWorkers();
        }
        return false;
    }

    public final void cancelTiles(Vector tiles)
    {
        TileLoader loader2 = this.tileLoader;
        Vector pending = tiles;
        loader2.pendingRequests.size();
        pending.size();
        // Held for the whole scan so workers cannot take requests while matching ones are removed.
        synchronized (loader2.pendingRequests)
        {
            for (Enumeration enumeration = pending.elements(); enumeration.hasMoreElements(); )
            {
                MapTile tile = (MapTile) enumeration.nextElement();
                for (Enumeration enumeration2 = loader2.pendingRequests.elements(); enumeration2.hasMoreElements(); )
                {
                    TileRequest request = (TileRequest) enumeration2.nextElement();
                    if (tile.matches(request))
                        loader2.pendingRequests.removeElement(request);
                }
            }
        }
        loader2.pendingRequests.size();
    }

    private void refresh(boolean _clear)
    {
        // A clearing refresh discards every tile node and cancels their loads before the nodes are
        // rebuilt.
        if (_clear)
        {
            NodeList list = this.layerList;
            synchronized (list.nodes)
            {
                list.nodes.removeAllElements();
            }
            cancelPendingLoads();
        }
        Vector tilePositions = new Vector();
        this.viewport.fillTiles(tilePositions);
        // A render is requested only when syncNodes reports that the node list changed.
        if (this.layerList.syncNodes(tilePositions, this))
            renderThread.requestRender();
        renderThread.requestRefresh(_clear);
    }

    private void applyCenter(LatLng _center)
    {
        boolean recenter = false;
        // Latitudes beyond 85 degrees north or south are not stored: the viewport goes back to the
        // previous center, and center is then recomputed from the middle of the view.
        if (85.0D < Math.abs(_center.getLatitude()))
            recenter = true;
        else
            this.center = _center;
        this.viewport.setCenter(center);
        if (recenter)
        {
            int v_x = this.viewport.viewWidth / 2;
            int v_y = this.viewport.viewHeight / 2;
            this.center = this.viewport.screenToGeo(v_x, v_y);
        }
    }

    public final void shutdown()
    {
        renderThread.shutdown();
        // Stops every worker in the static array, which holds the workers of the most recently
        // built loader.
        for (int index = 0; index < TileLoader.workers.length; index++)
            TileLoader.workers[index].stopWorker();
    }

    public final LayerList getListenerRegistry()
    {
        return listenerRegistry;
    }

    public final void setSize(int inWidth, int inHeight)
    {
        this.viewport.setViewSize(inWidth, inHeight);
        applyCenter(this.center);
        Layer[] layers = this.listenerRegistry.getLayers();
        int index = 0;
        while (index < layers.length)
        {
            // Layers are detached and reattached so they pick up the new view size.
            layers[index].detach();
            layers[index].attachTo(this);
            index++;
        }
        this.cachedImage = null;
        refresh(true);
    }

    public final void onLoaded()
    {
        synchronized (this.lock)
        {
            this.mapOverlay = null;
            applyBaseScheme();
        }
    }

    public final void onError2(Throwable e)
    {
        synchronized (this.lock)
        {
            // Unlike reportError, hasError is set here even when no listener is registered.
            this.hasError = true;
            this.mapOverlay = null;
        }
        reportError(e);
    }

    public final int getWidth()
    {
        return this.viewport.viewWidth;
    }

    public final int getHeight()
    {
        return this.viewport.viewHeight;
    }

    public final void visit(Measurable overlay)
    {
        MapTile[] layerList = this.layerList.snapshot();
        boolean stale_all = false;
        for (int index = 0; index < layerList.length; index++)
        {
            MapTile tile = layerList[index];
            int _col = tile.col;
            int _row = tile.row;
            int _zoom = tile.zoom;
            // A null overlay marks every tile; otherwise a tile is marked only when it lists the
            // overlay or its area hits it.
            if (overlay != null)
            {
                boolean stale = false;
                if (null != tile.mapObjects && tile.mapObjects.contains(overlay))
                    stale = true;
                else if (hasOverlayAt(_col, _row, _zoom, overlay)) // check overlay position
                    stale = true;
                if (!stale)
                    continue;
            }
            // beginLoad reports whether the tile changed state, and one render request covers all
            // changed tiles.
            stale_all |= tile.beginLoad();
        }
        if (stale_all)
            renderThread.requestRender();
    }

    private boolean hasOverlayAt(int _tileX, int _tileY, int _zoom, Measurable overlay)
    {
        // Tile box in world pixels, for example tile (3,2) with 256-pixel tiles spans (768,512) to
        // (1024,768).
        int x = _tileX * MapProjection.tileSize;
        int y = _tileY * MapProjection.tileSize;
        Rect box = new Rect(x, y, x + MapProjection.tileSize, y + MapProjection.tileSize);
        boolean hasOverlay = false;
        Vector items = new Vector();
        synchronized (this.lock)
        {
            this.layerManager.collectHits(box, items, _zoom);
        }
        if (false == items.isEmpty() && items.contains(overlay))
            hasOverlay = true;
        return hasOverlay;
    }

    final void onReset(boolean loading)
    {
        this.listenerRegistry.getLayers();
    }
}
