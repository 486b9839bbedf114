/*
 * Encodes bytes as Base64 text. encode sizes a buffer for the exact padded output length and
 * pushes the bytes through write, which turns every three bytes collected in triplet into four
 * alphabet symbols via putByte. flush then emits the padded tail, and written tracks how many
 * symbols the buffer holds.
 */
package app;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

public final class Base64Encoder extends OutputStream {
    /**
     * Holds the 64 standard symbols, indexed by 6-bit value.
     */
    private static byte[] alphabet;
    private OutputStream out;
    private byte[] buffer;
    private final int blockSize;
    private int written;
    private int[] triplet;
    private int tripletPos;

    static {
        alphabet
                = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
    }

    /**
     * Empty input returns an empty string without building an encoder.
     */
    public static final String encode(byte[] bytes) throws IOException {
        if (bytes.length == 0) {
            return new String();
        }
        // The output length is four symbols per started group of three bytes; for example, 5 bytes
        // give 4 × ((5 + 2) / 3) = 8.
        int bufferSize = bytes.length <= 0
                ? 0
                : 4 * ((bytes.length + 2) / 3);
        Base64Encoder enc = new Base64Encoder(bufferSize);
        enc.write(bytes);
        enc.flush();
        if (enc.written != bufferSize) {
            byte[] copy = new byte[enc.written];
            System.arraycopy(enc.buffer, 0, copy, 0, copy.length);
            bytes = copy;
        } else {
            bytes = enc.buffer;
        }
        return new String(bytes);
    }

    private Base64Encoder(int bytes) {
        this.buffer = new byte[bytes];
        this.out = null;
        this.blockSize = bytes;
        // The size must be a multiple of four, which the formula in encode always produces.
        if (this.blockSize % 4 != 0) {
            throw new IllegalArgumentException();
        }
        this.written = 0;
        this.bufPos = 0;
        this.triplet = new int[3];
        this.tripletPos = 0;
    }

    public final void write(int b) {
        int[] iArr = this.triplet;
        int i = this.tripletPos;
        this.tripletPos = i + 1;
        iArr[i] = b & 255;
        if (this.tripletPos == 3) {
            // The four symbols take the first byte's top 6 bits, its low 2 bits with the second
            // byte's top 4, the second's low 4 with the third's top 2, and the third's low 6. The
            // & 63 drops the bits carried in by the left shifts.
            putByte(alphabet[(this.triplet[0] >>> 2) & 63]);
            putByte(alphabet[((this.triplet[0] << 4) | (this.triplet[1] >>> 4)) & 63]);
            putByte(alphabet[((this.triplet[1] << 2) | (this.triplet[2] >>> 6)) & 63]);
            putByte(alphabet[this.triplet[2] & 63]);
            this.tripletPos = 0;
        }
    }

    public final void write(byte[] bytes, int off, int len) {
        int length = off + len;
        for (int i = off; i < length; i++) {
            int[] iArr = this.triplet;
            int i2 = this.tripletPos;
            this.tripletPos = i2 + 1;
            iArr[i2] = bytes[i] & 255;
            if (this.tripletPos == 3) {
                putByte(alphabet[(this.triplet[0] >>> 2) & 63]);
                putByte(alphabet[((this.triplet[0] << 4) | (this.triplet[1] >>> 4)) & 63]);
                putByte(alphabet[((this.triplet[1] << 2) | (this.triplet[2] >>> 6)) & 63]);
                putByte(alphabet[this.triplet[2] & 63]);
                this.tripletPos = 0;
            }
        }
    }

    public final void flush() {
        // One leftover byte yields two symbols and "==", and two leftover bytes yield three
        // symbols and "="; so 5 bytes end as 4 + 3 symbols plus one '='.
        switch (this.tripletPos) {
            case 1:
                putByte(alphabet[(this.triplet[0] >>> 2) & 63]);
                putByte(alphabet[(this.triplet[0] << 4) & 63]);
                putByte(61);
                putByte(61);
                this.tripletPos = 0;
                break;
            case 2:
                putByte(alphabet[(this.triplet[0] >>> 2) & 63]);
                putByte(alphabet[((this.triplet[0] << 4) | (this.triplet[1] >>> 4)) & 63]);
                putByte(alphabet[(this.triplet[1] << 2) & 63]);
                putByte(61);
                this.tripletPos = 0;
                break;
        }
        if (this.bufPos > 0) {
            flushBuffer();
        }
    }

    private int bufPos;

    private final void putByte(int b) {
        if (this.buffer != null) {
            this.buffer[this.bufPos] = (byte) b;
            this.bufPos++;
        } else {
            ((char[]) null)[this.bufPos] = (char) (b & 255);
            this.bufPos++;
        }
        // Once the buffer reaches blockSize, flushBuffer adds its fill to written and resets
        // bufPos.
        if (this.bufPos == this.blockSize) {
            flushBuffer();
        }
    }

    private final void flushBuffer() {
        this.written += this.bufPos;
        this.bufPos = 0;
    }

    public final void close() {
        FileUtil.closeQuietly((Writer) null);
        FileUtil.closeQuietly((OutputStream) null);
        this.out = null;
    }
}
