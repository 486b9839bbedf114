package napi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class LineReader extends InputStreamReader {

    private boolean skipLF;

    /**
     * Creates a line reader over the given stream using the given character encoding;
     * the size argument is not used.
     */
    public LineReader(InputStream inputStream, String charset, int buffersize)
            throws IOException {
        // Input is read through a 100-byte read-ahead buffer.
        super(new ReadAheadInputStream(inputStream, 100), charset);
    }

    /**
     * Reads a line of text. Returns null if the end of the stream has been reached.
     */
    public final String readLine() throws IOException {
        StringBuffer lineBuffer = null;
        boolean done = false;
        while (!done) {
            int ch = read();
            // After a CR, a directly following LF is dropped, so "a\r\nb" reads as "a" then "b".
            if (skipLF) {
                skipLF = false;
                if (ch == 10) {
                    continue;
                }
            }
            if (ch == -1) {
                // At end of stream, null is returned only when nothing was collected, so a last
                // line with no terminator is still returned.
                if (lineBuffer == null ||
                        lineBuffer.length() == 0) {
                    return null;
                } else {
                    done = true;
                }
            } else if (ch == 10 || ch == 13) {
                skipLF = ch == 13;
                done = true;
            } else {
                if (lineBuffer == null) {
                    lineBuffer = new StringBuffer();
                }
                lineBuffer.append((char) ch);
            }
        }
        if (lineBuffer != null) {
            return lineBuffer.toString();
        } else {
            // An empty line between terminators returns "".
            return "";
        }
    }
}
