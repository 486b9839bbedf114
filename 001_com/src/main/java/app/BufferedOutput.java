/*
 * Collects written bytes in a 256-byte buffer and passes them to the wrapped stream in chunks.
 * write(byte[], int, int) copies as much as fits, hands a full buffer to flushBuf and continues
 * with the rest. flush pushes whatever is buffered before flushing the target.
 */
package app;

import java.io.IOException;
import java.io.OutputStream;

public final class BufferedOutput extends OutputStream {
    private final int capacity;
    private final OutputStream out;
    private final byte[] buf;
    private final byte[] single;
    private int count;

    public BufferedOutput(OutputStream out, int capacity) {
        this.out = out;
        this.capacity = 256;
        this.buf = new byte[256];
        this.single = new byte[1];
        this.count = 0;
    }

    public final void close() {
        FileUtil.closeQuietly(this.out);
    }

    public final void flush() throws IOException {
        flushBuf();
        this.out.flush();
    }

    public final void write(byte[] buffer, int offset, int len) throws IOException {
        while (len > 0) {
            // For example, 300 bytes into an empty buffer copy 256, flush them, then copy the
            // remaining 44, which stay until the next flush or a full buffer.
            if (len <= this.capacity - this.count) {
                System.arraycopy(buffer, offset, this.buf, this.count, len);
                this.count += len;
                len = 0;
            } else {
                int chunk = this.capacity - this.count;
                System.arraycopy(buffer, offset, this.buf, this.count, chunk);
                this.count += chunk;
                offset += chunk;
                len -= chunk;
            }
            if (this.count == this.capacity) {
                flushBuf();
            }
        }
    }

    public final void write(byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    /**
     * Reuses one single-byte array, so one-byte writes take the same path as array writes.
     */
    public final void write(int b) throws IOException {
        this.single[0] = (byte) b;
        write(this.single, 0, 1);
    }

    private final void flushBuf() throws IOException {
        if (this.count > 0) {
            this.out.write(this.buf, 0, this.count);
            this.count = 0;
        }
    }
}
