package app;

/**
 * Checked exception for bytes that break the expected element layout or names.
 */
public final class MessageFormatException extends Exception {
    public MessageFormatException() {}
    public MessageFormatException(String message) {
        super(message);
    }
} // MessageFormatException
