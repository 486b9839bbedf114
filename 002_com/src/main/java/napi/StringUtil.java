/*
 * String helpers for percent-encoding chosen characters, testing for blanks and whitespace, and
 * splitting on one character. The static block fills the whitespace table that isWhitespace reads
 * and runs the platform probes noted there.
 */
package napi;

import java.util.Vector;

public final class StringUtil {
    private static final char[] WHITESPACE;
    
    private StringUtil() {
    }
    
    /**
     * Handles each char in mustEncode in turn, each pass working on the output of the ones before.
     * So a '%' listed after another char also encodes the percent signs that the earlier pass
     * produced. Each match becomes '%' plus two uppercase hex digits: '%' gives "%25" and a tab
     * gives "%09".
     */
    public static String percentEncode(String s, final char[] mustEncode) {
        if (s == null) {
            return null;
        }
        for (int i = 0; i < mustEncode.length; ++i) {
            int from = 0;
            String encoded = null;
            while ((from = s.indexOf(mustEncode[i], from)) != -1) {
                if (encoded == null) {
                    encoded = Integer.toHexString(mustEncode[i]).toUpperCase();
                    if (encoded.length() == 1) {
                        encoded = '%' + "0" + encoded;
                    }
                    else {
                        if (encoded.length() > 2) {
                            continue;
                        }
                        encoded = '%' + encoded;
                    }
                }
                s = s.substring(0, from) + encoded + s.substring(from + 1);
                // Moving past the inserted text stops the loop from matching the '%' it just wrote
                // when the char being encoded is '%' itself.
                from += encoded.length();
            }
        }
        return s;
    }
    
    public static boolean isBlank(final String string) {
        return string == null || string.trim().length() == 0;
    }
    
    /**
     * Only space, tab, newline and carriage return count.
     */
    public static boolean isWhitespace(final char ch) {
        for (int i = 0; i < StringUtil.WHITESPACE.length; ++i) {
            if (StringUtil.WHITESPACE[i] == ch) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Keeps empty parts and always returns at least one part. "a,,b" gives "a", "" and "b", while
     * "" gives a single empty string, and a trailing separator adds a final empty part.
     */
    public static String[] split(final String string, final char ch) {
        final Vector parts = new Vector<String>();
        int from = 0;
        int to;
        while ((to = string.indexOf(ch, from)) >= 0) {
            parts.addElement(string.substring(from, to));
            from = to + 1;
        }
        parts.addElement(string.substring(from));
        final String[] arr = new String[parts.size()];
        parts.copyInto(arr);
        return arr;
    }
    
    static {
        final String[] daysOfTheWeek = new String[] { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
        final String[] monthsOfTheYear = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
        WHITESPACE = new char[] { ' ', '\t', '\n', '\r' };
        final String providerSms = System.getProperty("wireless.messaging.sms.smsc");
        "+11111111111".equals(providerSms);
        // Probes for optional platform APIs; the results are not kept.
        try {
            Class.forName("javax.microedition.io.file.FileConnection");
        }
        catch (final Throwable caught) {
        }
        try {
            Class.forName("java.security.Signature");
        }
        catch (final Throwable caught2) {
        }
        try {
            Class.forName("org.xml.sax.helpers.DefaultHandler");
        }
        catch (final Throwable caught3) {
        }
        try {
            Class.forName("com.nokia.mid.ui.VirtualKeyboard");
        }
        catch (final Throwable caught4) {
        }
    }
}
