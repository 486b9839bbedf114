/*
 * Keeps a single shared subscription to app status events open while at least one OmbClient is
 * registered. When the status source reports that the expected Notifications app has exited or
 * been uninstalled, every registered client gets a connection error. Two monitors are involved:
 * pending guards the client set and lock guards the session; both register and unregister take
 * pending before lock.
 */
package napi;

/**
 * Listens for the Notifications App to exit.
 */
public final class NotificationService implements StatusListener {
    /**
     * Created lazily by the synchronized getInstance, so one instance serves all callers.
     */
    private static NotificationService instance;

    private CameraServiceConnection session;
    private LinkedRegistry pending = new LinkedRegistry();
    private final Object lock = new Object();

    public static synchronized NotificationService getInstance() {
        if (instance == null) {
            instance = new NotificationService();
        }
        return instance;
    }

    private NotificationService() {
    }

    public final void register(OmbClient client) {
        synchronized (pending) {
            if (!pending.contains(client)) pending.add(client);
            if (pending.size() > 0) {
                synchronized (lock) {
                    // The session is opened only once, on the first registration while none is
                    // open; later clients reuse it.
                    if (session == null) try {
                        session = CameraServiceConnection.create();
                        session.subscribe(this);
                    } catch (Exception e) {
                        // If create succeeds but subscribe throws, this closes the half-set-up
                        // session and clears it, so the next register tries again.
                        releaseSession();
                    }
                }
            }
        }
    }

    public final void unregister(OmbClient agent) {
        synchronized (pending) {
            pending.remove(agent);
            if (pending.size() == 0) {
                // The last client leaving closes the session; a later register opens a fresh one.
                releaseSession();
            }
        }
    }

    private void releaseSession() {
        synchronized (lock) {
            if (session != null) {
                session.close();
                session = null;
            }
        }
    }

    /**
     * Only Exited or Uninstalled events (case ignored) for an app with both the expected name and
     * vendor are acted on; all other events are dropped.
     */
    final public void onStatus(String state, ApplicationData app) {
        if (app != null && ("Exited".equalsIgnoreCase(state) || "Uninstalled".equalsIgnoreCase(state))) {
            String name = app.name;
            String vendor = app.vendor;

            if (Cursor.equalObjects(name, "Notifications")
                    && Cursor.equalObjects(vendor, "Nokia")) {
                // The clients are copied while pending is held and notified after it is released,
                // so a client that unregisters from inside notifyConnectionError does not change
                // the set being iterated.
                java.util.Vector agents = new java.util.Vector();
                synchronized (pending) {
                    Cursor cursor = pending.iterator();
                    OmbClient agent;
                    while ((agent = (OmbClient) cursor.advance()) != null) {
                        agents.addElement(agent);
                    }
                }
                for (int i = 0; i < agents.size(); i++) {
                    ((OmbClient) agents.elementAt(i)).notifyConnectionError();
                }
            }
        }
    }
}
