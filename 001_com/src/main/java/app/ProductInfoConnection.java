/*
 * Client for a local product info service reached through the local message protocol. create
 * builds and opens the connection. readProductInfo sends one encoded ReadProductInfo event tagged
 * with a fresh request id and receives the reply decoded for that id. It then checks for an OK
 * status and decodes the rest into a ProductInfo.
 */
package app;

import com.norvedex.net.service.ServiceConnection;
import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;

import javax.microedition.io.Connection;

public final class ProductInfoConnection extends ServiceConnection implements Connection {
  private static final String[] MESSAGES = new String[0];

  /**
   * Opens new connection and return it.
   */
  public static ProductInfoConnection create() throws IOException {
    ProductInfoConnection connection = new ProductInfoConnection();
    connection.open();
    return connection;
  }

  protected ProductInfoConnection() {
    super("localmsg://nokia.product-info", "1.1", MESSAGES);
  }

  public final void close() {
    super.close();
  }

  /**
   * Reads product info.
   */
  public final ProductInfo readProductInfo() {
    try {
      DataEncoder e = new DataEncoder("Conv-BEB");
      checkOpen();

      e.putStart(14, "event");
      e.put(13, "name", "ReadProductInfo");

      // The same id goes into the event and into request, which ties the reply to this call.
      short transactionId = (short) nextRequestId();
      e.put(5, "trans_id", transactionId);

      e.putEnd(14, "event");

      DataDecoder decoder = this.request(e.getData(), transactionId);

      String status = decoder.getString(10);
      if (!status.equals("OK")) {
        // Any status other than "OK" ends the call with a bare IOException, which is rethrown
        // without being declared.
        throw new IOException();
      }
      ProductInfo ret = new ProductInfo(decoder);
      // Reads the closing marker of the event only after ProductInfo has consumed its five
      // strings, so the reply layout must match that sequence exactly.
      decoder.getEnd(14);
      return ret;
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * Rethrows the given throwable without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
