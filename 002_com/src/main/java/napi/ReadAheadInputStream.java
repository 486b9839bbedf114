/*
 * Buffers reads from a source stream in chunks whose size is given to the constructor. Single-byte
 * and array reads are served from buf, which is refilled with one source read whenever bufPos
 * reaches bufLength. Mark and reset are not supported. LineReader wraps its input in one of these
 * with a 100-byte buffer.
 */
package napi;

import java.io.IOException;
import java.io.InputStream;

public final class ReadAheadInputStream extends InputStream {

    private InputStream source;
    private byte[] buf;
    private int bufPos;      // current position within buf
    private int bufLength;   // number of valid bytes in buf

    public ReadAheadInputStream(InputStream inputStream, int byteoriented) {
        this.buf = new byte[byteoriented];
        this.source = inputStream;
        this.bufLength = 0;
        this.bufPos = 0;
    }

    public final int available() throws IOException {
        // Reports the unread buffered bytes if there are any, otherwise the source's own estimate.
        if (this.bufPos == this.bufLength) {
            return this.source.available();
        } else {
            return this.bufLength - this.bufPos;
        }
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

    public final long skip(long l) throws IOException {
        // The inherited skip reads through read(), so skipped bytes come out of the buffer first.
        return super.skip(l);
    }

    public final int read(byte[] abyte0) throws IOException {
        return read(abyte0, 0, abyte0.length);
    }

    /**
     * Copies from the buffer, refilling it as needed, until length bytes are delivered or the
     * source ends. For example, with a 100-byte buffer and length 150, it copies 100, refills, and
     * copies 50 to return 150. It returns -1 only when nothing was copied, and 0 when length is 0.
     */
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int i = 0;
        int j = length;
        while (true) {
            if (j <= 0) {
                break;
            }
            if (bufPos != bufLength || fillBuffer()) {
                i = bufLength - bufPos;
                int k = (j <= i) ? j : i;
                System.arraycopy(this.buf, this.bufPos, buffer, offset, k);
                this.bufPos += k;
                j -= k;
                offset += k;
                continue;
            }
            if (j == length) {
                return -1;
            }
            break;
        }
        return length - j;
    }

    public final int read() throws IOException {
        if (this.bufPos == this.bufLength && !fillBuffer()) {
            return -1;
        } else {
            return this.buf[this.bufPos++] & 0xff;
        }
    }

    private final boolean fillBuffer() throws IOException {
        bufLength = this.source.read(buf);
        if (this.bufLength == -1) {
            // At end of stream both fields are set to -1 so they stay equal, and the next read
            // asks the source again.
            bufPos = this.bufLength;
            return false;
        } else {
            bufPos = 0;
            return true;
        }
    }
}
