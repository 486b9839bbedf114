/*
 * Builds short share links for a map view, a place, a list of points and a location. Map and
 * location links pack the position into characters from ALPHABET and add two scale characters.
 * Point links list plain coordinates. The time and the flag go into query parameters.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.Location;
import com.nokia.maps.common.Place;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.sharing.SharingManager;

public final class ShareUrlManager extends SharingManager
{
  private static final char ALPHABET[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

  public final String getMapUrl(MapDisplay mapdisplay)
  {
    float f;
    // Zoom level 0 uses a fixed scale; any other level measures the visible area, which needs the
    // display to be a TileMapDisplay.
    if (0 == mapdisplay.getZoomLevel()) {
      f = 2.066633E+07F;
    } else {
      TileMapDisplay tilemapdisplay = (TileMapDisplay)mapdisplay;
      GeoBoundingBox geoboundingbox = tilemapdisplay.getBounds();
      GeoCoordinate geocoordinate = geoboundingbox.getTopLeft();
      GeoCoordinate geocoordinate1 = geoboundingbox.getBottomRight();
      // Measure the box's height and width; half of the smaller one is the scale
      double d1 = geocoordinate.getLatitude();
      // Moving the top-left point to the bottom latitude makes d2 the box's width, and moving it
      // to the right longitude makes d3 its height; a box 2000 wide and 1000 tall gives 500.
      geocoordinate.setLatitude(geocoordinate1.getLatitude());
      double d2 = geocoordinate.distanceTo(geocoordinate1);
      geocoordinate.setLatitude(d1);
      geocoordinate.setLongitude(geocoordinate1.getLongitude());
      double d3 = geocoordinate.distanceTo(geocoordinate1);
      f = (float)(Math.min(d2, d3) / 2D);
    }
    return encodeLocation(mapdisplay.getCenter(), f).toString();
  }

  public final String getPlaceUrl(Place place)
  {
    StringBuffer stringbuffer = (new StringBuffer()).append("http://m.nok.it/p?pid=");
    Services.getServiceUrls();
    return (new StringBuffer(stringbuffer.toString())).append(place.getPid()).toString();
  }

  public final String getPoiUrl(GeoCoordinate ageocoordinate[], int i)
  {
    StringBuffer stringbuffer = (new StringBuffer()).append("http://m.nok.it/poi?poi=");
    Services.getServiceUrls();
    StringBuffer stringbuffer1 = new StringBuffer(stringbuffer.toString());
    // Comma-joined latitude,longitude pairs and then the time, so two points give
    // "lat1,lon1,lat2,lon2&t=...".
    appendCoordinates(stringbuffer1, ageocoordinate);
    StringBuffer stringbuffer2 = stringbuffer1;
    appendTime(stringbuffer1, i);
    return stringbuffer2.toString();
  }

  public final String getLocationUrl(Location location, int i, int j)
  {
    StringBuffer stringbuffer = encodeLocation(location.getDisplayPosition(), j);
    appendTime(stringbuffer, i);
    return stringbuffer.toString();
  }

  public final String getLocationUrl(Location location, int i, int j, boolean flag)
  {
    StringBuffer stringbuffer = encodeLocation(location.getDisplayPosition(), j);
    appendTime(stringbuffer, i);
    // The flag is written as &i=1 or &i=0.
    stringbuffer.append("&i=");
    stringbuffer.append(flag ? 1 : 0);
    return stringbuffer.toString();
  }

  // Packs latitude and longitude, scaled by 2^23, into base-64 characters followed by two scale values
  private static StringBuffer encodeLocation(GeoCoordinate geocoordinate, float f)
  {
    Services.getServiceUrls();
    StringBuffer stringbuffer = new StringBuffer("http://m.nok.it/");
    double d = geocoordinate.getLatitude();
    double d1 = geocoordinate.getLongitude();
    // A leading ALPHABET[7] character comes first, then 11 characters for the 64 bits of both
    // values, then two scale characters.
    stringbuffer.append(ALPHABET[7]);
    // Scaling by 2^23 keeps 180 degrees (1,509,949,440) inside the int range; negative values are
    // encoded in two's complement.
    int i = (int)(d * 8.388608E+06);
    int j = (int)(d1 * 8.388608E+06);
    // Latitude bits 31 down to 2 go out in five 6-bit groups; latitude 1.0 is 2^23, which falls in
    // the second group as 8, giving "AIAAA".
    stringbuffer.append(ALPHABET[(i >> 26) & 0x3f]);
    stringbuffer.append(ALPHABET[(i >> 20) & 0x3f]);
    stringbuffer.append(ALPHABET[(i >> 14) & 0x3f]);
    stringbuffer.append(ALPHABET[(i >> 8) & 0x3f]);
    stringbuffer.append(ALPHABET[(i >> 2) & 0x3f]);
    // One character is shared: the last two latitude bits on top and the first four longitude bits
    // below them.
    stringbuffer.append(ALPHABET[(i << 4) & 0x30 | (j >> 28) & 0xf]);
    stringbuffer.append(ALPHABET[(j >> 22) & 0x3f]);
    stringbuffer.append(ALPHABET[(j >> 16) & 0x3f]);
    stringbuffer.append(ALPHABET[(j >> 10) & 0x3f]);
    stringbuffer.append(ALPHABET[(j >> 4) & 0x3f]);
    stringbuffer.append(ALPHABET[(j << 2) & 0x3c]);
    appendScale(stringbuffer, f);
    // The second scale is always 0, which appendScale raises to 1.
    appendScale(stringbuffer, 0.0F);
    return stringbuffer;
  }

  private static void appendTime(StringBuffer stringbuffer, int i)
  {
    stringbuffer.append("&t=");
    stringbuffer.append(i);
  }

  // Writes the value as a power-of-ten exponent and a 7-bit mantissa in two characters
  private static void appendScale(StringBuffer stringbuffer, float f)
  {
    // The clamp range 1 to 1.27e9 is what a mantissa of at most 127 and an exponent from -8 to 7
    // can hold.
    if (f < 1.0F)
      f = 1.0F;
    else
    if (f > 1.27E+09F)
      f = 1.27E+09F;
    byte exponent = 0;
    // Brings the value to 127 or less with as many digits as fit: 500 becomes 50 with exponent 1,
    // and 1 becomes 100 with exponent -2.
    for (; f < 127F && exponent > -8; f = (float)(f * 10D), exponent--) {}
    for (; f > 127D && exponent < 7; f /= 10F, exponent++) {}

    byte byte0 = (byte)(int)f;
    // The 4-bit exponent and the mantissa's top bit make the first character, and its low six bits
    // make the second; 50 with exponent 1 gives "Cy".
    stringbuffer.append(ALPHABET[(exponent & 0xf) << 1 | (byte0 >> 6) & 1]);
    stringbuffer.append(ALPHABET[byte0 & 0x3f]);
  }

  private static void appendCoordinates(StringBuffer stringbuffer, GeoCoordinate ageocoordinate[])
  {
    boolean flag = true;
    int i;
    i = 0;
    for (; i < ageocoordinate.length; i++) {
      if (flag)
        flag = false;
      else
        stringbuffer.append(',');
      GeoCoordinate geocoordinate = ageocoordinate[i];
      stringbuffer.append(geocoordinate.getLatitude());
      stringbuffer.append(',');
      stringbuffer.append(geocoordinate.getLongitude());
    }

  }
}
