/*
 * Decodes Base64 text into bytes. Each non-whitespace character is collected into a group of four,
 * the group becomes a 24-bit value, and up to three bytes go into a fixed-size buffer. The static
 * decode method sizes that buffer from the input length, feeds every character through decodeChar,
 * then flushes so that totalWritten counts every byte produced. The constructor is private and
 * only decode builds instances, always with a null downstream stream, so flushed bytes stay in the
 * buffer and decode reads them from there.
 */
package napi;

import java.io.IOException;
import java.io.OutputStream;

public final class Base64DecoderStream extends OutputStream {

    private OutputStream out;
    private byte[] quad;
    /**
     * Number of characters held in quad, from 0 to 4.
     */
    private int quadCount;
    private byte[] buffer;
    private int bufferPos;
    /**
     * Bytes moved out of buffer by flushBuffer, summed over every flush.
     */
    private int totalWritten;

    /**
     * Decodes a Base64-encoded string and returns the decoded bytes.
     */
    public static final byte[] decode(String encoded) throws IOException {
        // Allows three bytes per four characters, counting whitespace as well, so the estimate can
        // only be too large. For example, 8 characters give 6 bytes.
        int outputSize = encoded.length() / 4 * 3;
        Base64DecoderStream decoder = new Base64DecoderStream(null, outputSize);
        String input = encoded;
        Base64DecoderStream output = decoder;
        int length = input.length();
        int idx = 0;
        while (idx < length) {
            output.decodeChar(input.charAt(idx));
            idx++;
        }
        decoder.flush();
        byte[] result;
        // Padding or whitespace leave fewer bytes than the estimate, so the result is trimmed. For
        // example, 8 characters with a trailing '=' yield 3 + 2 = 5 bytes, which are copied into a
        // 5-byte array.
        if (decoder.totalWritten != outputSize) {
            result = new byte[decoder.totalWritten];
            System.arraycopy(decoder.buffer, 0, result, 0, result.length);
        } else {
            // An exact fill triggered flushBuffer. That reset bufferPos but left the bytes in
            // place, because out is null.
            result = decoder.buffer;
        }
        return result;
    }

    private Base64DecoderStream(OutputStream out, int outputSize) {
        // The out argument is not kept, so flushBuffer only counts bytes and never forwards them.
        this.out = null;
        this.quad = new byte[4];
        this.quadCount = 0;
        this.buffer = new byte[outputSize];
        this.bufferPos = 0;
        this.totalWritten = 0;
    }

    public final void close() {
        try {
            // Flush errors are swallowed so that the downstream stream is still closed.
            flush();
        } catch (Exception e) {
        }
        FileUtil.closeQuietly(out);
        out = null;
    }

    public final void write(int b) throws IOException {
        decodeChar((char) b);
    }

    private void decodeChar(char ch) throws IOException {
        // Whitespace is skipped, so line-wrapped input decodes the same as unwrapped input.
        if (StringUtil.isWhitespace(ch)) {
            return;
        }
        quad[quadCount++] = (byte) ch;
        if (quadCount == 4) {
            // Packs four 6-bit values, first character highest. For example, values 0, 0, 0, 1
            // give group 1, which is written as bytes 0, 0, 1.
            int group = (base64Value(quad[0]) << 18)
                    + (base64Value(quad[1]) << 12)
                    + (base64Value(quad[2]) << 6)
                    + base64Value(quad[3]);
            writeByte((group >> 16) & 0xff);
            // An '=' in the third slot means the group carries one byte; an '=' in the fourth slot
            // means it carries two.
            if (quad[2] == 61) {
                return;
            }
            writeByte((group >> 8) & 0xff);
            if (quad[3] == 61) {
                return;
            }
            writeByte(group & 0xff);
            // The count resets only after a full three-byte group.
            quadCount = 0;
        }
    }

    private void writeByte(int value) throws IOException {
        buffer[bufferPos++] = (byte) value;
        // A full buffer is flushed, so bufferPos never passes buffer.length.
        if (bufferPos == buffer.length) {
            flushBuffer();
        }
    }

    private void flushBuffer() throws IOException {
        if (out != null) {
            out.write(buffer, 0, bufferPos);
        }
        totalWritten += bufferPos;
        bufferPos = 0;
    }

    public final void flush() throws IOException {
        if (bufferPos > 0) {
            flushBuffer();
        }
        if (out != null) {
            out.flush();
        }
    }

    /**
     * Maps 'A'-'Z' to 0-25, 'a'-'z' to 26-51 (97 - 71 = 26), '0'-'9' to 52-61 (48 + 4 = 52), '+'
     * to 62 and '/' to 63. Padding maps to 0, and any other character throws.
     */
    private static int base64Value(int c) throws IOException {
        if (c >= 65 && c <= 90) {
            return c - 65;
        } else if (c >= 97 && c <= 122) {
            return c - 71;
        } else if (c >= 48 && c <= 57) {
            return c + 4;
        } else if (c == 43) {
            return 62;
        } else if (c == 47) {
            return 63;
        } else if (c == 61) {
            return 0;
        } else {
            throw new IOException();
        }
    }
}
