/*
 * Mutable float pair, longitude first; other classes build it through the package constructor,
 * whose byte argument is ignored.
 */
package com.jalreren.s40.util;

/**
 * A longitude and latitude pair.
 */
public final class GeoPoint {
  private GeoPoint(float longitude, float latitude) {
    this.longitude = longitude;
    this.latitude = latitude;
  }

  GeoPoint(float longitude, float latitude, byte unused) {
    this(longitude, latitude);
  }

  public float longitude = 0.0F;

  public float latitude = 0.0F;
}
