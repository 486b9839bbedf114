/*
 * Process-wide tally of bytes sent and received; getTotal returns the sum of both directions.
 */
package com.norvedex.geo;

public final class TrafficCounter {
    private long bytesSent = 0;
    private long bytesReceived = 0;
    private LogWriter monitor = null;
    private static TrafficCounter instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static TrafficCounter getInstance() {
        if (instance == null)
            instance = new TrafficCounter();
        return instance;
    }

    /**
     * Counts of zero or below are ignored, so a negative count cannot lower the total.
     */
    public final synchronized void addSent(long bytes) {
        if (bytes > 0)
            bytesSent += bytes;
    }

    public final synchronized void addReceived(long bytes) {
        if (bytes > 0)
            bytesReceived += bytes;
    }

    public final long getTotal() {
        return bytesReceived + bytesSent;
    }

    private TrafficCounter() {
    }
}
