package com.nokia.notifications;

/**
 * The ID is short-lived: each new getNotificationInformation call invalidates the one held before.
 */
public interface NotificationInfo {

    /**
     * Returns the notification ID of this notification information.  The
     * ID has nearly no value for clients, but is used internally in the
     * NAPI. It can be used for support matters.
     *
     * <p>Notification ID is valid until
     * {@link NotificationSession#getNotificationInformation()} is called again
     * the next time. After that the ID returned by this method is invalidated.
     *
     * @return  The Notification ID, valid as long as no further calls to
     *          {@link NotificationSession#getNotificationInformation()}
     *          have been made.
     */
    public String getNotificationId();
}
