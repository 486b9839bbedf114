package unnamed;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.ServiceError;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;

/**
 * Utility methods for HTTP connections, geo math, address parsing,
 * token validation, URL encoding and waiting on locks.
 *
 */
public final class GeoUtils {

    private HttpConnection connection = null;

    private InputStream inputStream = null;


    /**
     * Open a connection to the given URL.
     *
     * @param a_url the URL to open
     * @exception IOException connection error
     * @exception ServiceError service error
     */
    public final void connect(String a_url)
            throws IOException, ServiceError {

        // The status is tested right after opening, so any code other than 200 ends the call with
        // a ServiceError, and the opened connection stays in the field until disconnect() is
        // called.
        int status = 0;

        connection = ConnectionUtil.open(a_url, null);
        if ((status = connection.getResponseCode()) != 200) {
            throw new ServiceError(
                    "HTTP error: " + status + " url:" + a_url, 2);
        }
    }


    /**
     * Open an InputStream to the current connection.  This method requires
     * an open connection.
     *
     * @return an InputStream to the current connection
     * @exception IOException connection error
     */
    public final InputStream openInputStream2()
            throws IOException {
        // Requires a prior successful connect(); with no connection this cast dereferences null.
        inputStream = ((InputConnection) connection).openInputStream();
        return inputStream;
    }


    /**
     * Disconnect the current connection along with any other underlying IO
     * resources.
     */
    public final void disconnect() {
        // The stream is closed before the connection, and both fields are cleared so a second
        // disconnect() only passes nulls to the close helpers.
        closeQuietly(inputStream);
        inputStream = null;
        ConnectionUtil.release(connection);
        connection = null;
    }


    /**
     * Round a double to the nearest integer.
     *
     * @param a_double the double to round
     * @return the value of the nearest integer
     */
    public static int round(double a_double) {
        boolean is_negative = false;

        // Rounds half away from zero only above .5: 2.5 gives 2, 2.6 gives 3, -2.6 gives -3.
        if (0 > a_double) {
            is_negative = true;
            a_double = -a_double;
        }

        double tmp = Math.floor(a_double);
        double decimal = a_double - tmp;

        int rint = (int) tmp;
        if (0.5 < decimal) {
            rint++;
        }
        if (is_negative)
            rint = -rint;
        return rint;
    }
    /**
     * Approximates the natural logarithm: x is split into a mantissa f in
     * [1, 2) and an exponent k, so that log(x) = log(f) + k*log(2); log(f)
     * is computed with a rational approximation in (f-1)/(f+1).
     * Returns NaN for values that are not positive.
     */
    private static double fastLog(double a_double) {
        // The exponent bits minus the bias 1023 give k; for 8.0 the exponent is 3 and the mantissa
        // becomes 1.0.
        if (a_double <= 0.0) return Double.NaN;
        int exp = (int)(Double.doubleToLongBits(a_double)>>52 & 0x7ff) - 1023;
        // Forcing the biased exponent to 1023 keeps only the mantissa, so the value lands in [1,
        // 2).
        a_double = Double.longBitsToDouble(Double.doubleToLongBits(a_double) & ((1L<<52)-1) | 1023l<<52);
        final double a = 0.42108737121797973;
        final double b = -9.637690933686866;
        final double c = 30.95729282153765;
        final double d = -24.013917955921052;
        final double e = -8.911109027983123;
        final double f = 19.48096607008897;
        final double g = -12.006958977960526;
        final double h = 0.6931471805599453;
        double q = (a_double-1.)/(a_double+1.);
        double q2 = q*q;
        double nom = (((a * q2 + b) * q2 + c) * q2 + d);
        double denom = ((q2 + e) * q2 + f) * q2 + g;
        double logy = nom/denom*q + h*(double)exp;
        return logy;
    }

    /**
     * Approximates exp(x): with k = floor(x/log(2)), the fractional power
     * of two is evaluated with a rational approximation and k is then
     * written into the exponent bits of the result.
     * Very small arguments give 0 and very large ones positive infinity.
     */
    public static double fastExp(double a_double) {
        // Beyond +/-1e4 the exponent field would overflow, so the limits are returned directly.
        if(a_double < -1e4) // underflow
            return 0.;
        if(a_double > 1e4) // overflow
            return Double.POSITIVE_INFINITY;
        final double a = 1.4142135623730951;
        final double b = 30286.971697440364;
        final double c = 2.080384346694663E6;
        final double d = 1749.2876890930763;
        final double e = 327725.15180829144;
        final double f = 6.002720360238832E6;
        final double g = 60.61485330061081;
        final double invlog2 = 1.4426950408889634;
        double arg = a_double*invlog2;
        long k = (long) Math.floor(arg);
        // m lies in [-0.5, 0.5), the range the rational approximation is built for; the constant a
        // (sqrt 2) makes up for the 0.5 shift.
        double m = arg - (double) k - 0.5;
        double mm = m*m;
        double P = ((g*mm + b)*mm + c)*m;
        double Q = ((mm + d)*mm + e)*mm + f;
        double R= Q-P;
        double S = Q+P;
        // k + 1023 is written into the exponent bits; this holds only while k stays within the
        // normal exponent range.
        return Double.longBitsToDouble( Double.doubleToLongBits(a*S/R) & ((1L<<52)-1) | (k+1023l)<<52);
    }

    private static final double M_PI = 3.141592653589793;
    private static final double M_PI_2 = 1.5707963267948966;
    private static final double M_PI_4 = 0.7853981633974483;
    private static final double TAN_PI_8 = 0.41421356237309503;
    private static final double TAN_3PI_8 = 2.414213562373095;

    /**
     * Arctangent using interval splitting and a rational approximation.
     */

    public static double atan(double a_double) {
        // Odd symmetry: atan(-x) = -atan(x), so the core only ever sees values of zero or more.
        if (a_double > 0) {
            return atanCore(a_double);
        } else {
            return -atanCore(-a_double);
        }
    }

    private static double atan2(double y, double x) {
        // When x is negligible next to y the angle is taken as +/-pi/2, which also avoids dividing
        // by zero.
        if (y + x == y) {
            if (y >= 0) {
                return M_PI_2;
            } else {
                return -M_PI_2;
            }
        }
        // For x < 0 the result is moved into the left half-plane by adding or subtracting pi.
        if (x < 0) {
            if (y >= 0)
                return M_PI - atanCore(-y / x);
            else
                return -M_PI + atanCore(y / x);
        } else {
            if (y > 0)
                return atanCore(y / x);
            else
                return -atanCore(-y / x);
        }
    }

    private static double atanCore(double a_double) {
        // The polynomial is only evaluated near zero: large arguments use pi/2 - atan(1/x), middle
        // ones use pi/4 + atan((x-1)/(x+1)).
        if (a_double < TAN_PI_8) {
            return atanPolynomial(a_double);
        } else if (a_double > TAN_3PI_8) {
            return M_PI_2 - atanPolynomial(1. / a_double);
        } else {
            return M_PI_4 + atanPolynomial((a_double - 1.) / (a_double + 1.));
        }
    }
    private static final double P4 = 16.15364129822302;
    private static final double P3 = 268.42548195503974;
    private static final double P2 = 1153.029351540485;
    private static final double P1 = 1780.406316433197;
    private static final double P0 = 896.7859740366387;
    private static final double Q4 = 58.95697050844462;
    private static final double Q3 = 536.2653740312153;
    private static final double Q2 = 1666.7838148816338;
    private static final double Q1 = 2079.33497444541;
    private static final double Q0 = 896.7859740366387;

    private static double atanPolynomial(double a_double) {
        double x = a_double;
        double y = x * x;
        double R = (((P4 * y + P3) * y + P2) * y + P1) * y + P0;
        double S = ((((y + Q4) * y + Q3) * y + Q2) * y + Q1) * y + Q0;
        return R / S * x;
    }

    /** Mercator projection */

    private static final double Ly = 85.05113;

    /**
     * In Mercator projection the poles are infinitely far away, so the
     * latitude is limited to +/-85.05113 degrees.
     */
    public static double mercatorY(double a_latitude) {
        // Clamping keeps tan() finite; 85.05113 degrees is where the projected y reaches about
        // +/-1, so the map is square.
        a_latitude = Math.min(Ly, Math.max(-Ly, a_latitude));
        // The factor is pi/360, so the argument is (90 + lat)/2 in radians, and y = ln(tan(pi/4 +
        // lat/2)) / pi.
        return (fastLog(Math.tan((90.0 + a_latitude) * .008726646259971648)) / M_PI);
    }

    public static double latitudeFromMercatorY(double a_mercator_y) {
        // Inverse of mercatorY: y = 1 gives about 85.05 degrees.
        return 360.0 * atan(fastExp((a_mercator_y * M_PI))) / M_PI - 90.0;
    }

    /**
     * Compute the distance between a to and from location using the
     * Haversine formula with Earth's radius in meters.
     */
    public static double distance(GeoCoordinate a_from, GeoCoordinate a_to) {
        double Δlat = Math.toRadians(a_from.getLatitude() - a_to.getLatitude());
        double Δlng = Math.toRadians(a_from.getLongitude() - a_to.getLongitude());
        double a =
                Math.sin(Δlat / 2) * Math.sin(Δlat / 2) +
                        Math.cos(Math.toRadians(a_from.getLatitude())) *
                                Math.cos(Math.toRadians(a_to.getLatitude())) *
                                Math.sin(Δlng / 2) * Math.sin(Δlng / 2);
        // atan2 keeps the central angle stable for nearby points, where asin would lose precision.
        double c = 2 * atan2(Math.sqrt(a), Math.sqrt(1 - a));

        // The result is in meters, using a mean Earth radius of 6371007.2 m.
        return (double) 6371007.2 * c;
    }

    /**
     * Returns the location coordinate from the given starting geo coordinate,
     * distance in meters, and bearing in degrees.
     */
    public static GeoCoordinate destination(GeoCoordinate a_geo_coordinate,
                                            double a_distance, double a_bearing) {

        // Formula:  φ2 = asin( sin φ1 ⋅ cos δ + cos φ1 ⋅ sin δ ⋅ cos θ )
        //           λ2 = λ1 + atan2( sin θ ⋅ sin δ ⋅ cos φ1, cos δ − sin φ1 ⋅ sin φ2 )

        a_distance /= 6371007.2;
        // a_distance now holds the angular distance in radians.
        a_bearing = Math.toRadians(a_bearing);
        double lat1 = Math.toRadians(a_geo_coordinate.getLatitude());
        double lng1 = Math.toRadians(a_geo_coordinate.getLongitude());

        double lat2;
        double x = Math.sin(lat1) * Math.cos(a_distance) +
                Math.cos(lat1) * Math.sin(a_distance) * Math.cos(a_bearing);
        double sign = 1.0;
        // Asin is built from atan on |x|; near 1 the complementary form is used to keep precision.
        if (x < 0.0) {
            x = -x;
            sign = -1.0;
        }
        // Rounding can push |x| above 1, and then the latitude is NaN.
        if (x > 1.0) {
            lat2 = Double.NaN;
        } else if (x > 0.7) {
            lat2 = sign * (1.57079632679489661928 - atan(Math.sqrt(1.0 - x * x) / x));
        } else {
            lat2 = sign * (atan(x / Math.sqrt(1.0 - x * x)));
        }

        double a = Math.sin(a_bearing) * Math.sin(a_distance) * Math.cos(lat1);
        double b = Math.cos(a_distance) - Math.sin(lat1) * Math.sin(lat2);
        // Adding 3*pi before the modulo keeps the operand positive, so the longitude ends up in
        // [-pi, pi).
        double lng2 = (lng1 + atan2(a, b) + 3 * M_PI) % (2 * M_PI) - M_PI;

        return new GeoCoordinate(Math.toDegrees(lat2), Math.toDegrees(lng2),
                Float.NaN);
    }

    /**
     * Convert the given coordinate from GPS (latitude/longitude)
     * coordinate to world pixel coordinate.
     */
    public static PointD toWorldPoint(GeoCoordinate a_geo_coordinate) {
        final double M_RESOLUTION = 360.0;
        double latitude = a_geo_coordinate.getLatitude();
        // This is pi/4 + lat/2 in radians, so fastLog(tan) gives the Mercator y.
        latitude = (M_PI / 4.0 + latitude * M_PI_2 / 180.0);
        double sinLatitude =
                fastLog(Math.tan(latitude));
        double worldY = (0.5 - sinLatitude / M_PI / 2.0);
        // Clamping to [0, 1] is needed because the latitude itself is not clamped; X is not
        // clamped.
        worldY = Math.min(1.0, Math.max(0.0, worldY));
        double worldX = (a_geo_coordinate.getLongitude() / M_RESOLUTION + 0.5);
        return new PointD(worldX, worldY);
    }

    /**
     * Parse out the address from the given token reader.
     */
    public static Address parseAddress(TokenReader a_reader)
            throws IOException, ServiceError {
        Address address = new Address();

        // Reads name:value entries until the next '<'; a '>' opens a nested thoroughfare block.
        while (a_reader.nextToken() != '<') {
            int ch = a_reader.getType();
            if (ch == '>') {
                a_reader.assertName("thoroughfare");
                while (a_reader.nextToken() != '<') {
                    a_reader.expect(':');
                    if ("name".equals(a_reader.getName())) {
                        address.setStreet(a_reader.getValue());
                    } else if ("number".equals(a_reader.getName())) {
                        address.setHouseNumber(a_reader.getValue());
                    } else {
                        TokenReader.fail(a_reader.getName());
                    }
                }
            } else {
                String name = a_reader.getName();
                String value = a_reader.getValue();
                if ("country".equals(name)) {
                    // ignore
                } else if ("countryCode".equals(name)) {
                    address.setCountryCode(value);
                } else if ("state".equals(name)) {
                    address.setState(value);
                } else if ("county".equals(name)) {
                    address.setCounty(value);
                } else if ("city".equals(name)) {
                    address.setCity(value);
                } else if ("district".equals(name)) {
                    address.setDistrict(value);
                } else if ("postCode".equals(name)) {
                    address.setPostalCode(value);
                } else {
                    TokenReader.fail(name + ":" + value);
                }
            }
        }
        return address;
    }


    //================================================
    // Utility functions
    //================================================

    /**
     * Close an InputStream and don't throw any exception and do nothing if
     * argument is null.
     */
    public static void closeQuietly(InputStream a_stream) {
        try {
            if (a_stream != null) {
                a_stream.close();
            }
        } catch (IOException ex) {
            // ignored
        }
    }


    /**
     * Close an OutputStream and don't throw any exception and do nothing if
     * argument is null.
     */
    public static void closeQuietly(OutputStream a_stream) {
        try {
            if (a_stream != null) {
                a_stream.close();
            }
        } catch (IOException ex) {
            // ignored
        }
    }


    /**
     * Close a streaming connection and don't throw any exception and do
     * nothing if argument is null.
     */
    public static void closeQuietly(StreamConnection a_connection) {
        try {
            if (a_connection != null) {
                ((Connection) a_connection).close();
            }
        } catch (IOException ex) {
            // ignored
        }
    }


    /**
     * Return true if the given token is valid.  Otherwise return false.
     */
    public static boolean isValidToken(String a_token) {
        // A token needs 4 to 64 characters taken from A-Z, a-z, 0-9 and % ~ . - _.
        if (null == a_token) {
            return false;
        }
        if (0 == a_token.length()) {
            return false;
        }
        if (a_token.length() > 64) {
            return false;
        }
        if (a_token.length() < 4) {
            return false;
        }
        boolean contains_forbidden_char = false;
        for (int i = 0; i < a_token.length(); i++) {
            char c = a_token.charAt(i);

            boolean is_digit = (c >= '0' && c <= '9');
            boolean is_lowercase = (c >= 'a' && c <= 'z');
            boolean is_uppercase = (c >= 'A' && c <= 'Z');
            boolean is_special_symbol = (c == '%') ||
                    (c == '~') || (c == '.') || (c == '-') || (c == '_');

            if (!is_digit && !is_lowercase && !is_uppercase &&
                    !is_special_symbol) {
                contains_forbidden_char = true;
                break;
            }
        }
        if (contains_forbidden_char) {
            return false;
        }
        return true;
    }


    /**
     * Converts a string to URL-encoded format.
     */
    public static String urlEncode(String a_url) {
        try {
            StringBuffer buf = new StringBuffer();

            byte a[] = a_url.getBytes("UTF-8");
            for (int i = 0; i < a.length; i++) {
                int c = a[i];
                // Java bytes are signed, so 0x80-0xFF arrive negative and are moved into 128-255.
                if (c < 0)
                    c += 256;
                // Values up to 15 need a leading zero so that every escape has two hex digits, for
                // example 0x0A becomes %0A.
                if (c <= 15) {
                    buf.append("%0");
                    buf.append(Integer.toHexString(c).toUpperCase());
                } else if ((c >= '0' && c <= '9') ||
                        (c >= 'a' && c <= 'z') ||
                        (c >= 'A' && c <= 'Z') ||
                        (c == '~') || (c == '.') || (c == '-') || (c == '_')) {
                    buf.append((char) c);
                } else {
                    buf.append("%");
                    buf.append(Integer.toHexString(c).toUpperCase());
                }
            }
            return buf.toString();
        } catch (Exception e) {
            // UTF-8 is always supported, so this path is not expected to be reached.
            throw new RuntimeException("An unrecovarable error has occured in " +
                    "the encoding. " + e.getMessage());
        }
    }

    /**
     * Synchronization helper method -- waits on given lock until notified.
     *
     * @param a_lock to wait on
     * @return true if the wait was interrupted
     */
    public static boolean await(Object a_lock) {
        boolean was_interrupted = false;
        try {
            // wait() needs the monitor, so it is taken here; the caller also has to notify under
            // the same lock.
            synchronized (a_lock) {
                a_lock.wait();
            }
        } catch (InterruptedException ex) {
            was_interrupted = true;
        }
        return was_interrupted;
    }


    /**
     * Synchronization helper method -- waits on given lock with a
     * timeout.
     *
     * @param a_lock   to wait on
     * @param a_millis timeout in milliseconds
     * @return true if the wait was interrupted
     */
    public static boolean await(Object a_lock, long a_millis) {
        boolean was_interrupted = false;
        try {
            synchronized (a_lock) {
                // A timeout of 0 waits without a limit, as Object.wait does.
                a_lock.wait(a_millis);
            }
        } catch (InterruptedException ex) {
            was_interrupted = true;
        }
        return was_interrupted;
    }
}
