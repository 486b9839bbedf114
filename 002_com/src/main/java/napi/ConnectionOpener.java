/*
 * Opens and closes local message protocol connections through the Java ME Connector factory. Both
 * methods are synchronized on the class, so opens and closes never interleave. The caller owns the
 * returned connection and passes it back to closeConnection, which ignores null and discards any
 * exception from close.
 */
package napi;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

public final class ConnectionOpener {
    static {
        final char[] escapeChars = {'&', '\"', '\'', '>', '<'};
        final String[] escapeCodes = {"&amp;", "&quot;", "&apos;", "&gt;", "&lt;"};
    }

    public static synchronized LocalMessageProtocolConnection openConnection(final String s) throws IOException {
        // Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions. The cast throws
        // ClassCastException if the URL yields another connection type.
        return (LocalMessageProtocolConnection)Connector.open(s, 3, true);
    }

    public static synchronized void closeConnection(final LocalMessageProtocolConnection localMessageProtocolConnection) {
        if (localMessageProtocolConnection != null) {
            try {
                ((Connection)localMessageProtocolConnection).close();
            }
            catch (Exception ex) {
            }
        }
    }
}
