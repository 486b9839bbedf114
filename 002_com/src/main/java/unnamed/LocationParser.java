package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.Location;
import com.nokia.maps.common.ServiceError;

import java.io.IOException;
import java.util.Vector;

/**
 * Static helpers only; parses a location search response into at most a requested number of
 * Location objects.
 */
public final class LocationParser {
    /**
     * Parses and returns the location objects. It always expects a non-empty response stream.
     *
     * @param reader the reader to read the tokens from.
     * @param maxResults the maximum length of the resulting <code>Location</code> array.
     * @return response array.
     * @throws IOException cause
     * @throws ServiceError if an error occurs.
     */
    public static Location[] parseLocations(TokenReader reader, int maxResults) throws IOException, ServiceError {

        Vector locations = new Vector();

        // The header fields must come in exactly this order, each preceded by the opening 62
        // token.
        reader.expect(62);

        // read the header fields
        reader.expectNamed(58, "resultCode");
        String resultCode = reader.getValue();

        // The description is checked by name but its value is left for the next expectField call.
        reader.expectNamed(58, "resultDescription");

        reader.expectNamed(58, "resultsTotal");
        int totalResults = reader.getInt();

        // A zero or negative total, or result code "FAILED", returns an empty array before the
        // results list is read.
        if ((totalResults <= 0) || (resultCode.equals("FAILED"))) {
            return new Location[0];
        }

        reader.expect(62);

        while (reader.nextToken() == 62) {
            Location location = parseLocation(reader);
            if (location != null) {
                locations.addElement(location);
            }
        }

        reader.expect(60);

        reader.expect(45);

        // The result length is the smaller of maxResults and the parsed count, e.g. 5 parsed with
        // maxResults 3 gives 3.
        if (locations.size() < maxResults) {
            maxResults = locations.size();
        }

        Location[] locationsArray = new Location[maxResults];
        for (int i = 0; i < locationsArray.length; ++i) {
            locationsArray[i] = (Location) locations.elementAt(i);
        }
        return locationsArray;
    }

    /**
     * Parses and builds one location.
     *
     * @param reader the reader to read the tokens from.
     * @return the parsed location
     * @throws IOException cause
     * @throws ServiceError on error
     */
    private static Location parseLocation(TokenReader reader) throws IOException, ServiceError {
        Location location = new Location();

        // Fields of type 58 are labels or language; type 62 fields are nested objects.
        while (reader.nextToken() != 60) {

            if (reader.getType() == 58) {
                String fieldName = reader.getName();
                if (fieldName.equals("title")) {
                    location.setLabel(reader.getValue());
                }
                else {
                    // skip language
                    reader.assertName("language");
                }
            }
            else if (reader.getType() == 62) {
                if (reader.getName().equals("location")) {

                    // parse position
                    reader.expectNamed(62, "position");

                    // Altitude is NaN since the response carries only latitude and longitude.
                    GeoCoordinate position = new GeoCoordinate(0, 0, Float.NaN);

                    reader.expectNamed(58, "latitude");
                    position.setLatitude(reader.getDouble());

                    reader.expectNamed(58, "longitude");
                    position.setLongitude(reader.getDouble());

                    location.setDisplayPosition(position);

                    reader.expect(60);

                    // skip the rest of the location
                    while (reader.nextToken() != 60) {
                        if (reader.getType() == 62) {
                            reader.skipObject();
                        }
                    }
                    // Consumes the remainder of the location object up to its closing 60 token.
                    reader.assertType(60);
                }
                else if (reader.getName().equals("address")) {
                    location.setAddress(GeoUtils.parseAddress(reader));
                }
                else {
                    // skip unknown
                    reader.skipObject();
                }
            }
        }
        return location;
    }

}
