/*
 * Background refresh started by LocationHelper. It first asks for a fix with a 30 second timeout
 * and, if the cached fixes look stale, a second one with a 60 second timeout. The results are
 * stored in the helper as wpsLocation and gpsLocation. Whether the second request is needed is
 * decided under the helper's monitor by comparing the new fix with the cached ones.
 */
package com.jalreren.s40.util;

import com.nokia.mid.location.LocationUtil;
import com.jalreren.s40.codec.HexCodec;

import java.util.Vector;

import javax.microedition.location.Coordinates;
import javax.microedition.location.Location;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

final class LocationThread extends java.lang.Thread {
  private final LocationHelper m_instance;
  
  private LocationThread(LocationHelper helper)
  {
     m_instance = helper;
  }

  public final void run()
  {
     try{
     
     HexCodec.getInstance();
     boolean gpsNeeded = false;
     boolean notified = false;

     // A null result, from no provider or a failed request, goes straight to the second request.
     QualifiedCoordinates wpsCoordinates = receiveLocation(393240, 30);
     if(wpsCoordinates != null)
     {
        synchronized(m_instance)
        {
           // The second request is needed when a cached fix is missing or the new fix is over 1000
           // m from either cached fix (1500 m clears it). It is also needed when horizontal
           // accuracy differs by over 200 m (50 against 300 gives 250), and in those last cases
           // the cached GPS fix is cleared.
           if(null == LocationHelper.getWpsLocation(m_instance) || null ==  LocationHelper.getGpsLocation(m_instance))
           {
              gpsNeeded = true;
           }
           else if(Math.abs(LocationHelper.getWpsLocation(m_instance).distance(wpsCoordinates)) > 1000F || Math.abs(LocationHelper.getGpsLocation(m_instance).distance(wpsCoordinates)) > 1000F)
           {
              LocationHelper.setGpsLocation(m_instance, null);
              gpsNeeded = true;
           }
           else
           {
              boolean similarAccuracy = false;
              if(wpsCoordinates != null && LocationHelper.getWpsLocation(m_instance) != null) {
                 float newAccuracy = wpsCoordinates.getHorizontalAccuracy();
                 float oldAccuracy = LocationHelper.getWpsLocation(m_instance).getHorizontalAccuracy();
                 if(newAccuracy != Float.NaN && oldAccuracy != Float.NaN)
                 {
                    if(Math.abs(newAccuracy - oldAccuracy) <= 200F)
                    {
                       similarAccuracy = true;
                    }
                 }
              }
              if(!similarAccuracy)
              {
                 LocationHelper.setGpsLocation(m_instance, null);
                 gpsNeeded = true;
              }
           }
           // The new fix replaces the old one only after the comparison above has used the old
           // one.
           LocationHelper.setWpsLocation(m_instance, wpsCoordinates);
           LocationHelper.setLastUpdate(m_instance, System.currentTimeMillis());
        }
        Vector history = copyHistory();
        for(int i = 0; i < history.size(); i++)
        {
           try
           {
              history.elementAt(i);
              new GeoPoint((float) ((Coordinates) (wpsCoordinates)).getLongitude(), (float) ((Coordinates) (wpsCoordinates)).getLatitude(), (byte) 0);
           }
           catch(Exception ignored) { }
        }

        notified = true;
     }
     else
     {
        gpsNeeded = true;
     }

     // With the cached fixes confirmed, the slower second request is skipped.
     if(!gpsNeeded)
     {
        return;
     }

     HexCodec.getInstance();
     QualifiedCoordinates gpsCoordinates = receiveLocation(393240, 60);
     // A failed second request leaves gpsLocation as the first step left it, cleared or untouched.
     if(gpsCoordinates == null)
     {
        if(!notified)
        {
           Vector history = copyHistory();
           for(int j = 0; j < history.size(); j++)
           {
              try
              {
                 history.elementAt(j);
              }
              catch(Exception ignored) { }
           }

        }
        return;
     }
     synchronized(m_instance)
     {
        LocationHelper.setGpsLocation(m_instance, gpsCoordinates);
        LocationHelper.setLastUpdate(m_instance, System.currentTimeMillis());
     }
     Vector history = copyHistory();
     for(int l = 0; l < history.size(); l++)
     {
        try
        {
           history.elementAt(l);
           new GeoPoint((float) ((Coordinates) (gpsCoordinates)).getLongitude(), (float) ((Coordinates) (gpsCoordinates)).getLatitude(), (byte) 0);
        }
        catch(Exception ignored) { }
     }
     }catch(Throwable t)
     {
        // describeError has already written the report to the error log before it is wrapped and
        // thrown.
        throw new RuntimeException(Logger.describeError(t, "LocationHelper","run", "Unhandled Excpetion occured during location Thread."));

     }
     }

     /**
      * Copies under the history's own monitor so callers iterate a snapshot without holding that
      * lock.
      */
     private Vector copyHistory(){
     
        Vector vector = new Vector();
        synchronized(LocationHelper.getHistory(m_instance))
        {
           for(int i = 0; i < LocationHelper.getHistory(m_instance).size(); i++)
             vector.addElement(LocationHelper.getHistory(m_instance).elementAt(i));

        }
        return vector;
     }

     /**
      * Asks for a provider limited to the one given method; returns null when none exists or the
      * request throws, logging the error.
      */
     private static QualifiedCoordinates receiveLocation(int locationType, int locationTimeout){
    QualifiedCoordinates coordinates = null;
    LocationProvider provider = null;
    int methods[] = new int[1];
    methods[0] = locationType;
    try
    {
        provider = LocationUtil.getLocationProvider(methods, null);
        if(provider != null)
        {
            // Blocks for up to locationTimeout seconds.
            Location location = provider.getLocation(locationTimeout);
            coordinates = location.getQualifiedCoordinates();
        }
    }
    catch(Exception e)
    {
       Logger.describeError(e, "LocationHelper", "receiveLocation");
    }
    return coordinates;


    }

  LocationThread(LocationHelper helper, byte unused)
  {
     this(helper);
  }

}
