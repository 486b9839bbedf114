/*
 * Caches two location fixes and hands callers the cached position while refreshing it on a
 * background thread. getLocationCoordinates returns the GPS fix if present, else the WPS fix, and
 * starts a LocationReceiver when the last fetch is over two minutes old and no receiver is alive.
 * The receiver runs a 30-second lookup stored as WPSLocation, notifies listeners, then may run a
 * 60-second lookup stored as GPSLocation. The fixes and timestamps are shared under the helper's
 * monitor, while listeners are guarded by the Vector's own lock and notified from a copy.
 */
package com.jalreren.s40.util;

import com.nokia.mid.location.LocationUtil;
import com.jalreren.s40.codec.HexCodec;

import java.util.Vector;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Coordinates;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public class LocationHelper {
	/**
	 * Doubles from QualifiedCoordinates are narrowed to float; the private constructor means only
	 * this class creates them.
	 */
	public static class LocationCoordinates {
		public float longitude = 0;
		public float latitude = 0;
		private LocationCoordinates(float longitude, float latitude) {
			this.longitude = longitude;
			this.latitude = latitude;
		}
	}
	
	/**
	 * Callbacks run on the receiver thread; an exception from one listener is caught so the rest
	 * are still called.
	 */
	public interface ILocationListener {
		public void onLocationObtained(LocationCoordinates coordinates);
		public void onLocationFailed();
	}
	
	/**
	 * volatile so the unsynchronized read in getInstance sees a fully built instance.
	 */
	private static volatile LocationHelper instance = null;
	
	/**
	 * 2*60*1000 = 120000 ms, the minimum gap between fetches started by getLocationCoordinates.
	 */
	private static final long LOCATION_TIMEOUT = 2*60*1000;
	
	private QualifiedCoordinates WPSLocation = null;
	private QualifiedCoordinates GPSLocation = null;
	/**
	 * Updated when a fetch starts and again when each fix is stored, so a new fix pushes the next
	 * refresh back two minutes.
	 */
	private long lastGettingTime = 0;
	private LocationReceiver locationThread = null;
	/**
	 * Set true when a receiver starts and never cleared here; the isAlive check is what allows a
	 * new fetch once a receiver ends.
	 */
	private boolean isGettingLocation = false;
	private Vector listeners = new Vector();

	private LocationHelper() {
		
	}
	
	/**
	 * The outer check skips locking once the instance exists; the inner one stops two threads that
	 * both saw null from each constructing one.
	 */
	public static LocationHelper getInstance() {
		if (instance == null)
			synchronized (LocationHelper.class) {
				if (instance == null) {
					instance = new LocationHelper();
				}
			}
		
		return instance;
	}
	
	/**
	 * Null is ignored and a listener already present (by equals) is not added twice.
	 */
	public void addListener(ILocationListener listener) {
        if (listener != null)
            synchronized (listeners) {
                if (!listeners.contains(listener))
                    listeners.addElement(listener);
            }
    }
    
    public void removeListener(ILocationListener listener) {
        if (listener != null)
            synchronized (listeners) {
                listeners.removeElement(listener);
            }
    }
	
	/**
	 * On the first call both fixes are null, so it returns null and starts a fetch; results then
	 * reach listeners or later calls.
	 */
	public LocationCoordinates getLocationCoordinates() {
		Logger.print("getLocationCoordinates; GPSLocation = " + GPSLocation);
		Logger.print("getLocationCoordinates; WPSLocation = " + WPSLocation);
		LocationCoordinates result = null;
		synchronized (this) {
			// GPS wins over WPS when both are cached.
			if (GPSLocation != null) {
				result = new LocationCoordinates((float)GPSLocation.getLongitude(), (float)GPSLocation.getLatitude());
			}
			else if (WPSLocation != null) {
				result = new LocationCoordinates((float)WPSLocation.getLongitude(), (float)WPSLocation.getLatitude());
			}
			
			// lastGettingTime starts at 0, so the first call passes the time test; after a fetch
			// at time t, no call before t+120000 starts another even if the receiver has died.
			if (System.currentTimeMillis() - lastGettingTime > LOCATION_TIMEOUT && 
					(!isGettingLocation || locationThread == null || !locationThread.isAlive())) {
			    
			    locationThread = new LocationReceiver(LocationHelper.this);
			    locationThread.start();
			    isGettingLocation = true;
				lastGettingTime = System.currentTimeMillis();							
			}
		}
		
		return result;
	}

    /**
     * Always returns false.
     */
    public static boolean checkGPSSupport() {
        return false;
    }
    
    public static String getAddress(float latitude, float longitude) {
	    AddressInfo ai = null;
	    String result = "";
	    
	    return result;
	}
    
	private static class LocationReceiver extends Thread {
		private final LocationHelper helper;
        /**
         * Seconds, passed to LocationProvider.getLocation.
         */
        private static final int GPS_TIMEOUT = 60;
		private static final int WPS_TIMEOUT = 30;
		/**
		 * Meters, compared against Coordinates.distance.
		 */
		private static final float MAX_DISTANCE = 1000;
		/**
		 * Largest allowed difference in meters between two horizontal accuracy values.
		 */
		private static final float MAX_ACCURACY_DISTANCE = 200;
		private LocationReceiver(LocationHelper h) {
			helper = h;
		}
		public void run() {
			QualifiedCoordinates coord = null;
			
			// Without permission coord stays null and the run takes the second-lookup branch,
			// ending in onLocationFailed.
			if ( ViberApplicationManager.hasPermissionsForLocation() )
				coord = receiveLocation(HexCodec.getInstance().getWPSModeForLocation(), WPS_TIMEOUT);
			boolean needGPS = false;
			boolean wpsSuccess = false;
			if (coord != null) {
				synchronized (helper) {
					// If either cached fix is missing, the second lookup is always run.
					if (helper.WPSLocation == null || helper.GPSLocation == null) {
						needGPS = true;
					}
					else if (Math.abs(helper.WPSLocation.distance(coord)) > MAX_DISTANCE || 
							 Math.abs(helper.GPSLocation.distance(coord)) > MAX_DISTANCE ||
							 !isValidAccuracy(coord, helper.WPSLocation)) {
						// The new fix lies over 1000 m from a cached fix or its accuracy
						// disagrees, so the GPS fix is dropped and getLocationCoordinates falls
						// back to this WPS fix until the second lookup succeeds; if everything
						// agrees, needGPS stays false and the run ends here.
						needGPS = true;
						helper.GPSLocation = null;
					}

					helper.WPSLocation = coord;
					helper.lastGettingTime = System.currentTimeMillis();							
				}
				
				// Notified outside the helper lock from a copy, so listeners may add or remove
				// listeners without disturbing the loop.
				Vector tmpListeners = getListenersCopy();
				for (int i = 0; i < tmpListeners.size(); i++) {
	                try {
	                    ILocationListener listener = (ILocationListener)tmpListeners.elementAt(i);
	                    listener.onLocationObtained(new LocationCoordinates((float)coord.getLongitude(), (float)coord.getLatitude()));
	                }
	                catch (Exception e) {
	                    
	                }
	            }
						
				// Keeps a later failed second lookup from reporting failure after this success.
				wpsSuccess = true;
			} else {
				needGPS = true;
			}
			
			if (needGPS) {
				if ( ViberApplicationManager.hasPermissionsForLocation() )
					coord = receiveLocation(HexCodec.getInstance().getWPSModeForLocation(), GPS_TIMEOUT);
				
				if (coord != null) {
					synchronized (helper) {
						helper.GPSLocation = coord;
						helper.lastGettingTime = System.currentTimeMillis();
					}
					
					Vector tmpListeners = getListenersCopy();
					for (int i = 0; i < tmpListeners.size(); i++) {
		                try {
		                    ILocationListener listener = (ILocationListener)tmpListeners.elementAt(i);
		                    listener.onLocationObtained(new LocationCoordinates((float)coord.getLongitude(), (float)coord.getLatitude()));
		                }
		                catch (Exception e) {
		                    
		                }
		            }
				}
				else {
				    // onLocationFailed fires only when neither lookup produced a fix.
				    if (!wpsSuccess) {
				        Vector tmpListeners = getListenersCopy();
	                    for (int i = 0; i < tmpListeners.size(); i++) {
	                        try {
	                            ILocationListener listener = (ILocationListener)tmpListeners.elementAt(i);
	                            listener.onLocationFailed();
	                        }
	                        catch (Exception e) {
	                            
	                        }
	                    }
				    }
				}
			}
		}
		
		/**
		 * Copies under the listeners lock so iteration never sees concurrent adds or removes.
		 */
		private Vector getListenersCopy() {
			Vector tmpListenersCopy = new Vector();
			synchronized (helper.listeners) {
				for (int id = 0; id < helper.listeners.size(); id++) {
					tmpListenersCopy.addElement(helper.listeners.elementAt(id));
				}
			}
			
			return tmpListenersCopy;
		}
		
		/**
		 * False if either argument is null; otherwise whether the accuracies differ by at most
		 * 200, e.g. 50 and 240 differ by 190, giving true.
		 */
		private boolean isValidAccuracy(QualifiedCoordinates coord1, QualifiedCoordinates coord2) {
			boolean result = false;
			float accuracy1 = Float.NaN;
			float accuracy2 = Float.NaN;
			
			if (coord1 != null && coord2 != null) {
				accuracy1 = coord1.getHorizontalAccuracy();
				accuracy2 = coord2.getHorizontalAccuracy();
				
				if (accuracy1 != Float.NaN && accuracy2 != Float.NaN) {
					result = Math.abs(accuracy1 - accuracy2) <= MAX_ACCURACY_DISTANCE;
				}
			}
			
			return result;
		}
		
		/**
		 * Wraps mode in a one-element array for the platform's LocationUtil; a null provider or
		 * any exception, including a timeout, yields null after logging.
		 */
		private QualifiedCoordinates receiveLocation(int mode, int timeout) {
			QualifiedCoordinates coord = null;
			int[] modes = new int[1];
			modes[0] = mode;
			try {
				LocationProvider locProvider = LocationUtil.getLocationProvider(modes, null);
				// Wait up to timeout seconds for a location
				if (locProvider != null) {
					coord = locProvider.getLocation(timeout).getQualifiedCoordinates();
				}
			} catch (Exception exe) {
			    System.out.println("LocationHelper: Failed to get location using " + mode + " mode: " + exe);
			    Logger.print("LocationHelper: Failed to get location using " + mode + " mode: " + exe);
			}
			
			return coord;
		}
	}
	
	/**
	 * Clears listeners only; a running receiver keeps going and cached fixes stay.
	 */
	public void close() {
		synchronized (listeners) {
			listeners.removeAllElements();
		}
	}

	/** Fixes kept by the 001 part's LocationThread. */
	private Vector history = new Vector();

	/**
	 * These accessors let the 001 part's LocationThread read and write the cached fixes; callers
	 * hold the helper's lock while writing.
	 */
	static QualifiedCoordinates getWpsLocation(LocationHelper h) {
		return h.WPSLocation;
	}

	static QualifiedCoordinates getGpsLocation(LocationHelper h) {
		return h.GPSLocation;
	}

	/**
	 * Returns the stored value so the call can be used inside an expression.
	 */
	static QualifiedCoordinates setGpsLocation(LocationHelper h, QualifiedCoordinates q) {
		h.GPSLocation = q;
		return q;
	}

	static QualifiedCoordinates setWpsLocation(LocationHelper h, QualifiedCoordinates q) {
		h.WPSLocation = q;
		return q;
	}

	static long setLastUpdate(LocationHelper h, long l) {
		h.lastGettingTime = l;
		return l;
	}

	/**
	 * Returns the live Vector, so callers share it rather than a copy.
	 */
	static Vector getHistory(LocationHelper h) {
		return h.history;
	}
}
