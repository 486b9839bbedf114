/*
 * Converts between hex text and bytes and guesses text direction through static helpers, and
 * lazily builds one shared instance whose only instance method returns a fixed location mode.
 */
package com.jalreren.s40.codec;

public class HexCodec {
	
	/**
	 * Volatile so a thread that sees a non-null value outside the lock also sees a fully built
	 * object.
	 */
	private static volatile HexCodec instance = null;
	
	private static Class instanceClass = null;
	
	/**
	 * Double-checked creation: the unlocked test avoids locking once the object exists, and the
	 * retest under the Class monitor stops two racing threads from each creating one.
	 */
	public static HexCodec getInstance() {
		if (null == instance) {
			Class cls = instanceClass;
			if (null == instanceClass) {
				instanceClass = cls = loadClass("com.jalreren.s40.codec.HexCodec");
			}
			synchronized (cls) {
				if (null == instance) {
					instance = new HexCodec();
				}
			}
		}
		return instance;
	}
    
    /**
     * Two hex digits make one byte, the high digit shifted left four: "0aff" gives {0x0a, (byte)
     * 0xff}. Null or empty input returns null, and an odd length makes charAt(i + 1) throw.
     */
    public static byte[] hexToBytes(String hex) {
    	byte[] result = null;
        if (hex != null && hex.length() > 0) {
	        int len = hex.length();
	        result = new byte[len / 2];
	        for (int i = 0; i < len; i += 2) {
	            result[i / 2] = (byte) (
	                (Character.digit(hex.charAt(i), 16) << 4) +
	                Character.digit(hex.charAt(i + 1), 16));
	        }
        }
        return result;
    }
    
    /**
     * Masking with 0xFF maps negative bytes to 0..255, so (byte) -1 becomes 255 and then "ff";
     * output is lowercase, and null or empty input returns null rather than an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
    	String result = null;
        if (bytes != null && bytes.length > 0) {
    	    char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
    	    char[] hexChars = new char[bytes.length << 1];
    	    for (int j = 0; j < bytes.length; j++) {
    	        int v = bytes[j] & 0xFF;
    	        hexChars[j << 1] = hexArray[v / 16];
    	        hexChars[(j << 1) + 1] = hexArray[v % 16];
    	    }
    	    result = new String(hexChars);
        }
        return result;
    }
    
    /**
     * Finds the first character that is neither a digit nor ASCII space or punctuation; text made
     * only of those, such as "12-3", is never right to left, while a digit followed by a Hebrew
     * letter is.
     */
    public static boolean isRightToLeft(String string) {
		boolean result = false;
    	if (string != null && string.length() > 0) {
    		boolean hasSpecialSymbols = false;
    		char ch = string.charAt(0);
    		for (int i = 0; i < string.length(); ++i) {
				ch = string.charAt(i);
    			if (!Character.isDigit(ch) && !(((ch >= ' ') && (ch <= '/')) || ((ch >= ':') && (ch <= '@')))) {
    				hasSpecialSymbols = true;
    				break;
    			}
    		}
    		// the first letter-like character decides: Arabic or Hebrew ranges
    		if (hasSpecialSymbols && ((ch >= '\u0600') && (ch <= '\u06FF') || (ch >= '\u05BE') && (ch <= '\u05f4'))) {
				result = true;
			}
    	}
    	return result;
    }

    /**
     * The location method value that the location helper passes to the provider for its WPS and GPS
     * queries.
     */
    public int getWPSModeForLocation() {
        return 393240;
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so
     * getInstance needs no throws clause.
     */
    private static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
