package com.jalreren.s40.util;

import java.util.Vector;

/**
 * Utility methods to work with strings
 */
public class StringUtils {
        
        /**
         * Splits given string by given separator
         * @param original original string
         * @param separator separator substring
         * @return array of tokens
         */
        public static String[] split(String original, String separator) {
                // Empty tokens are dropped, so "a,,b" gives two elements and an empty string gives
                // none.
                Vector nodes = splitV(original, separator);
                String[] result = new String[nodes.size()];
                for (int i = 0; i < nodes.size(); i++) {
                        result[i] = (String) nodes.elementAt(i);
                }
                return result;
        }
        
        /**
         * Splits given string by given separator
         * @param original original string
         * @param separator separator substring
         * @return vector of tokens
         */
        public static Vector splitV(String original, String separator) {
                // The separator must be non-empty: with "" indexOf returns 0 each time, the string
                // never shrinks and the loop never ends.
                Vector nodes = new Vector();
                int index = original.indexOf(separator);
                String tmp = "";
                while(index >= 0) {
                        tmp = original.substring(0, index);
                        if( tmp.equalsIgnoreCase( "" ) == false ) {
                                nodes.addElement(tmp);
                        }
                        // Only the first separator occurrence is removed each pass; with "a::b"
                        // and ":" the middle empty token is skipped.
                        original = original.substring(index + separator.length());
                        index = original.indexOf(separator);
                }
                if( original.equalsIgnoreCase( "" ) == false ) {
                        nodes.addElement(original);
                }
                return nodes;
        }
        
}
