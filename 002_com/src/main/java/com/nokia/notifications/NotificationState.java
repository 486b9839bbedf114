package com.nokia.notifications;

/**
 * The states are ints from 0 to 2, separate from the error code that getSessionError reports with
 * the state.
 */
public interface NotificationState {

    /**
     * Offline can still come with an error code such as ERROR_DISABLED_BY_USER; check
     * getSessionError as well as the state.
     */
    public static final int STATE_OFFLINE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_ONLINE = 2;
    
  
    /**
     * Returns the state of the notifications session
     * at the time this NotificationState object was created.
     *
     * @return the state of the session, one of STATE_CONNECTING, 
     * STATE_ONLINE or STATE_OFFLINE
     */
    public int getSessionState();
    
    
    /**
     * Returns the session error that occurred. 
     * Valid for all the session states. Note that not all errors are end of 
     * session errors. Session can be live, but not be usable for error conditions.
     * Typically clients need to act according to those.
     * 
     * @return the session error, one of the defined values 
     * larger than ERROR_NONE.
     * @see NotificationError
     */
    public int getSessionError();
}
