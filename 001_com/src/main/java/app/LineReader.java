/*
 * Reads text lines from a byte stream, decoded with the given charset and buffered through
 * BufferedInput.
 */
package app;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public final class LineReader extends InputStreamReader {
    private boolean skipLf;

    public LineReader(InputStream in, String enc) throws UnsupportedEncodingException {
        super(new BufferedInput(in, 100), enc);
    }

    public final String readLine() throws IOException {
        StringBuffer buffer = null;
        boolean eol = false;
        // Lines end at \n, \r or \r\n, and after a \r, skipLf makes the next read drop a following
        // \n, even across calls. A last line without a terminator is still returned. null comes
        // only when the stream ends before any character, and an empty line gives "".
        while (!eol) {
            int ch = read();
            if (skipLf) {
                skipLf = false;
                if (ch == 10) {
                    continue;
                }
            }
            if (ch == -1) {
                if (buffer != null && buffer.length() != 0) {
                    eol = true;
                } else {
                    return null;
                }
            } else if (ch != 10 && ch != 13) {
                if (buffer == null) {
                    buffer = new StringBuffer();
                }
                buffer.append((char) ch);
            } else {
                eol = true;
                skipLf = ch == 13;
            }
        }
        return buffer != null ? buffer.toString() : "";
    }
}
