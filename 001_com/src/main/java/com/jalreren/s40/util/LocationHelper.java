/*
 * Lazily created singleton that caches the latest wpsLocation and gpsLocation fixes and hands out
 * a GeoPoint built from them. getCoordinates answers at once from the cache. When the last update
 * is over two minutes old and no LocationThread is alive, it also starts one. That thread reads
 * and replaces the cached fixes through the static accessors while holding the helper's monitor,
 * the same lock getCoordinates takes.
 */
package com.jalreren.s40.util;

import java.util.Vector;

import javax.microedition.location.QualifiedCoordinates;

public class LocationHelper {
  private LocationHelper() {}

  /**
   * volatile makes the double-checked locking in getInstance publish a fully built helper.
   */
  private static volatile LocationHelper instance = null;
  /**
   * Two minutes in milliseconds (120 000).
   */
  private static final long LOCATION_UPDATE_TIME_INTERVAL = 120 * 1000;
  private QualifiedCoordinates wpsLocation = null;
  private QualifiedCoordinates gpsLocation = null;
  /**
   * Set both when a refresh thread starts and when that thread stores a fix.
   */
  private long lastUpdate = 0;
  private LocationThread locationThread = null;
  private boolean threadStarted = false;
  private Vector history = new Vector();

  public static LocationHelper getInstance() {
    if (instance == null) {
      synchronized (LocationHelper.class) {
        if (instance == null) {
          instance = new LocationHelper();
        }
      }
    }

    return instance;
  }

  public final GeoPoint getCoordinates() {
    GeoPoint ret = null;
    Logger.log("INFO", new StringBuffer()
        .append("getLocationCoordinates; GPSLocation = ").append(gpsLocation)
        .toString());
    Logger.log("INFO", new StringBuffer()
        .append("getLocationCoordinates; WPSLocation = ").append(wpsLocation)
        .toString());

    // The GPS fix is preferred; with neither fix cached the result is null, as on the first call,
    // which only starts a refresh.
    synchronized (this) {
      if (gpsLocation != null) {
        ret = new GeoPoint((float) gpsLocation
            .getLongitude(), (float) gpsLocation
            .getLatitude(), (byte) 0);
      } else if (wpsLocation != null) {
        ret = new GeoPoint((float) wpsLocation
            .getLongitude(), (float) wpsLocation
            .getLatitude(), (byte) 0);
      }
      // lastUpdate is set as the thread starts, so calls in the next 120 s start no other thread
      // even if the fix fails.
      if (System.currentTimeMillis() - lastUpdate > LOCATION_UPDATE_TIME_INTERVAL) {
        if ((!threadStarted) || (locationThread == null)
            || (!locationThread.isAlive())) {
          locationThread = new LocationThread(this, (byte) 0);
          locationThread.start();
          threadStarted = true;
          lastUpdate = System.currentTimeMillis();
        }

      }

    }

    return ret;
  }

  /**
   * These accessors expose private state to LocationThread, which calls them while synchronized on
   * the helper; each setter returns the value it stores.
   */
  static QualifiedCoordinates getWpsLocation(LocationHelper h) {
    return h.wpsLocation;
  }

  static QualifiedCoordinates getGpsLocation(LocationHelper h) {
    return h.gpsLocation;
  }

  static QualifiedCoordinates setGpsLocation(LocationHelper h,
      QualifiedCoordinates q) {
    h.gpsLocation = q;
    return q;
  }

  static QualifiedCoordinates setWpsLocation(LocationHelper h,
      QualifiedCoordinates q) {
    h.wpsLocation = q;
    return q;
  }

  static long setLastUpdate(LocationHelper h, long l) {
    h.lastUpdate = l;
    return l;
  }

  static Vector getHistory(LocationHelper h) {
    return h.history;
  }
}
