package com.nokia.notifications;

import javax.microedition.midlet.MIDlet;

import napi.NotificationSessionImpl;
import napi.OmbClient;

/**
 * Static-only factory; the private constructor stops instantiation.
 */
public final class NotificationSessionFactory {

    /**
     * No instances are ever made.
     */
    private NotificationSessionFactory() {
    }

    /**
     * Returns the version of the Notifications Enabler software.
     *
     * @return String presentation of version in format "majorversion.minorversion.patch"
     *         0.0.0 means that enabler is incompatible in installed version and update is needed.
     */
    public static String getNotificationsEnablerVersion() {
        // A result of "0.0.0" means the installed enabler is incompatible and must be updated
        // before sessions will work.
        return OmbClient.queryClientVersion();
    }

    /**
     * Opens a unique session with the Push Notifications system and pre-defined
     * Notification Session Listener events. The status of the session should be checked in
     * {@link NotificationSessionListener#stateChanged(NotificationState)}. After session is opened successfully, the application tries to
     * register it to the notification server.
     * <p>
     * This requires Notifications Service server-side.
     * <p>
     * This requires valid user account.
     *
     * @param midlet         a reference for the current MIDlet.
     * @param serviceId      the globally unique ID of the service.
     * @param applicationId  text that uniquely identifies the application.
     * @param pListener      a notification session listener that can handle notifications.
     * @return               a NotificationSession object representing a valid session with the notification service.
     * @throws NotificationException              Thrown if error due to notification system settings.
     * @throws java.lang.NullPointerException     Thrown if null parameter.
     * @throws java.lang.IllegalArgumentException Thrown if empty string parameter.
     */
    public static synchronized NotificationSession openSession(
            MIDlet midlet, String serviceId, String applicationId,
            NotificationSessionListener pListener)
            throws NotificationException,
            NullPointerException,
            IllegalArgumentException {

        // Null checks run before the empty-string checks, so a null argument always gives
        // NullPointerException, never IllegalArgumentException.
        if (midlet == null) {
            throw new NullPointerException("Null midlet parameter.");
        }
        if (serviceId == null) {
            throw new NullPointerException("Null serviceId parameter.");
        }
        if (applicationId == null) {
            throw new NullPointerException("Null applicationId parameter.");
        }
        if (pListener == null) {
            throw new NullPointerException("Null listener parameter.");
        }
        // An empty string is rejected here, before any session object is created.
        if (serviceId.length() == 0) {
            throw new IllegalArgumentException(
                    "Empty serviceId parameter.");
        }
        if (applicationId.length() == 0) {
            throw new IllegalArgumentException(
                    "Empty applicationId parameter.");
        }

        // The method is synchronized, so concurrent callers build and initialize sessions one at a
        // time. Initialization errors surface as NotificationException from initialize.
        NotificationSessionImpl session = new NotificationSessionImpl();
        session.initialize(midlet, serviceId, applicationId, pListener);

        return session;
    }
}
