package com.nokia.notifications;

/**
 * Holds plain int error codes; NotificationException accepts only values 1 through 17, so
 * ERROR_NONE is never a valid exception reason.
 */
public class NotificationError {

    /**
     * Zero means no error. NotificationState.getSessionError reports real errors as values above
     * this.
     */
    public static final int ERROR_NONE = 0;

    /**
     * To be thrown on generic error
     */
    public static final int ERROR_OPERATION_FAILED = 1;

    /**
     * Once reported, the session cannot be reused; a new one must be opened through
     * NotificationSessionFactory.openSession.
     */
    public static final int ERROR_SESSION_CLOSED = 2;

    /**
     * Client does not have session, but called session-dependent
     * method, for example {@link NotificationSession#setWakeUp(boolean)}.
     */
    public static final int ERROR_NOT_ALLOWED = 3;

    /**
     * No user account found.
     */
    public static final int ERROR_NO_ACCOUNT = 4;

    /**
     * Highest code must stay ERROR_NOT_REGISTERED, because NotificationException uses it as its
     * upper bound; a new code added after it would be rejected.
     */
    public static final int ERROR_OFFLINE = 5;

    /**
     * There is no enabler present in phone
     */
    public static final int ERROR_ENABLER_NOT_FOUND = 6;

    /**
     * No network connection present
     */
    public static final int ERROR_NO_NETWORK = 7;

    /**
     * {@link NotificationSessionFactory#openSession(javax.microedition.midlet.MIDlet, java.lang.String, java.lang.String, com.nokia.notifications.NotificationSessionListener)}
     * failed because application ID is used by another application.
     */
    public static final int ERROR_APPLICATION_ID_CONFLICT = 8;

    /**
     * {@link NotificationSessionFactory#openSession(javax.microedition.midlet.MIDlet, java.lang.String, java.lang.String, com.nokia.notifications.NotificationSessionListener)}
     * failed because service ID was in conflict with other applications.
     */
    public static final int ERROR_SERVICE_ID_CONFLICT = 9;

    /**
     * {@link NotificationSession#registerApplication()}
     * failed because service is not available.
     */
    public static final int ERROR_SERVICE_UNAVAILABLE = 10;

    /**
     * Thrown on {@link NotificationSession#registerApplication()}
     */
    public static final int ERROR_REGISTER_FAILED = 11;

    /**
     * Thrown on {@link NotificationSession#unregisterApplication()}
     */
    public static final int ERROR_UNREGISTER_FAILED = 12;

    /**
     * Thrown on {@link NotificationSession#registerApplication()}
     */
    public static final int ERROR_INVALID_SERVICE_ID = 13;

    /**
     * Thrown on {@link NotificationInfo#getNotificationId() }
     */
    public static final int ERROR_NOTIFICATION_ID_INVALIDATED = 14;

    /**
     * Thrown on state change event from library when underlying enabler
     * has been taken to offline state. Once user enables the connection,
     * enabler will be running again and notifications can be used again.
     */
    public static final int ERROR_DISABLED_BY_USER = 15;

    /**
     * If enabler has exited for some reason after it has been started.
     */
    public static final int ERROR_ENABLER_EXITED = 16;

    /**
     * If enabler disconnected for some reason. This can be networking problems etc. too.
     */
    public static final int ERROR_NOT_REGISTERED = 17;

}
