/*
 * Geographic point whose setters check latitude against [-90, 90] and longitude against [-180,
 * 180] on every construction; altitude is stored unchecked.
 */
package com.norvedex.geo;

public final class LatLng {
   private double latitude;
   private double longitude;
   private float altitude;

   /**
    * Out-of-range input throws IllegalArgumentException before the object is usable. Altitude may
    * be NaN, as BoundingBox passes.
    */
   public LatLng(double latitude, double longitude, float altitude) {
      this.setLatitude(latitude);
      this.setLongitude(longitude);
      this.altitude = altitude;
   }

   /**
    * Copying reruns both range checks.
    */
   public LatLng(LatLng source) {
      this.setLatitude(source.latitude);
      this.setLongitude(source.longitude);
      this.altitude = source.altitude;
   }

   public final double getLatitude() {
      return this.latitude;
   }

   /**
    * Bounds are inclusive. A rejected value leaves the field unchanged and puts the value in the
    * exception message.
    */
   public final void setLatitude(double latitude) {
      if(!(latitude < -90.0D) && !(latitude > 90.0D)) {
         this.latitude = latitude;
      } else {
         throw new IllegalArgumentException(latitude + " is not [-90,90]");
      }
   }

   public final double getLongitude() {
      return this.longitude;
   }

   /**
    * Private, so longitude changes only through the constructors.
    */
   private void setLongitude(double longitude) {
      if(!(longitude < -180.0D) && !(longitude > 180.0D)) {
         this.longitude = longitude;
      } else {
         throw new IllegalArgumentException(longitude + " is not [-180,180]");
      }
   }
}
