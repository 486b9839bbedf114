/*
 * Checked exception for message data whose elements are not as expected.
 */
package napi;

public final class ParseException extends Exception {

    public ParseException() {
    }

    public ParseException(String message) {
        super(message);
    }
}
