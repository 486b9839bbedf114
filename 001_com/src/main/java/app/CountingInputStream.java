/*
 * Wraps an input stream, forwards each call and counts the bytes read so a progress thread can
 * watch the total. startProgress launches a ProgressNotifier, which polls the count through
 * getCount. The notifier stops once close has set the closed flag that isClosed exposes.
 */
package app;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends InputStream {
    private InputStream source;
    private int count;
    private boolean closed;

    CountingInputStream(InputStream source) {
        this.source = source;
    }

    /**
     * The notifier runs on its own thread and reports every 500 ms until the stream is closed.
     */
    public final void startProgress(DownloadListener listener) {
        int TICK_MS = 500;
        CountingInputStream self = this;
        Thread t = new Thread(new ProgressNotifier(self, TICK_MS, listener));
        t.start();
    }

    public final int read() throws IOException {
        int b = source.read();
        count++;
        return b;
    }

    public final int available() throws IOException {
        return source.available();
    }

    public final void close() throws IOException {
        closed = true;
        source.close();
    }

    public final synchronized void mark(int readlimit) {
        source.mark(readlimit);
    }

    public final boolean markSupported() {
        return source.markSupported();
    }

    public final int read(byte[] buffer, int offset, int len) throws IOException {
        int n = source.read(buffer, offset, len);
        // End of stream (-1) and zero-length reads add nothing to the count.
        int inc = n > 0 ? n : 0;
        count += inc;
        return n;
    }

    public final int read(byte[] buffer) throws IOException {
        int n = source.read(buffer);
        int inc = n > 0 ? n : 0;
        count += inc;
        return n;
    }

    public final synchronized void reset() throws IOException {
        source.reset();
    }

    public final long skip(long n) throws IOException {
        return source.skip(n);
    }

    static boolean isClosed(CountingInputStream s) {
        return s.closed;
    }

    static int getCount(CountingInputStream s) {
        return s.count;
    }
}
