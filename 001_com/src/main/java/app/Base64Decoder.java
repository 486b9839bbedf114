/*
 * Decodes Base64 text into bytes. decode sizes an output array at three bytes per four input
 * characters and pushes each character through feed. feed skips whitespace and turns each group of
 * four symbols into up to three bytes via putByte. decode then trims the array to the count that
 * emit has tallied in total.
 */
package app;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64Decoder extends OutputStream {
    private OutputStream out = null;
    private byte[] buf = new byte[4];
    private int bufLen = 0;
    private byte[] data;

    public static final byte[] decode(String s) throws IOException {
        // For example, 8 characters reserve 6 bytes; padding or whitespace yields fewer bytes,
        // which the copy below trims.
        int dataLen = (s.length() / 4) * 3;
        Base64Decoder dec = new Base64Decoder(dataLen);
        for (char ch : s.toCharArray()) {
            dec.feed(ch);
        }
        dec.flush();
        byte[] result = dec.total != dataLen ? new byte[dec.total] : dec.data;
        if (dec.total != dataLen) {
            System.arraycopy(dec.data, 0, result, 0, result.length);
        }
        return result;
    }

    private Base64Decoder(int old) {
        this.data = new byte[old];
        this.pos = 0;
        this.total = 0;
    }

    public final void close() {
        try {
            flush();
        } catch (Exception e) {
        }
        FileUtil.closeQuietly((OutputStream) null);
        this.out = null;
    }

    public final void write(int b) throws IOException {
        feed((char) b);
    }

    /**
     * Symbols gather in buf until there are four, which form a 24-bit value. For example, "TWE="
     * gives 19, 22, 4 and 0; the top two bytes, 77 and 97, are written, and the '=' in the last
     * slot stops the third.
     */
    private void feed(char c) throws IOException {
        if (!CommonUtil.isWhitespace(c)) {
            byte[] bArr = this.buf;
            int i = this.bufLen;
            this.bufLen = i + 1;
            bArr[i] = (byte) c;
            if (this.bufLen == 4) {
                int triple = (decodeSymbol(this.buf[0]) << 18) + (decodeSymbol(this.buf[1]) << 12) + (decodeSymbol(this.buf[2]) << 6) + decodeSymbol(this.buf[3]);
                putByte((triple >> 16) & 255);
                if (this.buf[2] == '=') {
                    return;
                }
                putByte((triple >> 8) & 255);
                if (this.buf[3] == '=') {
                    return;
                }
                putByte(triple & 255);
                this.bufLen = 0;
            }
        }
    }

    private int pos;
    private int total;

    private final void putByte(int b) {
        this.data[this.pos] = (byte) b;
        this.pos++;
        if (this.pos == this.data.length) {
            emit();
        }
    }

    /**
     * total accumulates the bytes produced, and pos returns to the start of data.
     */
    private final void emit() {
        this.total += this.pos;
        this.pos = 0;
    }

    public final void flush() {
        if (this.pos > 0) {
            emit();
        }
    }

    /**
     * Maps A–Z to 0–25, a–z to 26–51, digits to 52–61, '+' to 62, '/' to 63 and padding to 0; any
     * other byte raises IOException.
     */
    private static int decodeSymbol(int ch) throws IOException {
        if (ch >= 65 && ch <= 90) {
            return ch - 65;
        }
        if (ch >= 97 && ch <= 122) {
            return ch - 71;
        }
        if (ch >= 48 && ch <= 57) {
            return ch + 4;
        }
        if (ch == 43) {
            return 62;
        }
        if (ch == 47) {
            return 63;
        }
        if (ch == 61) {
            return 0;
        }
        throw new IOException();
    }
}
