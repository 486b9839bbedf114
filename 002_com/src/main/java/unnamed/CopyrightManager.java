package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.ServiceError;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * A service that manages copyright information.
 */
public final class CopyrightManager {

    private final Object lock = new Object();
    private final Vector listeners = new Vector();
    private boolean loaded;
    private boolean loading;
    private String copyrightText;
    private Vector copyrights;
    private CopyrightStore store;
    private static CopyrightManager instance;

    /**
     * Constructor is private, because this is a singleton.
     *
     * Clients access this class by calling getInstance()
     */
    private CopyrightManager() {
        store = new CopyrightStore();
        loaded = false;
        loading = false;
        copyrightText = "";
    }

    /**
     * This method is used to access the Singleton instance of this class.
     *
     * @return A reference to the CopyrightManager singleton object.
     */
    public static CopyrightManager getInstance() {
        // The instance is created lazily on the first call and reused afterwards.
        if (instance == null) {
            instance = new CopyrightManager();
        }
        return instance;
    }

    /**
     * Provides the list of map schemes that are defined by the server.
     *
     * @return a Vector of the map scheme id strings.
     */
    public final Vector getSchemeIds() {
        // Returns the store's own Vector, which stays empty until the catalog has been parsed.
        return store.schemeIds;
    }

    /**
     * Registers an observer of copyright status.
     *
     * @param listener the listener to be added for notification of load
     * success, or error.
     */
    public final void addListener(CopyrightListener listener) {
        boolean shouldLoad;
        synchronized (lock) {
            listeners.addElement(listener);
            // A loader starts whenever none is flagged loading, including after a finished load;
            // that run only notifies. Loaders started close together serialize on the lock, and
            // wasLoaded keeps all but the first from downloading.
            shouldLoad = !loading;
        }
        if (shouldLoad) {
            new CopyrightLoader(this).start();
        }
    }

    /**
     * Tests whether the copyrights are in memory and can start being used.
     *
     * @return true if the copyrights have loaded.
     */
    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * Selects the copyrights stored for the scheme whose key starts the part
     * of the map scheme before its first '.'.
     *
     * @param mapScheme String to identify the scheme of the current map
     * projection.
     * @throws IllegalArgumentException if no copyright to select is available
     * for the indicated scheme.
     */
    public final void selectCopyrights(String mapScheme) {
        synchronized (lock) {
            // The scheme must contain '.', or substring throws StringIndexOutOfBoundsException.
            // For "normal.day", the target is "normal".
            String targetScheme = mapScheme.substring(0, mapScheme.indexOf('.'));
            Vector currentScheme = null;
            Enumeration coords = store.copyrightsByScheme.keys();
            while (coords.hasMoreElements()) {
                String configuredScheme = (String) coords.nextElement();
                // Matches when the target starts with a stored key. If several keys match, the
                // first one in Hashtable enumeration order is used.
                if (targetScheme.indexOf(configuredScheme) == 0) {
                    currentScheme = (Vector) store.copyrightsByScheme.get(configuredScheme);
                    break;
                }
            }
            // Assigned before the null check, so a failed selection also clears any earlier
            // selection.
            copyrights = currentScheme;
            if (copyrights == null) {
                throw new IllegalArgumentException("No copyright");
            }
        }
    }

    /**
     * Generates a formatted copyright message from the copyrights stored that
     * are associated with the geographic location and zoom level of the current
     * map projection.
     *
     * @param mapProjection the current map projection.
     * @return the copyright selected for the parameter projection.
     */
    public final String getCopyrightText(MapProjection mapProjection) {
        synchronized (lock) {
            GeoBoundingBox box = mapProjection.getBoundingBox();
            // Rebuilt on every call. With no selection it stays "".
            copyrightText = "";
            for (int i = 0; copyrights != null && i < copyrights.size(); i++) {
                CopyrightRange copyright = (CopyrightRange) copyrights.elementAt(i);
                // Both zoom bounds are inclusive. A range without minLevel or maxLevel keeps the
                // Integer extremes and accepts every level.
                if (mapProjection.zoomLevel >= copyright.minLevel
                        && mapProjection.zoomLevel <= copyright.maxLevel) {
                    boolean found = false;
                    // Null boxes means the label applies everywhere, while an empty box list
                    // matches nowhere.
                    if (copyright.boxes != null) {
                        for (int j = 0; j < copyright.boxes.size(); j++) {
                            if (((GeoBoundingBox) copyright.boxes.elementAt(j)).intersects(box)) {
                                found = true;
                                break;
                            }
                        }
                    } else {
                        found = true;
                    }
                    if (found) {
                        // Matching labels are joined with ", ", as in "A, B".
                        if (copyrightText.length() > 0) {
                            copyrightText = new StringBuffer().append(copyrightText).append(", ").toString();
                        }
                        copyrightText = new StringBuffer().append(copyrightText).append(copyright.label).toString();
                    }
                }
            }
        }
        return copyrightText;
    }

    /**
     * The Lock used to synchronize parseCatalog, downloadCopyrights
     *
     * @param copyrightManager the CopyrightManager singleton instance.
     * @return the lock for this instance.
     */
    static Object getLock(CopyrightManager copyrightManager) {
        return copyrightManager.lock;
    }

    /**
     * Sets the loading state of the CopyrightManager.
     *
     * @param copyrightManager the target CopyrightManager.
     * @param isLoading Whether or not the CopyrightManager should be set to the
     * loading state.
     * @return the value that was set.
     */
    static boolean setLoading(CopyrightManager copyrightManager,
                              boolean isLoading) {
        copyrightManager.loading = isLoading;
        return isLoading;
    }

    /**
     * Tests whether the copyrights have been loaded.
     *
     * @param copyrightManager the target CopyrightManager.
     * @return true if the copyright manager has completed the loading phase.
     */
    static boolean wasLoaded(CopyrightManager copyrightManager) {
        return copyrightManager.loaded;
    }

    /**
     * Downloads the map catalog and stores the map scheme ids it lists.
     *
     * @param copyrightManager the target CopyrightManager.
     * @param catalogUrl the URL of the catalog service.
     * @throws java.io.IOException if an IO Exception occurs.
     * @throws com.nokia.maps.common.ServiceError if an error occurred
     * on the server.
     */
    static void parseCatalog(CopyrightManager copyrightManager, String catalogUrl) throws IOException, ServiceError {
        ServiceRequest request = new ServiceRequest(catalogUrl, ApplicationContext.getInstance());
        // The catalog is parsed as JSON, so this parameter is required for the token reader below.
        request.addParam("output", "json");

        String requestUrl = request.toString();
        GeoUtils conn = ConnectionFactory.createConnection();
        try {
            conn.connect(requestUrl);

            TokenReader reader = new JsonReader(conn.openInputStream2());

            CopyrightStore store = copyrightManager.store;
            reader.expect('>');
            // Skip the tokens up to the next '>'
            while (reader.nextToken() != '>') {
            }
            while (reader.nextToken() != '<') {
                // Every top-level entry must start with a '>' token. Only zoomLevels, schemes and
                // maps are walked; any other key is skipped whole.
                reader.assertType('>');
                String key = reader.getName();
                if ("zoomLevels".equals(key)) {
                    while (reader.nextToken() != '<') {
                        key = reader.getName();
                        if ("min".equals(key)) {
                            // The zoom level bounds are read only to advance the reader; their
                            // values are discarded.
                            reader.getInt();
                        } else if ("max".equals(key)) {
                            reader.getInt();
                        }
                    }
                } else if ("schemes".equals(key)) {
                    while (reader.nextToken() != '>') {
                    }

                    reader.nextToken();

                    while (reader.nextToken() != '<') {
                        key = reader.getName();
                        if ("id".equals(key)) {
                            String id = reader.getValue();
                            // Ids are appended, never replaced, so a repeated catalog parse adds
                            // duplicates.
                            store.schemeIds.addElement(id);
                        }
                        while (reader.nextToken() != '<') {
                        }

                        reader.nextToken();
                    }
                } else if ("maps".equals(key)) {
                    String id = null;
                    boolean newest = false;

                    while (reader.nextToken() != '<') {
                        while (reader.nextToken() != '<') {
                            key = reader.getName();

                            // The id stops changing once an entry sets newest to true, so it
                            // depends on "id" appearing before "newest" in that entry. A later
                            // "newest" of false lets it change again.
                            if ("id".equals(key) && (id == null || !newest)) {
                                id = reader.getValue();
                            }
                            if ("newest".equals(key)) {
                                newest = "true".equals(reader.getValue());
                            }
                        }

                        reader.nextToken();
                    }
                    // A newest id not made of four dot-separated integers throws, which aborts the
                    // whole load and reaches listeners as an error. The parsed numbers are not
                    // kept.
                    if (newest && id != null) {
                        // The newest map id must be four dot-separated numbers
                        int i1 = id.indexOf('.');
                        int i2 = id.indexOf('.', i1 + 1);
                        int i3 = id.indexOf('.', i2 + 1);
                        Integer.parseInt(id.substring(0, i1));
                        Integer.parseInt(id.substring(i1 + 1, i2));
                        Integer.parseInt(id.substring(i2 + 1, i3));
                        Integer.parseInt(id.substring(i3 + 1));
                    }
                } else {
                    reader.skipObject();
                }
            }
        } finally {
            // Runs on success and on any parse failure, so the connection is always released.
            conn.disconnect();
        }
    }

    /**
     * Downloads copyrights from the copyrights service and stores them by
     * map scheme.
     *
     * @param copyrightManager the target CopyrightManager.
     * @param serviceUrl the URL of the copyrights service.
     * @throws java.io.IOException if an IO Exception occurs.
     * @throws com.nokia.maps.common.ServiceError if an error occurred
     * on the server.
     */
    static void downloadCopyrights(final CopyrightManager copyrightManager,
                                   String serviceUrl) throws IOException, ServiceError {
        ServiceRequest request = new ServiceRequest(serviceUrl, ApplicationContext.getInstance());
        GeoUtils connectionHelper = ConnectionFactory.createConnection();

        try {
            connectionHelper.connect(request.toString());
            TokenReader jsonReader = new JsonReader(connectionHelper.openInputStream2());
            final CopyrightStore currentStore = copyrightManager.store;
            jsonReader.expect('>');
            while (jsonReader.nextToken() != '<') {
                String mapSchemeId = jsonReader.getName();
                Vector ranges = new Vector();
                while (jsonReader.nextToken() != '<') {
                    jsonReader.assertType('>');
                    CopyrightRange range = new CopyrightRange();
                    range.parse(jsonReader);
                    ranges.addElement(range);
                }
                // put replaces any earlier list stored under the same id. Keys are kept as sent
                // and matched by prefix in selectCopyrights.
                currentStore.copyrightsByScheme.put(mapSchemeId, ranges);
            }
        } finally {
            connectionHelper.disconnect();
        }
    }

    /**
     * Mark the CopyrightManager as loaded.
     *
     * @param copyrightManager the target CopyrightManager.
     * @return true
     */
    static boolean markLoaded(CopyrightManager copyrightManager) {
        // loaded is never reset, so later loader runs skip the download.
        copyrightManager.loaded = true;
        return true;
    }

    /**
     * Removes every registered listener and notifies it of a successful load.
     *
     * Exceptions thrown by the listeners are ignored.
     *
     * @param copyrightManager the CopyrightManager running the dispatching
     * loop.
     */
    static void notifyListeners(CopyrightManager copyrightManager) {
        CopyrightListener listener;
        do {
            listener = null;
            // One listener is taken per lock hold and called outside the lock. A listener may
            // therefore call addListener, and listeners added during dispatch are notified too.
            synchronized (copyrightManager.lock) {
                if (!copyrightManager.listeners.isEmpty()) {
                    listener = (CopyrightListener) copyrightManager.listeners.firstElement();
                    copyrightManager.listeners.removeElement(listener);
                }
            }
            if (listener != null) {
                final CopyrightListener notifyListener = listener;
                try {
                    // Throwables from a listener are swallowed so one failing listener cannot stop
                    // the rest.
                    notifyListener.onLoaded();
                } catch (Throwable t) {
                }
            }
        } while (listener != null);
    }

    /**
     * Removes every registered listener and notifies it of a loading error.
     *
     * Exceptions thrown by the listeners are ignored.
     *
     * @param copyrightManager the CopyrightManager running the dispatching
     * loop.
     */
    static void notifyErrors(CopyrightManager copyrightManager,
            final Throwable t) {
        CopyrightListener listener;
        do {
            listener = null;
            // Same dispatch as notifyListeners: each listener is removed before it is called, so
            // it hears of this failure only once.
            synchronized (copyrightManager.lock) {
                if (!copyrightManager.listeners.isEmpty()) {
                    listener = (CopyrightListener) copyrightManager.listeners.firstElement();
                    copyrightManager.listeners.removeElement(listener);
                }
            }
            if (listener != null) {
                final CopyrightListener notifyListener = listener;
                try {
                    notifyListener.onError2(t);
                } catch (Throwable t2) {
                }
            }
        } while (listener != null);
    }
}
