/*
 * Opens and closes local message protocol connections; both methods are static synchronized, so
 * calls from different threads take turns on the class lock. Any failure while opening, checked or
 * not, is rethrown unchanged, so callers need no throws clause.
 */
package app;

import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

import javax.microedition.io.Connector;

public final class ConnectionUtil {
  private static final char[] ESCAPED_CHARS = {'&', '"', '\'', '>', '<'};
  private static final String[] ESCAPED_STRINGS = {"&amp;", "&quot;", "&apos;", "&gt;", "&lt;"};

  public static synchronized LocalMessageProtocolConnection openConnection(String connectionString) {
    try {
      // The third argument asks Connector for timeout exceptions. A URL whose protocol yields
      // another connection type fails the cast, and that error is rethrown like any other.
      return (LocalMessageProtocolConnection) Connector.open(connectionString, Connector.READ_WRITE,
              true);
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  public static synchronized void closeQuietly(LocalMessageProtocolConnection connection) {
    if (connection != null) {
      try {
        connection.close();
      } catch (Exception ex) {
        // ignore
      }
    }
  }

  /**
   * Rethrows the given throwable without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
