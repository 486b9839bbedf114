/*
 * Checked exception that carries only a message; the two-argument constructor discards its int.
 */
package com.norvedex.geo;

public final class GeoException extends Exception {
   public GeoException(String s) {
      super(s);
   }

   public GeoException(String s,int i) {
      super(s);
   }
}
