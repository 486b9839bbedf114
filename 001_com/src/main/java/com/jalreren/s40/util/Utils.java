/*
 * Static helpers for the rest of the app: battery checks, fast approximations for arc tangent and
 * Mercator Y, quiet closing of streams, token checks and two URL encoders, wait helpers, Common
 * protocol messages in the Nokia codec, a tagged binary serializer, date formatting, string
 * splitting, BinaryReader field parsers and connection retry loops. Each Utils instance also holds
 * one HTTP connection and its stream, used in the order openConnection, openInputStream, close.
 * writeObject and readObject must stay in step: each record is a presence flag, a tag string and a
 * payload, and collections recurse through the same pair. Connection failures leave through
 * rethrow, which throws checked exceptions without declaring them.
 */
package com.jalreren.s40.util;

import app.BinaryReader;
import app.BinaryWriter;
import app.ChannelInfo;
import app.CommonUtil;
import app.DefaultIo;
import app.JidIo;
import app.Marker;
import app.ReasonException;
import app.ResourcePath;
import app.SessionManager;
import app.Subscription;

import com.melvirex.notification.NotificationException;
import com.melvirex.notification.PushNotificationRegistrator;
import com.melvirex.notification.PushService;
import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.jalreren.s40.data.DataManager;
import com.jalreren.s40.data.HistoryProvider;
import com.jalreren.s40.storage.Storable;
import com.jalreren.s40.storage.StorageReader;
import com.jalreren.s40.storage.StorageWriter;
import com.jalreren.s40.localization.Localizer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.midlet.MIDlet;

import unnamed.ConnectionPool;

/**
 * Class provides some basic utilities.
 */
public class Utils {

	/**
	 * Set by openConnection and cleared by close, so each instance serves one connection at a
	 * time.
	 */
	private HttpConnection connection;
	/**
	 * Opened from connection by openInputStream; close closes it before the connection is handed
	 * back.
	 */
	private InputStream inputStream;
	
	/**
	 * Every battery log line goes to Logger under the INFO level with a "Battery: " prefix.
	 */
	private static void logBattery(String msg) {
		Logger.log("INFO", "Battery: " + msg);
	}
	
	/**
	 * Checks whether battery is low or not.
	 * @return true if battey is low.
	 */
	public static boolean isBatteryLow() {
		
		// check battery level
		boolean isBatteryLow = false;
		// The property can be null, empty, or a number with or without a trailing '%'; null or
		// empty leaves the result false.
		String batteryLevel = System.getProperty("com.nokia.mid.batterylevel");
		logBattery("batterylevel = " + batteryLevel);
		if (batteryLevel != null && !batteryLevel.equals("")) {
			// Strips one trailing '%' so "5%" parses as 5. A value that is still not a number
			// makes parseInt throw NumberFormatException, which is not caught here.
			if (batteryLevel.charAt(batteryLevel.length()-1) == '%') {
				batteryLevel = batteryLevel.substring(0, batteryLevel.length() - 1);
			}
			int batteryLevelInt = Integer.parseInt(batteryLevel);
			// The bound is inclusive: 5 counts as low, 6 does not.
			if (batteryLevelInt <= 5) {
				isBatteryLow = true;
			}			
			logBattery("Battery Level = "+ batteryLevelInt + " %");
		}
		return isBatteryLow;
	}
	
	
	/**
	 * Open connection
	 */
	public void openConnection(String url) {
		try {
			int resCode;
			// A non-200 status throws GeoException with code 2. That exception, like any failure
			// from the pool, is caught below and leaves unchecked through rethrow.
			connection = ConnectionPool.openConnection(url, null);

			if ( 200 != (resCode = connection.getResponseCode()) ) {
				throw new com.norvedex.geo.GeoException("HTTP error: " + resCode + " url:" + url, 2);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
	
	/**
	 * Open InputStream
	 */
	public InputStream openInputStream() {
		try {
			// Needs openConnection to have run first; the cast works because the pooled
			// HttpConnection is an InputConnection.
			inputStream = ((InputConnection)connection).openInputStream();
		} catch (IOException e) {
			throw rethrow(e);
		}
		return inputStream;
	}
	
	/**
	 * Close connection and Stream.
	 */
	public void close() {
		// Closes the stream first. The connection then goes to ConnectionPool.enqueueConnection
		// instead of being closed, and both fields are cleared so a second close passes nulls on.
		closeStream(inputStream);
		inputStream = null;
		
		ConnectionPool.enqueueConnection(connection);
		connection = null;
	}

	///////////////////////////////////////////////////////////////////////////////
	//
	// STATIC METHODS
	//
	///////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Convert double to integer.
	 * @param a - double number to convert into integer
	 * @return converted integer
	 */
	public static int round(double a) {
		double tmpx;
		int tmpi;
		// s records whether the input was positive. The rest works on the magnitude and restores
		// the sign at the end, so exact halves round away from zero for both signs.
		boolean s = false;
		if(0<a) s = true;
		else a = -a;			
		tmpx = Math.floor(a);
		tmpi = (int)tmpx;
		a -= tmpx; 
		// Only a fraction strictly above 0.5 rounds up: 2.5 gives 2, 2.7 gives 3, and -2.7 becomes
		// 2.7, then 3, then -3.
		if(0.5 < a) tmpi++;
		if( !s ) tmpi = -tmpi;
		return tmpi;
	}
	
	
	/**
	 * Returns the arc tangent of the input value
	 * @param x
	 * @return
	 */
	public static double atan(double x) {
		// atan is odd, so atan(-x) = -atan(x) lets only non-negative values reach atanPositive;
		// zero takes the else branch and still gives 0.
		if (x > 0.0) {
			return  atanPositive(x);
		} else {
			return -atanPositive(-x);
		}
	}
	
	private static double atanPositive(double x){
		// Splits the positive axis into three bands so atanPoly always gets a small argument.
		// Small x goes in directly, large x uses atan(x) = π/2 − atan(1/x), and the middle band
		// uses atan(x) = π/4 + atan((x−1)/(x+1)). For x = 1 that gives π/4 + atanPoly(0) = π/4.
		if( x < 0.41421356237309503d ){
			return atanPoly(x);
		} else if( x > 2.414213562373095d ){
			return 1.5707963267948966d - atanPoly( 1 / x );
		} else {
			return 0.7853981633974483d + atanPoly((( x - 1 ) / ( x + 1 )));
		}
	}
	
	private static double atanPoly(double x){
		// A rational function of x² times x, so the result is odd in x. The numerator and
		// denominator share the same constant term, so for x near 0 the result is close to x.
		final double sq=x*x;
		return ((((sq*16.15364129822302+268.42548195503974)*sq+1153.029351540485)*sq+1780.406316433197)*sq+896.7859740366387)/(((((sq+58.95697050844462)*sq+536.2653740312153)*sq+1666.7838148816338)*sq+2079.33497444541)*sq+896.7859740366387)*x;
	}

	/**
	 * Returns the mercator projection (axis y) of the input value. -85.05113 <= lat <= 85.05113
	 * @param latitudeInDegrees
	 * @return the y-axis of the Mercator Projection value
	 */
	public static double mercatorY(double latitudeInDegrees) {
		double y;
		// Clamps latitude so tan below never reaches its pole at ±90°. Inputs past either bound
		// map to the bound.
		latitudeInDegrees = Math.min(85.05113, latitudeInDegrees);
		latitudeInDegrees = Math.max(-85.05113, latitudeInDegrees);
		// The factor turns degrees into half the angle in radians, so this is tan(π/4 + lat/2).
		// Latitude 0 gives tan(π/4) = 1.
		y = Math.tan(((latitudeInDegrees + 90d) * 0.008726646259971648));
		if (y <= 0) {
			y = Double.NaN;
		} else {
			// Computes ln(y) without Math.log. The unbiased binary exponent goes into exp, and the
			// mantissa is rebuilt with exponent 0 so it lies in [1, 2).
			long bits = Double.doubleToLongBits(y);
			int exp = ((int)(bits >> 52) & 0x7ff) - 1023;
			y = Double.longBitsToDouble((bits & ((1L << 52) - 1)) | (1023L << 52));
			// ln(m) is approximated as a rational function of (m−1)/(m+1), then exp·ln 2 is added
			// back. For y = 1, exp = 0 and m = 1, so the sum is 0.
			y = ((y - 1) / (y + 1));
			double sq = y * y;
			y = (((((0.42108737121797973 * sq + -9.637690933686866) * sq + 30.95729282153765) * sq + -24.013917955921052) / (((sq + -8.911109027983123) * sq + 19.48096607008897) * sq + -12.006958977960526) * y) + ((exp) * 0.6931471805599453));
		}
		// Dividing by π gives a value of about ±1 at the clamp bounds and 0 at the equator.
		y = y/Math.PI;
		return y;
	}

	/**
	 * Tries to close a stream. No error is reported if the stream is already
	 * closed or stream closing causes an IOException.
	 * 
	 * @param stream
	 *            The stream to close. Null is ignored.
	 */
	public static void closeStream(InputStream stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			// do nothing
		}
	}

	/**
	 * Tries to close a stream. No error is reported if the stream is already
	 * closed or stream closing causes an IOException.
	 * 
	 * @param stream
	 *            The stream to close. Null is ignored.
	 */
	public static void closeStream(OutputStream stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			// do nothing
		}
	}

	/**
	 * Tries to close a connection. No error is reported if the connection is already
	 * closed or connection closing causes an IOException.
	 * 
	 * @param conn
	 *            The connection to close. Null is ignored.
	 */
	public static void closeConnection(StreamConnection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (IOException e) {
			// do nothing
		}
	}
	
	/**
	 * Accepts 4 to 64 characters drawn only from ASCII letters, digits and % ~ . - _. Null, "abc"
	 * and any string with a space or non-ASCII character give false.
	 */
	public static boolean isValidToken(String token){
		if(token == null){
			return false;
		} else if(0 == token.length()){
			return false;
		} else if( token.length() > 64 || token.length() < 4 ){
			return false;
		} else {
			char ch;
			for( int i = 0; i < token.length(); i++ ){
				ch = token.charAt( i );
				// Empty branches accept the character and move on; only the final else rejects.
				if( ch >= '0' && ch <= '9' ){
				} else if( ch >= 'a' && ch <= 'z' ){
				} else if( ch >= 'A' && ch <= 'Z' ){
				} else if( ch == '%' || ch == '~' || ch == '.' || ch == '-' || ch == '_' ){
				} else {
					return false;
				}
			}
			return true;
		}
	}
	
	/**
	 * This method percent-encodes a string according to RFC 3986
	 * 
	 * @param str the string that needs to be encoded
	 * @return the percent encoded string
	 */
	public static String percentEncode(String str){
		StringBuffer strBuffer = new StringBuffer();
		try {
			// Encodes the UTF-8 bytes, not the chars, so "é" (bytes C3 A9) becomes "%C3%A9". A
			// null str throws inside the try and comes out as the RuntimeException below.
			byte[] bytes = str.getBytes("UTF-8");
			for (int i = 0; i < bytes.length; i++) {
				int ch = bytes[i];
				if (ch < 0) {
					// Java bytes are signed, so adding 256 maps -61 back to 0xC3 = 195.
					ch = 256 + ch;
				}
				// Values up to 15 would give a single hex digit, so a '0' is padded in; byte 10
				// becomes "%0A".
				if (ch <= 15) {
					strBuffer.append("%0" + Integer.toHexString(ch).toUpperCase());
				} else if ( (ch > 47 && ch < 58) || //[0-9]
							(ch > 96 && ch < 123) ||//[a-z]
							(ch > 64 && ch < 91) ||//[A-Z]
							ch == 126 || ch == 46 || ch == 45 || ch == 95) {// ~ . - _
					// Letters, digits and ~ . - _ pass through. Everything else, including space
					// (32 → "%20") and '%' itself (37 → "%25"), is escaped in uppercase hex.
					strBuffer.append( (char) ch);

				} else {
					strBuffer.append("%" + Integer.toHexString(ch).toUpperCase());
				}
			}
		} catch (Exception ex) {
			throw new RuntimeException("An unrecovarable error has occured in the encoding. " + ex.getMessage());
		}
		return strBuffer.toString();
	}	

	/**
	 * Let method wait for object to be notified.
	 * 
	 * @param lock
	 *            object to wait for
	 * @return true if the thread has been interrupted while waiting
	 */
	public static boolean waitForObject(Object lock) {
		boolean wasInterrupted;
		wasInterrupted = false;
		try {
			synchronized (lock) {
				// Waits without a condition loop or timeout, so it returns on the first notify on
				// lock. The caller must recheck whatever it is waiting for.
				lock.wait();
			}
		} catch (InterruptedException e) {
			// We have been interrupted while either waiting or immediate after
			// notify, set flag
			wasInterrupted = true;
		}
		return wasInterrupted;
	}


	/**
	 * Let method wait for object to be notified or given timeout to expire.
	 * 
	 * @param lock
	 *            object to wait for
	 * @param timeout
	 *            number of milliseconds to wait at the maximum
	 * @return true if the thread has been interrupted while waiting
	 */
	public static boolean waitForObject(Object lock, long timeout) {
		boolean wasInterrupted;
		wasInterrupted = false;
		try {
			synchronized (lock) {
				// Under Object.wait, a timeout of 0 waits with no time limit, like the
				// one-argument overload; a negative timeout makes wait throw
				// IllegalArgumentException.
				lock.wait(timeout);
			}
		} catch (InterruptedException e) {
			// We have been interrupted while either waiting or immediate after
			// notify, set flag
			wasInterrupted = true;
		}
		return wasInterrupted;
	}

	/**
	 * Parses a Common message.
	 * Currently only Error and ProtocolVersion messages are supported.
	 * Returns array of 2 string elements:
	 * First contains message type: Error or ProtocolVersion
	 * Error message's second element contains error message
	 * ProtocolVersion message's second element contains protocol version
	 *
	 */
	public static String[] parseCommonMessage(byte[] packetPayload, int offset, int length) {
		String[] result = null;
		DataDecoder dec;
		try {
			// Decodes with the same "Conv-BEB" profile that encodeProtocolVersion writes, so the
			// two must change together.
			dec = new DataDecoder("Conv-BEB",
					packetPayload, offset, length);

			// Decoding starts at the given offset within the payload.
			dec.getStart(14);
			// The outer structure's name field must be "Common" (any case); otherwise result stays
			// null and the call ends in IllegalArgumentException.
			String messageName = dec.getString(13);
			if (messageName.equalsIgnoreCase("Common")) {
				dec.getStart(14);
				String type = dec.getString(13);
				// For "Error", the next field is taken as the message text, whatever its name.
				if (type.equalsIgnoreCase("Error")) {
					String errMsg = dec.getString(10);
					result = new String[] { "Error", errMsg };
				} else if (type.equalsIgnoreCase("ProtocolVersion")) {
					// For "ProtocolVersion", the next field must be of type 10 and named "version"
					// or "versions"; encodeProtocolVersion writes "versions". Any other shape
					// leaves result null.
					if (dec.getType() == 10
							&& (dec.getName().equals("version") || dec
									.getName().equals("versions"))) {
						String protVer = dec.getString(10);
						result = new String[] { "ProtocolVersion", protVer };
					}
				}
			}
			// Both nested structures are closed before returning; a decoder IOException at any
			// step also ends as null and then IllegalArgumentException.
			dec.getEnd(14);
			dec.getEnd(14);
		} catch (IOException e) {
			result = null;
		}

		if (result == null) {
			throw new IllegalArgumentException("Invalid common message");
		}

		return result;

	}

	/**
	 * Returns binary representation of the ProtocolVersion Common message.
	 * @param protVer The value for 'versions' field
	 */
	public static byte[] encodeProtocolVersion(String protVer) {
		// Rejects null up front, before any encoding starts.
		if (protVer == null) {
			throw new NullPointerException();
		}
		DataEncoder enc = new DataEncoder("Conv-BEB");
		// Writes the nesting parseCommonMessage expects: an "event" holding name "Common", then a
		// "message" holding name "ProtocolVersion" and the "versions" string, closed in reverse
		// order.
		enc.putStart(14, "event");
		enc.put(13, "name", "Common");
		enc.putStart(14, "message");
		enc.put(13, "name", "ProtocolVersion");
		enc.put(10, "versions", protVer);
		enc.putEnd(14, "message");
		enc.putEnd(14, "event");

		return enc.getData();
	}
	
	/**
	 * Opens the push service for the given MIDlet, service id and application id.
	 * 
	 * @throws NotificationException 
	 */
	public static synchronized PushService openService(MIDlet midlet, String serviceId, String applicationId, PushNotificationRegistrator listener ) throws NotificationException {
		// Null checks run before the emptiness checks, so length() is never called on null.
		// Because the method is static synchronized, callers on different threads open services
		// one at a time.
		if( midlet == null ){
			throw new NullPointerException( "Null midlet parameter." );
		}
		if( serviceId == null ){
			throw new NullPointerException( "Null serviceId parameter." );
		}
		if( applicationId == null ){
			throw new NullPointerException( "Null applicationId parameter." );
		}
		if( listener == null ){
			throw new NullPointerException( "Null listener parameter." );
		}
						
		if( serviceId.length() == 0 ){
			throw new IllegalArgumentException( "Empty serviceId parameter." );
		}
		if( applicationId.length() == 0 ){
			throw new IllegalArgumentException( "Empty applicationId parameter." );
		}
						
		// The returned object is the SessionManager after connect has run; a NotificationException
		// from connect propagates to the caller.
		SessionManager res = new SessionManager();				
		res.connect( midlet, serviceId, applicationId, listener );
		return res;
	}
	
	/**
	 * Gives access to settings data.
	 */
	public static HistoryProvider getSettings(){
		// Returns the DataManager singleton typed as HistoryProvider.
		return DataManager.getInstance();
	}
	
	
	public static void writeObject( Object object, DataOutputStream outputStream ) throws IOException{
		// The false flag is written before the exception, so a null, even one nested in a
		// collection or array, leaves a partial record in the stream.
		if( object == null ){
			outputStream.writeBoolean(false);
			throw new IllegalArgumentException("!!! object is null !!!");
		}					
		outputStream.writeBoolean(true);
				
		// Storable is tested before Vector and Hashtable, so a Storable subclass of either is
		// written through writeTo. Its tag is the runtime class name, which readObject loads by
		// reflection. The serial version written next is read and skipped by readObject.
		if( object instanceof Storable ){
			Storable storable = (Storable)object;						
			outputStream.writeUTF( object.getClass().getName() );
			outputStream.writeInt( storable.getSerialVersion() );
			storable.writeTo( new StorageWriter( outputStream ) );
			return;
		}
		
		if( object instanceof Vector ){
			Vector vector = (Vector)object;
			// A Vector, or subclass, is tagged with its class name, followed by the element count
			// and each element written recursively.
			outputStream.writeUTF( object.getClass().getName() );
			int len = vector.size();
			outputStream.writeInt( len );
			for( int i = 0; i < len; i++ ){
				writeObject( vector.elementAt( i ), outputStream );
			}
			return;
		}
		
		if( object instanceof Hashtable ){
			Hashtable hashtable = (Hashtable)object;
			// Written as a count followed by alternating key and value records in the table's
			// enumeration order.
			outputStream.writeUTF( object.getClass().getName() );
			outputStream.writeInt( hashtable.size() );
			for( Enumeration e = hashtable.keys(); e.hasMoreElements(); ){
				Object key = e.nextElement();
				writeObject( key, outputStream );
				writeObject( hashtable.get( key ), outputStream );
			}
			return;
		}
		
		if( object instanceof String ){
			String string = (String)object;
			// From here on, values use fixed short tags instead of class names, and readObject
			// matches these tags before falling back to Class.forName.
			outputStream.writeUTF( "String" );
			outputStream.writeUTF( string );
			return;
		}

		if( object instanceof Date ){
			Date date = (Date)object;
			outputStream.writeUTF( "Date" );
			outputStream.writeLong( date.getTime() );
			return;
		}
		
		if( object instanceof Integer ){
			Integer intObj = (Integer)object;
			outputStream.writeUTF( "int" );
			outputStream.writeInt( intObj.intValue() );
			return;
		}

		if( object instanceof Long ){
			Long longObj = (Long)object;
			outputStream.writeUTF( "long" );
			outputStream.writeLong( longObj.longValue() );
			return;
		}

		if( object instanceof Byte ){
			Byte byteObj = (Byte)object;
			outputStream.writeUTF( "byte" );
			outputStream.writeByte( byteObj.byteValue() );
			return;
		}
		
		if( object instanceof Short ){
			Short shortObj = (Short)object;
			outputStream.writeUTF( "short" );
			outputStream.writeShort( shortObj.shortValue() );
			return;
		}

		if( object instanceof Float ){
			Float floatObj = (Float)object;
			outputStream.writeUTF( "float" );
			outputStream.writeFloat( floatObj.floatValue() );
			return;
		}
		
		if( object instanceof Double ){
			Double doubleObj = (Double)object;
			outputStream.writeUTF( "double" );
			outputStream.writeDouble( doubleObj.doubleValue() );
			return;
		}
		
		if( object instanceof Boolean ){
			Boolean boolObj = (Boolean)object;
			outputStream.writeUTF( "bool" );
			outputStream.writeBoolean( boolObj.booleanValue() );
			return;
		}				

		// Any reference array, such as String[], matches here and is tagged ObjectArray, so it is
		// read back as a plain Object[].
		if( object instanceof Object[] ){
			Object[] array = (Object[])object;
			outputStream.writeUTF( "ObjectArray" );
			int len = array.length;
			outputStream.writeInt( len );
			for( int i = 0; i < len; i++ ){
				writeObject( array[i], outputStream );
			}
			return;
		}

		if( object instanceof byte[] ){
			byte[] array = (byte[])object;
			outputStream.writeUTF( "ByteArray" );
			int len = array.length;
			outputStream.writeInt( len );
			for( int i = 0; i < len; i++ ){
				outputStream.writeByte( array[i] );
			}
			return;
		}

		if( object instanceof short[] ){
			short[] array = (short[])object;
			outputStream.writeUTF( "ShortArray" );
			int len = array.length;
			outputStream.writeInt( len );
			for( int i = 0; i < len; i++ ){
				outputStream.writeShort( array[i] );
			}
			return;
		}

		if( object instanceof double[] ){
			double[] array = (double[])object;
			outputStream.writeUTF( "DoubleArray" );
			int len = array.length;
			outputStream.writeInt( len );
			for( int i = 0; i < len; i++ ){
				outputStream.writeDouble( array[i] );
			}
			return;
		}

		if( object instanceof float[] ){
			float[] array = (float[])object;
			outputStream.writeUTF( "FloatArray" );
			int len = array.length;
			outputStream.writeInt( len );
			for( int i = 0; i < len; i++ ){
				outputStream.writeFloat( array[i] );
			}
			return;
		}

		if( object instanceof int[] ){
			int[] array = (int[])object;
			outputStream.writeUTF( "IntArray" );
			int len = array.length;
			outputStream.writeInt( len );
			for( int i = 0; i < len; i++ ){
				outputStream.writeInt( array[i] );
			}
			return;
		}
						
		if( object instanceof long[] ){
			long[] array = (long[])object;
			outputStream.writeUTF( "LongArray" );
			int len = array.length;
			outputStream.writeInt( len );
			for( int i = 0; i < len; i++ ){
				outputStream.writeLong( array[i] );
			}
			return;
		}
						
		// Types without a branch above, such as Character or char[], end here after the true flag
		// and nothing else has been written.
		throw new IOException("Object type not supported: " + object.getClass().getName() );
	}
	
	
	public static Object readObject( DataInputStream inputStream ) throws IOException{
		try{
			Object ret;
			// A false flag stands for null and ends the record.
			if( !inputStream.readBoolean() ){
				return null;
			}
			// The tag is either one of the fixed names below or a class name written for a
			// Storable, Vector or Hashtable.
			String className = inputStream.readUTF();
			if( "int".equals( className ) ){
				ret = new Integer( inputStream.readInt() );
			} else if( "byte".equals( className ) ){
				ret = new Byte( inputStream.readByte() );
			} else if( "short".equals( className ) ){
				ret = new Short( inputStream.readShort() );
			} else if( "long".equals( className ) ){
				ret = new Long( inputStream.readLong() );
			} else if( "float".equals( className ) ){
				ret = new Float( inputStream.readFloat() );
			} else if( "double".equals( className ) ){
				ret = new Double( inputStream.readDouble() );
			} else if( "bool".equals( className ) ){
				ret = new Boolean( inputStream.readBoolean() );
			} else if( "String".equals( className ) ){
				ret = inputStream.readUTF();
			} else if( "Date".equals( className ) ){
				ret = new Date( inputStream.readLong() );
			} else if( "ObjectArray".equals( className ) ){
				// Array lengths go through readLength, so a negative count fails as IOException
				// instead of a NegativeArraySizeException. A truncated stream fails from the
				// DataInputStream reads.
				int len = readLength( inputStream );
				ret = new Object[len];
				Object[] array = (Object[])ret;
				for( int i = 0; i < len; i++ ){
					array[i] = readObject( inputStream );
				}
			} else if( "ByteArray".equals( className ) ){
				int len = readLength( inputStream );
				ret = new byte[len];
				byte[] array = (byte[])ret;
				for( int i = 0; i < len; i++ ){
					array[i] = inputStream.readByte();
				}
			} else if( "LongArray".equals( className ) ){
				int len = readLength( inputStream );
				ret = new long[len];
				long[] array = (long[])ret;
				for( int i = 0; i < len; i++ ){
					array[i] = inputStream.readLong();
				}
			} else if( "ShortArray".equals( className ) ){
				int len = readLength( inputStream );
				ret = new short[len];
				short[] array = (short[])ret;
				for( int i = 0; i < len; i++ ){
					array[i] = inputStream.readShort();
				}
			} else if( "DoubleArray".equals( className ) ){
				int len = readLength( inputStream );
				ret = new double[len];
				double[] array = (double[])ret;
				for( int i = 0; i < len; i++ ){
					array[i] = inputStream.readDouble();
				}
			} else if( "FloatArray".equals( className ) ){
				int len = readLength( inputStream );
				ret = new float[len];
				float[] array = (float[])ret;
				for( int i = 0; i < len; i++ ){
					array[i] = inputStream.readFloat();
				}
			} else if( "IntArray".equals( className ) ){
				int len = readLength( inputStream );
				ret = new int[len];
				int[] array = (int[])ret;
				for( int i = 0; i < len; i++ ){
					array[i] = inputStream.readInt();
				}					
			} else {
				// The class is checked for Vector, Hashtable or Storable before newInstance runs,
				// so no other class is instantiated from stream data. A public no-argument
				// constructor is required.
				Class cls = Class.forName( className );
				if( !Vector.class.isAssignableFrom( cls )
						&& !Hashtable.class.isAssignableFrom( cls )
						&& !Storable.class.isAssignableFrom( cls ) ){
					throw new IOException("Object type not supported: " + className );
				}
				ret = cls.newInstance();
								
				if( ret instanceof Vector ){
					Vector vector = (Vector)ret;
					// Vector and Hashtable counts are read with readInt directly, so a negative
					// count yields an empty collection.
					int len = inputStream.readInt();
					for( int i = 0; i < len; i++ ){
						vector.addElement( readObject( inputStream ) );
					}
				} else if( ret instanceof Hashtable ){
					Hashtable hashtable = (Hashtable)ret;
					int len = inputStream.readInt();
					for( int i = len; i > 0; i-- ){
						Object key = readObject( inputStream );
						hashtable.put( key, readObject( inputStream ) );
					}						
				} else if( ret instanceof Storable ){
					Storable storable = (Storable)ret;
					// Reads and discards the serial version written by writeObject before the
					// object reads its own fields.
					inputStream.readInt();
					storable.readFrom( new StorageReader( inputStream ) );
				} else {
					throw new IOException("Object type not supported: " + ret.getClass().getName() );
				}
			}
			return ret;
		} catch( InstantiationException e ){
			e.printStackTrace();
			throw new IOException( e.getClass().getName() + ": " + e.getMessage() );
		} catch( IllegalAccessException e ){
			e.printStackTrace();
			throw new IOException( e.getClass().getName() + ": " + e.getMessage() );
		} catch( ClassNotFoundException e ){
			e.printStackTrace();
			throw new IOException( e.getClass().getName() + ": " + e.getMessage() );
		} 
	}

	/**
	 * Shared by the array branches of readObject; a count of 0 is allowed and gives an empty
	 * array.
	 */
	private static int readLength( DataInputStream inputStream ) throws IOException{
		int len = inputStream.readInt();
		if( len < 0 ){
			throw new IOException("Invalid length: " + len );
		}
		return len;
	}

	public static boolean parseBoolean(String attr){
		// Only "true" in any case gives true; null, "yes" or "1" give false.
		if (attr != null && attr.equalsIgnoreCase("true"))
			return true;

		return false;
	}
	
	public static String formatDateTime(long millis)
	{
		// Calendar.getInstance uses the default time zone, so the same millis can format
		// differently on another device setting.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(millis));
		String str = "";
		// Adding 100 and dropping the first char pads to two digits: month 7 gives "107", then
		// "07". The full layout is MM.dd.yyyy HH:mm:ss.SSS.
		str += String.valueOf(toOneBasedMonth(calendar.get(Calendar.MONTH)) + 100).substring(1);	
		str += "." ;
		str += String.valueOf(calendar.get(Calendar.DAY_OF_MONTH) + 100).substring(1);
		str += ".";
		str += String.valueOf(calendar.get(Calendar.YEAR));
		str += " ";
		str += String.valueOf(calendar.get(Calendar.HOUR_OF_DAY) + 100).substring(1);
		str += ":";
		str += String.valueOf(calendar.get(Calendar.MINUTE) + 100).substring(1);
		str += ":";
		str += String.valueOf(calendar.get(Calendar.SECOND) + 100).substring(1);
		str += ".";
		// Adding 1000 pads milliseconds to three digits: 5 gives "1005", then "005".
		str += String.valueOf(calendar.get(Calendar.MILLISECOND) + 1000).substring(1);

		return str;
	}

	/**
	 * Today's date as yyyy-MM-dd, using the same two-digit padding.
	 */
	public static String formatDate() {
		Calendar calendar = Calendar.getInstance();
		String str = "";
		str += String.valueOf(calendar.get(Calendar.YEAR)); 
		str += "-";
		str += String.valueOf(toOneBasedMonth(calendar.get(Calendar.MONTH)) + 100).substring(1);		
		str += "-";
		str += String.valueOf(calendar.get(Calendar.DAY_OF_MONTH) + 100).substring(1);

		return str;
	}
	
	/**
	 * Today's date as ddMMyyyy with no separators; day 5 of month 9 gives "0509" followed by the
	 * four-digit year.
	 */
	public static String formatDateCompact() {
		Calendar calendar = Calendar.getInstance();
		String str = "";
		str += String.valueOf(calendar.get(Calendar.DAY_OF_MONTH) + 100).substring(1); 
		str += String.valueOf(toOneBasedMonth(calendar.get(Calendar.MONTH)) + 100).substring(1);
		str += String.valueOf(calendar.get(Calendar.YEAR));

		return str;
	}
	
	public static String formatMessageTime(long time) {
		// Date formats: 
		// only time (when same day EX: 10:32)
		// yesterday (when time was yesterday)
		// only date (when year is the same) 
		// date and year (when year is different) 
		
		long currentTime = System.currentTimeMillis();
		// Tested in order: same calendar day gives "HH:mm", then the day 24 hours earlier gives
		// the localized "YESTERDAY", then the same year gives day/month, else day/month/year.
		if (isSameDay(time, currentTime)) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date(time));
			return String.valueOf(calendar.get(Calendar.HOUR_OF_DAY) + 100).substring(1) + ":"
						+ String.valueOf(calendar.get(Calendar.MINUTE) + 100).substring(1);
		}
		else if (isSameDay(time, currentTime - 24 * 60 * 60 * 1000)) {
			Localizer localizer = AppContext.getInstance().getLocalizer();
			return localizer.getString( "YESTERDAY" );
		}
		else if (getYear(time).equalsIgnoreCase(getYear(currentTime))) {
			// getDayOfMonth returns a String, so the '/' char and the int month are appended as
			// text: day 5 of month 9 gives "05/9", with an unpadded month.
			return getDayOfMonth(time) + '/' + getMonth(time);
		}
		else {
			return getDayOfMonth(time) + '/' + getMonth(time) + '/' + getYear(time);
		}
	}
	
	private static boolean isSameDay(long time1, long time2) {
		// Days match only when the padded day, the localized month name and the year string all
		// match, so this needs AppContext's localizer to be ready.
		if (getDayOfMonth(time1).equalsIgnoreCase(getDayOfMonth(time2)) &&
				getMonthName(time1).equalsIgnoreCase(getMonthName(time2)) &&
				getYear(time1).equalsIgnoreCase(getYear(time2))) {
			return true;
		}
		return false;
	}
	
	private static int toOneBasedMonth(final int month){
		// Maps Calendar month constants to 1 through 12, so formatting does not depend on the
		// constants' numbering; anything else maps to 1.
		switch (month) {
			case Calendar.JANUARY:
				return 1;
			case Calendar.FEBRUARY:
				return 2;
			case Calendar.MARCH:
				return 3;
			case Calendar.APRIL:
				return 4;
			case Calendar.MAY:
				return 5;
			case Calendar.JUNE:
				return 6;
			case Calendar.JULY:
				return 7;
			case Calendar.AUGUST:
				return 8;
			case Calendar.SEPTEMBER:
				return 9;
			case Calendar.OCTOBER:
				return 10;
			case Calendar.NOVEMBER:
				return 11;
			case Calendar.DECEMBER:
				return 12;
			default:
				return 1;
		}
	}
	
	private static int getMonth(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		// Relies on Calendar.MONTH counting from 0, so January gives 1; formatMessageTime appends
		// this unpadded.
		return calendar.get(Calendar.MONTH) + 1;
	}
	
	private static String getMonthName(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		String retString = "";
		Localizer localizer = AppContext.getInstance().getLocalizer();

		// Only comparisons in isSameDay use the localized name. A month outside the cases would
		// leave the empty string.
		switch (calendar.get(Calendar.MONTH)) {
			case Calendar.JANUARY :
				retString = localizer.getString( "JANUARY" );
				break;
			case Calendar.FEBRUARY :
				retString = localizer.getString( "FEBRUARY" );
				break;
			case Calendar.MARCH :
				retString = localizer.getString( "MARCH" );
				break;
			case Calendar.APRIL :
				retString = localizer.getString(  "APRIL" );
				break;
			case Calendar.MAY :
				retString = localizer.getString( "MAY" );
				break;
			case Calendar.JUNE :
				retString = localizer.getString( "JUNE" );
				break;
			case Calendar.JULY :
				retString = localizer.getString( "JULY" );
				break;
			case Calendar.AUGUST :
				retString = localizer.getString( "AUGUST" );
				break;
			case Calendar.SEPTEMBER :
				retString = localizer.getString( "SEPTEMBER" );
				break;
			case Calendar.OCTOBER :
				retString = localizer.getString( "OCTOBER" );
				break;
			case Calendar.NOVEMBER :
				retString = localizer.getString( "NOVEMBER" );
				break;
			case Calendar.DECEMBER :
				retString = localizer.getString( "DECEMBER" );
				break;
		}
		return retString;
	}

	private static String getDayOfMonth(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		// Always two digits, from the same +100 padding, so day 3 gives "03".
		return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH) + 100).substring(1);
	}
	
	private static String getYear(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(time));
		return String.valueOf(calendar.get(Calendar.YEAR));
	}
	
	public static byte[] readAllBytes(InputStream is) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Reads in 16 KB chunks until read returns -1; an empty stream gives an empty array. The
		// stream is left open for the caller to close.
		byte[] buffer = new byte[16384];
		int length = 0; 

		while ((length = is.read(buffer, 0, buffer.length)) != -1) {
			output.write(buffer, 0, length);
		}

		output.flush();

		return output.toByteArray();
	}


	public static Vector split(String s, String delimeter) {
		Vector vec = new Vector();

		// Cuts at each delimiter in turn. Empty pieces are dropped, so "a,,b," split on "," gives
		// [a, b], and "" gives an empty Vector.
		while (s.indexOf(delimeter) >= 0) {
			String tmp = s.substring(0, s.indexOf(delimeter));
			s = s.substring(s.indexOf(delimeter) + delimeter.length());
			if (!tmp.equalsIgnoreCase("")) {
				vec.addElement(tmp);
			}
		}
		if (!s.equalsIgnoreCase("")) {
			vec.addElement(s);
		}
		return vec;
	}

	public static String[] splitToArray(String s, String delimeter) {
		Vector vec = split(s, delimeter);
		// Copies the Vector from split into a String array of the same size and order.
		String[] array = new String[vec.size()];
		for (int i = 0; i < vec.size(); i++) {
			array[i] = (String) vec.elementAt(i);
		}
		return array;
	}


	public static String replaceAll(String data, String target, String replacement) {
		StringBuffer result = new StringBuffer();
		while (true) {
			// Each search starts after the last replacement, so inserted text is never rescanned:
			// replaceAll("a.b.c", ".", "-") gives "a-b-c".
			int pos = data.indexOf(target);
			if (pos == -1) {
				break;
			}
			result.append(data.substring(0, pos) + replacement);
			data = data.substring(pos + target.length());
		}
		result.append(data);
		return result.toString();
	}
	
	/**
	 * This method encodes string according to x-www-form-urlencoded rules.
	 */
	public static String formEncode(String data) throws IOException {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		DataOutputStream oos = new DataOutputStream(ba);
		StringBuffer urlEncodeStr = new StringBuffer();
		// writeUTF writes modified UTF-8, where no character needs more than three bytes. Text
		// whose encoded form exceeds 65535 bytes makes it throw UTFDataFormatException.
		oos.writeUTF(data);

		ByteArrayInputStream bais = new ByteArrayInputStream(ba.toByteArray());

		// skip the two length bytes written by writeUTF
		bais.read();
		bais.read();
		int b = bais.read();
		while (b >= 0) {

			// Letters, digits and . - * _ pass through, and a space becomes '+'. Unlike
			// percentEncode, '~' is escaped, '*' is not, and the hex is lowercase.
			if ( ((b >= 'a') && (b <= 'z')) || ((b >= 'A') && (b <= 'Z')) || ((b >= '0') && (b <= '9')) || b == '.' || b == '-' || b == '*' || b == '_') {

				urlEncodeStr.append((char) b);
			}
			else if (b == ' ') {
				urlEncodeStr.append('+');
			}
			else if (b < 0x80) { // one byte code
				appendHex(b, urlEncodeStr);
			}
			else if (b < 0xc0 + 32) { // two byte code
				appendHex(b, urlEncodeStr);
				appendHex(bais.read(), urlEncodeStr);

			}
			else if (b < 0xe0 + 16) { // three byte code
				appendHex(b, urlEncodeStr);
				appendHex(bais.read(), urlEncodeStr);
				appendHex(bais.read(), urlEncodeStr);
			}
			b = bais.read();
		}

		return urlEncodeStr.toString();
	}
	
	private static void appendHex(int i, StringBuffer to) {
		to.append('%');
		// Pads single hex digits, so 10 becomes "%0a".
		if (i < 16)
			to.append('0');
		to.append(Integer.toHexString(i));
	}
	public static Subscription parseSubscription(BinaryReader reader, ResourcePath channelPath) {
		// Java evaluates arguments left to right, so the reader consumes jid, application, to_mod
		// and state in that order. This overload takes the channel path from the caller instead of
		// reading it.
		return new Subscription(
				JidIo.readJid("jid", reader),
				reader.expectNamed("application").getStringValue(),
				reader.expectNamed("to_mod").getStringValue(),
				reader.expectNamed("state").getShort(),
				channelPath);
	}
	
	public static Subscription parseSubscription(BinaryReader reader) {
		// Same field order as the overload above, then channel_path is read last through
		// parseChannelPath.
		return new Subscription(
				JidIo.readJid("jid", reader),
				reader.expectNamed("application").getStringValue(),
				reader.expectNamed("to_mod").getStringValue(),
				reader.expectNamed("state").getShort(),
				parseChannelPath(reader));
	}
	
	public static ChannelInfo parsePayload(BinaryReader reader) {
		ChannelInfo payload = null;
		// The "haspayload" flag decides whether content, type and encoding follow; when it is
		// false nothing more is read and null is returned.
		boolean hasPayload = reader.expectNamed("haspayload").getBoolean();
		if (hasPayload) {
			String content = reader.expectNamed("content").getTextValue();
			String anObject = reader.expectNamed("type").getTextValue();
			String encoding = reader.expectNamed("encoding").getTextValue();
			payload = new ChannelInfo(content, anObject, encoding);
		}
		return payload;
	}
	
	public static ResourcePath parseChannelPath(BinaryReader reader) {
		return new ResourcePath(reader.expectNamed("channel_path").getTextValue());
	}
	
	public static String parseMessageId(BinaryReader reader) {
		// Unlike the other readers here, this one also checks the field's type code, 10.
		return reader.expectNamedType("msg_id", 10).getStringValue();
	}
	
	public static String parseAppId(BinaryReader reader) {
		String appId = reader.expectNamed("app_id").getStringValue();
		// A blank app_id is reported as null, so callers test only for null.
		return CommonUtil.isBlank(appId) ? null : appId;
	}
	
	public static void setServiceId(BinaryWriter writer, String serviceId) {
		writer.writeString("service_id", serviceId);
	}
	
	// Try connection to JID for timeout time
	public static Marker connectWithRetry(long timeout, long retryTime) {
		JidIo anObject = null;
		long currentTimeMillis = System.currentTimeMillis();
		// The elapsed time is checked only before each attempt, so the total can exceed timeout by
		// up to one open plus one retryTime sleep. Interrupts during the sleep are swallowed and
		// the loop continues.
		while (anObject == null && (System.currentTimeMillis() - currentTimeMillis) < timeout) {
			try {
				anObject = new JidIo();
				anObject.open();
			} catch (IOException exception) {
				// A failed open closes the partly opened object and nulls it, which also keeps the
				// loop going.
				anObject.close();
				anObject = null;
				try {
					Thread.sleep(retryTime);
				} catch (InterruptedException exception2) {
				}
			}
		}
		if (anObject == null) {
			// When time runs out, ReasonException(10, 0) is thrown unchecked through rethrow,
			// since this method declares no checked exceptions.
			throw rethrow(new ReasonException(10, (byte) 0));
		}
		return anObject;
	}
	
	// Try connection for up to 3 seconds, retrying every second
	public static DefaultIo connectDefault() {
		DefaultIo anObject = null;
		long currentTimeMillis = System.currentTimeMillis();
		// The elapsed check comes before each attempt, so with quick failures attempts start near
		// 0, 1 and 2 seconds; after the 3-second window the same ReasonException(10, 0) is
		// rethrown unchecked.
		while (anObject == null && (System.currentTimeMillis() - currentTimeMillis) < 3000) {
			try {
				anObject = new DefaultIo();
				anObject.open();
			} catch (IOException exception) {
				anObject.close();
				anObject = null;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException exception2) {
				}
			}
		}
		if (anObject == null) {
			throw rethrow(new ReasonException(10, (byte) 0));
		}
		return anObject;
	}
	
	public static String parseOptionalString(String fieldName, BinaryReader reader) {
		// A blank value comes back as null, the same rule parseAppId applies.
		final String str = reader.expectNamed(fieldName).getTextValue();
		return CommonUtil.isBlank(str) ? null : str;
	}
	
	// Try connection to JID for 1 minute and if fails, throw exception
	public static Marker connectWithTimeout(String userName, String authenticator) throws ReasonException {
		JidIo anObject = null;
		long currentTimeMillis = System.currentTimeMillis();
		// With 10-second sleeps and the check before each attempt, quick failures allow about six
		// attempts within the minute.
		while (anObject == null && (System.currentTimeMillis() - currentTimeMillis) < 60000) {
			try {
				anObject = new JidIo(userName, authenticator);
				anObject.open();
			} catch (IOException exception) {
				anObject.close();
				anObject = null;
				try {
					Thread.sleep(10000);
				} catch (InterruptedException exception2) {
				}
			}
		}
		if (anObject == null) {
			// ReasonException is declared here, so it is thrown directly rather than through
			// rethrow.
			throw new ReasonException(10, (byte) 0);
		}
		try {
			// Login runs only after open succeeds. On a failed login the connection is closed
			// before the exception is rethrown, so callers never get a connection that is open but
			// not logged in.
			anObject.login();
		} catch (ReasonException exception3) {
			anObject.close();
			throw exception3;
		}
		return anObject;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is erased, so the cast never checks anything and the original Throwable is thrown
		// unchanged, checked or not. The RuntimeException return type lets callers write "throw
		// rethrow(e)" so the compiler sees that control ends there; the method never returns
		// normally.
		throw (T) thrown;
	}
}
