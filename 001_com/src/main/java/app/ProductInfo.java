package app;

import com.nokia.mid.s40.codec.DataDecoder;

public final class ProductInfo {
  public final String productName;

  ProductInfo(DataDecoder dd) {
    dd.getString(10);
    dd.getString(10);
    dd.getString(10);
    productName = dd.getString(10);
    dd.getString(10);
  }
}
