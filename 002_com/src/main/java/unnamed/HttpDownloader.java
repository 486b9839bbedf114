/*
 * Fetches a URL's body as a byte array through ConnectionUtil. download opens a connection and
 * reads the body with readAll only on HTTP 200, throwing IOException otherwise. Either way it
 * closes the stream and hands the connection back to the pool.
 */
package unnamed;

import com.nokia.maps.common.ConnectionMonitor;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

public final class HttpDownloader {
    private HttpConnection connection;

    public final byte[] download(String url, String accept) throws IOException, InterruptedException {
        DataInputStream stream = null;

        byte[] data;
        try {
            this.connection = ConnectionUtil.open(url, accept);
            int responseCode;
            if ((responseCode = this.connection.getResponseCode()) == 200) {
                // getLength returns -1 when the server sends no length, and readAll then starts at
                // 32768 bytes.
                int length = (int)this.connection.getLength();
                stream = this.connection.openDataInputStream();
                data = readAll(stream, length);
                return data;
            }

            throw new IOException("Http conenction error: " + responseCode + " url:" + url);
        } finally {
            GeoUtils.closeQuietly(stream);
            // Runs on success and failure alike; if open threw, connection is null and release
            // ignores it.
            ConnectionUtil.release(this.connection);
            this.connection = null;
        }
    }

    private static byte[] readAll(DataInputStream stream, int length) throws IOException, InterruptedException {
        int initialSize = length > 0 ? length : 32768;
        byte[] buffer = new byte[initialSize];
        byte[] chunk = new byte[1500];
        int total = 0;

        int read;
        for(read = stream.read(chunk); read >= 0; read = stream.read(chunk)) {
            ConnectionMonitor.getInstance().notifyReceived(read);
            // Chunks are at most 1500 bytes, so one 32768-byte growth always fits the next chunk.
            if (total + read > buffer.length) {
                byte[] grown = new byte[buffer.length + 32768];
                System.arraycopy(buffer, 0, grown, 0, buffer.length);
                buffer = grown;
            }

            System.arraycopy(chunk, 0, buffer, total, read);
            total += read;
        }

        // Trims to the bytes read; for example, a 32768-byte buffer holding 2000 bytes is copied
        // to a 2000-byte array.
        if (buffer.length > total) {
            chunk = new byte[total];
            System.arraycopy(buffer, 0, chunk, 0, total);
            buffer = chunk;
        }

        return buffer;
    }
}
