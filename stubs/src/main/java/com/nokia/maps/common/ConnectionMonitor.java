// Stand-in for the map library's ConnectionMonitor: counts the bytes the map engine sends and receives.
package com.nokia.maps.common;

public final class ConnectionMonitor {
    private static ConnectionMonitor instance;

    private long sent;
    private long received;

    private ConnectionMonitor() {
    }

    public static synchronized ConnectionMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectionMonitor();
        }
        return instance;
    }

    /** No listener is registered by the app, so this is null. */
    public final ConnectionListener getListener() {
        return null;
    }

    public final synchronized void notifySent(long bytes) {
        sent += bytes;
    }

    public final synchronized void notifyReceived(long bytes) {
        received += bytes;
    }

    public final synchronized long getTotalSentAndReceived() {
        return sent + received;
    }
}
