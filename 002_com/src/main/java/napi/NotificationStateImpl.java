package napi;

import com.nokia.notifications.NotificationState;

/**
 * Implementation of NotificationState holding the session error code and the session state.
 */
public final class NotificationStateImpl implements NotificationState {
    // error code of the session
    private final int errorCode;
    // current state code for the session
    private final int sessionStateCode;
    /**
     * Constructs the state with an error code (0 to 17) and a session state (0 to 2).
     */
    public NotificationStateImpl(int errorCode, int sessionStateCode) {
        // Both codes are range checked; the session code only passes values that fall within these
        // ranges.
        if (errorCode < 0 || errorCode > 17) {
            throw new IllegalArgumentException("sessionError is invalid");
        }
        if (sessionStateCode < 0 || sessionStateCode > 2) {
            throw new IllegalArgumentException("sessionState is invalid");
        }
        this.errorCode = errorCode;
        this.sessionStateCode = sessionStateCode;
    }
    /**
     * Gets the error code of the session.
     */
    public final int getSessionError() {
        return errorCode;
    }
    /**
     * Gets the state code for the session.
     */
    public final int getSessionState() {
        return sessionStateCode;
    }
    /**
     * Gets a string representation of this information object's session state and error.
     */
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("NotificationStateImpl[");
        sb.append("sessionError=").append(errorCode).append(",");
        sb.append("sessionState=").append(sessionStateCode);
        sb.append("]");
        return sb.toString();
    }
}
