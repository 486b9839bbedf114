package app;

/**
 * Checked exception carrying the text of a reply whose result was not OK.
 */
public final class ServiceException extends Exception {
    public ServiceException(String errorMessage) {
        super(errorMessage);
    }
} // ServiceException
