package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.ServiceError;

import java.io.IOException;
import java.util.Vector;

/**
 *
 * A copyright label with the zoom levels and bounding boxes it applies to.
 */
public final class CopyrightRange {

    int minLevel;
    int maxLevel;
    String label;
    Vector boxes;

    /**
     * Initializes the copyright ranges with default values.
     */
    CopyrightRange() {
        // These extremes make a missing minLevel or maxLevel accept every zoom level.
        minLevel = Integer.MIN_VALUE;
        maxLevel = Integer.MAX_VALUE;
    }

    /**
     * Initializes the copyright range with the values in the JSON stream.
     *
     * @param reader the reader positioned at the copyright entry.
     * @throws java.io.IOException if an IO Exception occurs.
     * @throws com.nokia.maps.common.ServiceError if an error occurred
     * on the server.
     */
    public void parse(TokenReader reader) throws IOException, ServiceError {

        while (true) {
            if (reader.nextToken() == '<') {
                break;
            }
            String key = reader.getName();
            if ("minLevel".equals(key)) {
                minLevel = reader.getInt();
            } else if ("maxLevel".equals(key)) {
                maxLevel = reader.getInt();
            } else if ("label".equals(key)) {
                label = reader.getValue();
            } else if ("boxes".equals(key)) {
                // A repeated "boxes" key replaces the earlier list.
                boxes = new Vector();
                while (true) {
                    if (reader.nextToken() == '<') {
                        break;
                    }
                    reader.expect(':');
                    // Each box is four numbers, each after a ':' token, read in the order bs, bw,
                    // bn, be.
                    double bs = reader.getDouble();
                    reader.expect(':');
                    double bw = reader.getDouble();
                    reader.expect(':');
                    double bn = reader.getDouble();
                    reader.expect(':');
                    double be = reader.getDouble();
                    GeoCoordinate geoCoordinate1;
                    GeoCoordinate geoCoordinate2;
                    geoCoordinate1 = new GeoCoordinate(bs, bw, Float.NaN);
                    // Corner 1 always gets the larger latitude and corner 2 the smaller. For bs
                    // 10, bn 12, bw 20, be 25, the corners are (12, 20) and (10, 25).
                    double dw = bn - bs;
                    if (dw > 0) {
                        geoCoordinate1.setLatitude(bn);
                        dw = -dw;
                    }

                    geoCoordinate2 = new GeoCoordinate(geoCoordinate1.getLatitude() + dw, geoCoordinate1.getLongitude() + (be - bw), Float.NaN);
                    boxes.addElement(new GeoBoundingBox(geoCoordinate1, geoCoordinate2));
                    // Each box must end with a '<' token.
                    reader.expect('<');
                }
            }
        }
    }

}
