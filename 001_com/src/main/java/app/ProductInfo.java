/*
 * Consumes five strings from the decoder in order and keeps only the fourth one, as productName.
 */
package app;

import com.nokia.mid.s40.codec.DataDecoder;

import java.io.IOException;

public final class ProductInfo {
  public final String productName;

  ProductInfo(DataDecoder dd) throws IOException {
    dd.getString(10);
    dd.getString(10);
    dd.getString(10);
    productName = dd.getString(10);
    dd.getString(10);
  }
}
