/*
 * Turns a token stream into Location objects. parseLocations reads the result header and hands
 * each following record to parseLocation. It drops locations whose display position lies outside
 * the optional area, then trims the list to the requested maximum. parseLocation fills label,
 * display position, optional map view and address, and parseCoordinate reads a latitude then a
 * longitude.
 */
package unnamed;

import com.nokia.maps.common.GeoArea;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.Location;
import com.nokia.maps.common.ServiceError;

import java.io.IOException;
import java.util.Vector;

public final class LocationParser2 {
  public static Location[] parseLocations(TokenReader reader,
                                          int max,
                                          GeoArea area) throws IOException, ServiceError {
    
    Vector locations = new Vector();
    reader.expect(62);
    reader.expectNamed(58, "resultCode");
    
    String resultCode = reader.getValue();
    
    reader.expectNamed(58, "resultDescription");
    // The description is read only to step past it.
    reader.getValue();
    reader.expectNamed(58, "resultsTotal");
    int entriesTotal = reader.getInt();
    
    // max is capped by resultsTotal before the early return; e.g. max 10, resultsTotal 4 and three
    // kept locations give an array of 3.
    if (max > entriesTotal) {
      max = entriesTotal;
    }
    
    if (entriesTotal <= 0 || resultCode.equals("FAILED")) {
      return new Location[0];
    }
    
    reader.expect(62);
    
    while (reader.nextToken() == 62) {
      Location loc = parseLocation(reader);
      
      // Locations without a display position are kept even when an area is given.
      if (area != null && 
          loc.getDisplayPosition() != null &&
          !area.contains(loc.getDisplayPosition())) {
        loc = null;
      }
      
      if (loc != null) {
        locations.addElement(loc);
      }
    }
    
    reader.expect(60);
    reader.expect(45);
    
    if (locations.size() < max) {
      max = locations.size();
    }
    
    Location[] ret = new Location[max];
    
    for (int i = 0; i < ret.length; ++i) {
      ret[i] = (Location) locations.elementAt(i);
    }
    
    return ret;
  }
  
  private static Location parseLocation(TokenReader src) throws IOException, ServiceError
  {
    Location loc = new Location();
    
    // Fields of type 58 other than title must be named language, and that value is not stored.
    // Nested objects other than location and address must be alternatives and are skipped whole.
    while (src.nextToken() != 60)
    {
      if (src.getType() == 58) {  
        if (src.getName().equals("title")) {
          loc.setLabel(src.getValue());
          
        } else {
          src.assertName("language");
        }
        
      } else if (src.getType() == 62) {
        if (src.getName().equals("location")) {
          src.expectNamed(62, "position");
          loc.setDisplayPosition(parseCoordinate(src));
          src.expect(60);
          
          /* if boundingBox present, parse it */
          if (src.nextToken() == 62) {
            src.assertName("boundingBox");
            src.expectNamed(62, "topLeft");
            GeoCoordinate topLeft = parseCoordinate(src);
            src.expect(60);
            src.expectNamed(62, "bottomRight");
            GeoCoordinate bottomRight = parseCoordinate(src);
            src.expect(60);
            src.expect(60);
            
            // Makes topLeft hold the larger latitude; e.g. topLeft 10 and bottomRight 20 become 20
            // and 10.
            if (topLeft.getLatitude() < bottomRight.getLatitude()) {
              double tmp = topLeft.getLatitude();
              topLeft.setLatitude(bottomRight.getLatitude());
              bottomRight.setLatitude(tmp);
            }
            
            loc.setMapView(new GeoBoundingBox(topLeft, bottomRight));
            
            src.expect(60);
          }
          
          src.assertType(60);
          
        } else if (src.getName().equals("address")) {
          loc.setAddress(GeoUtils.parseAddress(src));
          
        } else {
          src.assertName("alternatives");
          /* skip the whole object so that subsequent data is still parsed */
          src.skipObject();
        }
      }
    }
    
    return loc;
  }
  
  private static GeoCoordinate parseCoordinate(TokenReader src) throws IOException, ServiceError {
    GeoCoordinate ret = new GeoCoordinate(0.0 /*lat*/, 0.0 /*lon*/, Float.NaN /*altitude*/);
    
    src.expectNamed(58, "latitude");
    ret.setLatitude(src.getDouble());
    src.expectNamed(58, "longitude");
    ret.setLongitude(src.getDouble());
    
    return ret;
  }
}
