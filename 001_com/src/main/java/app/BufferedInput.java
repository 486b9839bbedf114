/*
 * Serves reads from a 100-byte buffer that is refilled from the wrapped stream. Both read methods
 * consume the span between bufPos and bufEnd and call fill whenever that span is empty. At end of
 * stream, fill sets both markers to -1, so later calls still see an empty buffer and call fill
 * again.
 */
package app;

import java.io.IOException;
import java.io.InputStream;

public final class BufferedInput extends InputStream {
    private InputStream source;
    private byte[] buf = new byte[100];
    private int bufEnd;
    private int bufPos;

    public BufferedInput(InputStream source, int bufferSize) {
        this.source = source;
        this.bufEnd = 0;
        this.bufPos = 0;
    }

    public final int available() throws IOException {
        // With nothing buffered, the count comes from the source; otherwise only the buffered
        // bytes are reported.
        if (this.bufPos == this.bufEnd) {
            return this.source.available();
        }
        return this.bufEnd - this.bufPos;
    }

    public final void close() throws IOException {
        this.source.close();
    }

    public final boolean markSupported() {
        return false;
    }

    public final synchronized void mark(int readlimit) {
    }

    public final synchronized void reset() throws IOException {
        throw new IOException("Marking not supported");
    }

    public final long skip(long n) throws IOException {
        return super.skip(n);
    }

    public final int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Keeps filling until len bytes are copied or the source ends. It returns -1 only when the
     * stream ends before any byte arrives, otherwise the count copied; for example, asking for 150
     * bytes with 40 left before the end gives 40.
     */
    public final int read(byte[] buffer, int offset, int len) throws IOException {
        int originalLen = len;
        while (len > 0) {
            if (this.bufPos == this.bufEnd && !fill()) {
                return originalLen == len ? -1 : originalLen - len;
            }
            int avail = this.bufEnd - this.bufPos;
            int toCopy = len <= avail ? len : avail;
            System.arraycopy(this.buf, this.bufPos, buffer, offset, toCopy);
            this.bufPos += toCopy;
            len -= toCopy;
            offset += toCopy;
        }
        return originalLen - len;
    }

    public final int read() throws IOException {
        if (this.bufPos == this.bufEnd && !fill()) {
            return -1;
        }
        int i = this.bufPos;
        this.bufPos = i + 1;
        return this.buf[i] & 255;
    }

    private final boolean fill() throws IOException {
        this.bufEnd = this.source.read(this.buf);
        if (this.bufEnd == -1) {
            this.bufPos = this.bufEnd;
            return false;
        }
        this.bufPos = 0;
        return true;
    }
}
