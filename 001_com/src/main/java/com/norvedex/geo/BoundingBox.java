/*
 * Latitude/longitude rectangle held as copies of a north corner and a south corner; the
 * constructor rejects a south corner that lies north of the north one. union and contains map each
 * corner to (90 − latitude, longitude + 180), so y grows southward from 0 to 180 and x grows
 * eastward from 0 to 360. They compare in that space, and union maps its result back.
 */
package com.norvedex.geo;

public final class BoundingBox {
   private LatLng north;
   private LatLng south;

   public BoundingBox(LatLng point) {
      this(point, point);
   }

   public BoundingBox(LatLng north, LatLng south) {
      this.south = new LatLng(south);
      this.north = new LatLng(north);
      if(!(this.south.getLatitude() <= this.north.getLatitude())) {
         throw new IllegalArgumentException();
      }
   }

   public final LatLng getSouth() {
      return this.south;
   }

   public final LatLng getNorth() {
      return this.north;
   }

   /**
    * Takes the smaller y and x of the two north corners and the larger of the two south corners.
    * North corners (10, 20) and (5, 10) with south corners (0, 30) and (-5, 25) give north (10,
    * 10) and south (-5, 30). Each input box already keeps its own order, so the result passes the
    * constructor check. Altitude becomes NaN.
    */
   public final BoundingBox union(BoundingBox other) {
      double[] tlNorth = toCoordinates(this.north);
      double[] brSouth = toCoordinates(this.south);
      double[] tlOther = toCoordinates(other.north);
      double[] brOther = toCoordinates(other.south);
      double[] newTopLeft = new double[2];
      newTopLeft[0] = tlOther[0];
      newTopLeft[1] = tlOther[1];
      double[] newBottomRight = new double[2];
      newBottomRight[0] = brOther[0];
      newBottomRight[1] = brOther[1];
      if(tlNorth[0] < tlOther[0]) {
         newTopLeft[0] = tlNorth[0];
      }

      if(brSouth[0] > brOther[0]) {
         newBottomRight[0] = brSouth[0];
      }

      if(tlNorth[1] < tlOther[1]) {
         newTopLeft[1] = tlNorth[1];
      }

      if(brSouth[1] > brOther[1]) {
         newBottomRight[1] = brSouth[1];
      }

      return new BoundingBox(fromCoordinates(newTopLeft), fromCoordinates(newBottomRight));
   }

   /**
    * Inclusive on every edge: latitude must lie between the two corners' latitudes, and longitude
    * between the north corner's and the south corner's longitude.
    */
   public final boolean contains(LatLng point) {
      double[] target = toCoordinates(point);
      return toCoordinates(this.north)[0] <= target[0] && toCoordinates(this.south)[0] >= target[0] && toCoordinates(this.north)[1] <= target[1] && toCoordinates(this.south)[1] >= target[1];
   }

   private static double[] toCoordinates(LatLng point) {
      double latitude = point.getLatitude();
      double longitude = point.getLongitude();
      // Both branches compute 90 − latitude; for example, 30 gives 60 and −30 gives 120.
      double y = latitude < 0.0D?- latitude + 90.0D:90.0D - latitude;
      double x = longitude + 180.0D;
      return new double[]{y, x};
   }

   private static LatLng fromCoordinates(double[] coordinates) {
      double latitude = coordinates[0] < 90.0D?90.0D - coordinates[0]:-(coordinates[0] - 90.0D);
      double longitude = coordinates[1] < 180.0D?-(180.0D - coordinates[1]):coordinates[1] - 180.0D;
      return new LatLng(latitude, longitude, Float.NaN);
   }
}
