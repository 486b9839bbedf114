/*
 * Downloads a resource over HTTP and returns its body as bytes. fetch opens a connection through
 * ConnectionPool, treats any status other than 200 as an IOException, and reads the body with
 * readAll, which reports each chunk to TrafficCounter. The connection goes back to ConnectionPool
 * in every case, and any failure reaches the caller unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

import com.norvedex.geo.TrafficCounter;
import com.jalreren.s40.util.Utils;

public final class ImageEncoder {

    private HttpConnection connection;

    public final byte[] fetch(String queryString, String suffix) {

        InputStream input = null;

        try {
            connection = ConnectionPool.openConnection(queryString, suffix);
            int statusCode = connection.getResponseCode();

            if (statusCode == HttpConnection.HTTP_OK) {
                // Get the image data
                int dataSize = (int) ((ContentConnection) connection).getLength();
                input = ((InputConnection) connection).openDataInputStream();
                return readAll((DataInputStream) input, dataSize);
            } else {
                throw new IOException(new StringBuffer("Http conenction error: ")
                        .append(statusCode).append(" url:").append(queryString).toString());
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        } finally {
            Utils.closeStream(input);
            ConnectionPool.enqueueConnection(connection);
            connection = null;
        }
    }

    /**
     * Reads the whole stream. knownSize is the expected length, or 0 or less if unknown.
     */
    private static byte[] readAll(DataInputStream input, int knownSize) throws IOException {

        // the declared length only sizes the first buffer; it grows with the data actually read
        byte[] bytes = new byte[knownSize > 0 && knownSize <= 32 * 1024 ? knownSize : 32 * 1024];
        // The body is read in chunks of up to 1500 bytes.
        byte[] buffer = new byte[1500];

        int readCount;
        int offset = 0;

        while ((readCount = input.read(buffer)) >= 0) {

            TrafficCounter.getInstance().addReceived(readCount);

            // Grows by 32 KB when a chunk would not fit. One step is enough because a chunk is at
            // most 1500 bytes: 32768 bytes held plus 1000 read gives a 65536-byte array.
            if (offset + readCount > bytes.length) {

                byte[] tmp = new byte[bytes.length + 32 * 1024];
                System.arraycopy(bytes, 0, tmp, 0, bytes.length);
                bytes = tmp;
            }

            System.arraycopy(buffer, 0, bytes, offset, readCount);
            offset += readCount;

        }

        // Trims the array to the bytes actually read; an empty body gives a zero-length array.
        if (bytes.length > offset) {
            byte[] tmp = new byte[offset];
            System.arraycopy(bytes, 0, tmp, 0, tmp.length);
            bytes = tmp;
        }

        return bytes;
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
