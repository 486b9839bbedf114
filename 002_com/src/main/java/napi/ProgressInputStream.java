/*
 * Counts the bytes read through a wrapped InputStream. Once startProgressUpdates is called, it
 * also reports that count in KB to a DownloadListener from a separate thread. The read methods
 * increase bytesRead and close sets closed. The polling thread reads both through the static
 * accessors and keeps running until close has been called. mark, reset, skip and available pass
 * straight to the source.
 */
package napi;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps an InputStream to track how many bytes have been read,
 * and to periodically report download progress via a DownloadListener.
 */
public final class ProgressInputStream extends InputStream {

    private InputStream source;
    private int bytesRead;
    /**
     * Set by close; the polling thread stops once it sees true.
     */
    private boolean closed;

    ProgressInputStream(InputStream source) {
        this.source = source;
    }

    /**
     * Starts a background thread that polls how many bytes have been read
     * every 500ms and forwards the result in KB to the given listener.
     */
    public final void startProgressUpdates(final DownloadListener progressListener,
                                           final int intervalMs) {
        new Thread(new Runnable() {
            private final ProgressInputStream owner = ProgressInputStream.this;
            // The polling period comes from this field, not from intervalMs.
            private final int delayMs = 500;
            private final DownloadListener listener = progressListener;

            public final void run() {
                while (!ProgressInputStream.isClosed(owner)) {
                    // Waits on the private Runnable, which nothing notifies, so this acts as a 500
                    // ms sleep.
                    synchronized (this) {
                        try {
                            wait(delayMs);
                        } catch (InterruptedException e) {
                        }
                    }
                    // Checked again after the pause so that no progress is reported after close.
                    if (ProgressInputStream.isClosed(owner)) {
                        return;
                    }
                    // Whole KB, so for example 2500 bytes reports 2.
                    int progressKb = ProgressInputStream.getBytesRead(owner) > 0
                            ? ProgressInputStream.getBytesRead(owner) / 1024 : 0;
                    listener.onProgress(progressKb);
                }
            }
        }).start();
    }

    public final int read() throws IOException {
        int value = this.source.read();
        bytesRead++;
        return value;
    }

    public final int available() throws IOException {
        return this.source.available();
    }

    public final void close() throws IOException {
        this.closed = true;
        this.source.close();
    }

    public final synchronized void mark(int readlimit) {
        this.source.mark(readlimit);
    }

    public final boolean markSupported() {
        return this.source.markSupported();
    }

    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int count = this.source.read(buffer, offset, length);
        // An end-of-stream return of -1 adds nothing to the count.
        bytesRead += count > 0 ? count : 0;
        return count;
    }

    public final int read(byte[] buffer) throws IOException {
        int count = this.source.read(buffer);
        bytesRead += count > 0 ? count : 0;
        return count;
    }

    public final synchronized void reset() throws IOException {
        this.source.reset();
    }

    public final long skip(long n) throws IOException {
        return this.source.skip(n);
    }

    /**
     * Static accessors give the anonymous polling thread the stream's state.
     */
    static boolean isClosed(ProgressInputStream stream) {
        return stream.closed;
    }

    static int getBytesRead(ProgressInputStream stream) {
        return stream.bytesRead;
    }
}
