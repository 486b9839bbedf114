package app;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

/**
 * A collection of utility methods.
 */
public final class CommonUtil {

    /**
     * Array containing the names of the days of the week.
     */
    private static final String[] DATE_WEEKDAY = new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
   
    /**
     * Array containing the names of the months of the year.
     */
    private static final String[] DATE_MONTH = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
            "Sep", "Oct", "Nov", "Dec"};
    
    /**
     * If the java.security.Signature class is available.
     */
    private final static boolean signatureSupported;
    
    /**
     * Characters treated as whitespace by the isWhitespace method.
     */
    private static final char[] whitespaceChars = new char[] {' ', '\t', '\n', '\r'};
    
    static {
        // These probes discard their results; only the Signature check is stored.
        if ("+11111111111".equals(System.getProperty("wireless.messaging.sms.smsc"))) {
        }
        try {
            Class.forName("javax.microedition.io.file.FileConnection");
        } catch (Throwable t) {
        }
        // A Throwable is caught because on devices without the class, Class.forName may fail with
        // an Error as well as an exception.
        boolean tmp = false;
        try {
            Class.forName("java.security.Signature");
            tmp = true;
        } catch (Throwable t) {
        }
        signatureSupported = tmp;
        try {
            Class.forName("org.xml.sax.helpers.DefaultHandler");
        } catch (Throwable t) {
        }
        try {
            Class.forName("com.nokia.mid.ui.VirtualKeyboard");
        } catch (Throwable t) {
        }
        String strSlots = System.getProperty("com.nokia.multisim.slots");
        if (strSlots != null) {
            try {
                Integer.parseInt(strSlots);
            } catch (Throwable t) {
            }
        }
        try {
            Class.forName("com.nokia.mid.ui.badge.Badge");
        } catch (Throwable t) {
        }
    }

    /**
     * isSignatureSupported - if Signature CLDC class is supported
     * @return TRUE if Signature class is supported, otherwise returns FALSE.
     */
    public static boolean isSignatureSupported() {
        return signatureSupported;
    }
    
    /**
     * Calculates the SHA-1 digest of a given byte array.
     * @param data
     * @return SHA-1 digest of the provided data
     * @throws IllegalArgumentException if the data argument is null
     */
    public static byte[] sha1(byte[] data) throws DigestException, NoSuchAlgorithmException{
        if (data == null) throw new IllegalArgumentException();
        // SHA-1 output is always 20 bytes, so the buffer matches the full digest.
        byte[] sha1 = new byte[20];
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(data, 0, data.length);
        md.digest(sha1, 0, sha1.length);
        return sha1;
    }

    /**
     * Encodes Url
     */
    static public String urlEncode(String str) {
        // reserved, unsafe and control characters are encoded as '%HEX'
        str = encodeChars(str, new char[] {
            '%', '+', ';', '/', '?', ':', '@', '&', '=', '$', ',', '<', '>', '#', '\"',
            '!', '(', ')', '\'', '[', ']', '\\', '^', '`', '{', '|', '}', '~', (char) 127});
        // Control characters 0 to 31 are encoded too, e.g. a tab (9) becomes "%09".
        char[] code = new char[32];
        for(char i = 0; i < code.length; i++){
            code[i] = i;
        }
        // '%' is first in the earlier list, so only '%' signs from the input are escaped; the '%'
        // signs added here are never escaped a second time.
        str = encodeChars(str, code);
        // space -> +
        return str.replace(' ', '+');
    }
    
    /**
     * Encodes selected characters without using regular expressions.
     * @param s the URL param string
     * @param chars character(s) to be encoded
     * @return encoded param string
     */
    public static String encodeChars(String s, char[] chars) {
        if (s == null) return null;
        for (int i = 0; i < chars.length; i++) {
            int start = 0;
            String repl = null;
            while ((start = s.indexOf(chars[i], start)) != -1) {
                if (repl == null) {
                    // Hex of a single char, padded to two digits: '\n' gives "A" and then "%0A".
                    repl = Integer.toHexString(chars[i]).toUpperCase();
                    if (repl.length() == 1) {
                        repl = "%" + "0" + repl;
                    } else if (repl.length() <= 2) {
                        repl = "%" + repl;
                    } else {
                        // Chars above 0xFF give three or more hex digits; repl is still null, so
                        // the loop does not move on from here.
                        continue;
                    }
                }
                s = s.substring(0, start) + repl + s.substring(start + 1);
                // Skips past the inserted escape so its own characters are not scanned again.
                start += repl.length();
            }
        }
        return s;
    }
    
    public static String getMobileNetworkCode(){
        String mnc = System.getProperty("com.nokia.mid.networkID");
        // Returns the first three characters, or null when the property is missing or shorter.
        if (mnc != null && mnc.length() >= 3) return mnc.substring(0,3);
        return null;
    }
    
    public static boolean isBlank(String s){
    	return s == null || s.trim().length() == 0;
    }
    
    public static boolean isWhitespace(char c) {
        for (int i = 0; i < whitespaceChars.length; i++) {
            if (whitespaceChars[i] == c) return true;
        }
        return false;
    }
    
    /**
     * Keeps empty segments: "/a/b" gives ["", "a", "b"] and "" gives [""]. Throws on null.
     */
    public static String[] split(String s) {
		int idx = 0;
		int next = 0;
		Vector v = new Vector();
		while (true) {
			next = s.indexOf('/', idx);
			if (next < 0) break;
			v.addElement(s.substring(idx, next));
			idx = next + 1;
		}
		v.addElement(s.substring(idx));

		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}
    
    public static final String getPlatform() {
        return System.getProperty("microedition.platform");
    }
    
    
	public static ProductInfo openDefaultConnection() {
		ProductInfoConnection conn = null;
		try {
			conn = ProductInfoConnection.create();
			// Any failure gives null; the connection is still closed in finally.
			return conn.readProductInfo();
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}
    
}
