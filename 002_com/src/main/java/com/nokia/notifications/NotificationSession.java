package com.nokia.notifications;

/**
 * Most methods throw ERROR_SESSION_CLOSED after close(). Calls must follow the order openSession,
 * then registerApplication, before the session-dependent methods; otherwise they fail with
 * ERROR_NOT_ALLOWED or ERROR_OPERATION_FAILED.
 */
public interface NotificationSession {

    /**
     * Register this Java ME application to the Push Notifications with a
     * NotificationSessionListener previously given in {@link NotificationSessionFactory#openSession(javax.microedition.midlet.MIDlet, java.lang.String, java.lang.String, com.nokia.notifications.NotificationSessionListener)}
     * factory method.
     *
     * <p>As the NotificationSession object maintained an IAP ID of the service,
     * it has to be consistent with the default data connection of your device.
     * Otherwise, a NotificationException(ERROR_OPERATION_FAILED) exception will be thrown.
     *
     * <p>NotificationSessionListener receives status change notifications of this
     * Java ME application without calling subscribe() explicitly.
     *
     * @param wakeUp Indicated whether this Java ME application is to be
     *               running on the background to support the reception of
     *               notification messages.
     * @throws NotificationException thrown in following cases:
     * <ul>
     * <li>ERROR_SESSION_CLOSED - Session has been closed. {@code NotificationSessionFactory.openSession}
     * must be called again to create new valid session.</li>
     * </ul>
     */
    public void registerApplication(boolean wakeUp)
            throws NotificationException;

    /**
     * Register this Java ME application to the Push Notifications with a
     * NotificationSessionListener previously given in {@link NotificationSessionFactory#openSession(javax.microedition.midlet.MIDlet, java.lang.String, java.lang.String, com.nokia.notifications.NotificationSessionListener)}
     * factory method.
     * The same as registerApplication(boolean wakeUp) with wakeUp set to false.
     *
     * @throws NotificationException thrown in following cases:
     * <ul>
     * <li>ERROR_SESSION_CLOSED - Session has been closed. {@code NotificationSessionFactory.openSession}
     * must be called again to create new valid session.</li>
     * </ul>
     */
    public void registerApplication()
            throws NotificationException;

    /**
     * Unregister this Java ME application from the Push Notification system. Once
     * unregister() returns, registerApplication() needs to be called in order to to reuse
     * this NotificationSession.
     *
     * @throws  NotificationException thrown in following cases:
     * <ul>
     * <li>ERROR_UNREGISTER_FAILED - Register has not been called or already unregistered.</li>
     * <li>ERROR_SESSION_CLOSED - Session has been closed. {@code NotificationSessionFactory.openSession}
     * must be called again to create new valid session.</li>
     * </ul>
     */
    public void unregisterApplication()
            throws NotificationException;

    /**
     * Requests a notification information. The method is designed for polling
     * notifications from the Push Notification system in case there is no
     * data connection when the notification arrives. Once it has network
     * connectivity again, application gets notification via
     * NotificationSessionListener#infoReceived(NotificationInfo).
     *
     * <p> Requirement: {@link #registerApplication() } has been called.
     * @throws NotificationException if there was a problem getting information
     *      from notification platform. If snapshot mode is selected via {@link #setReceiveAtLatest(int)}
     *      and no notifications present, NotificationException is thrown with ERROR_OPERATION_FAILED
     *      error code.
     * @throws NotificationException thrown in following cases:
     * <ul>
     * <li>ERROR_OPERATION_FAILED - Register has not been called or already unregistered. This can also
     * happen if snapshot mode has been selected and no messages present.</li>
     * <li>ERROR_SESSION_CLOSED - Session has been closed. {@code NotificationSessionFactory.openSession}
     * must be called again to create new valid session.</li>
     * </ul>
     */
    public void getNotificationInformation()
            throws NotificationException;


    /**
     * Returns a boolean value indicating whether or not this Java ME application
     * has been launched using one of the Push Notifications keywords.
     *
     * Requires prior call for {@link #registerApplication() } or {@link #registerApplication(boolean) } parameter value
     * to true. In addition, previous session of this application must not be present.
     * @return True if application is launched as wakeup.
     * @throws NotificationException thrown in following cases:
     * <ul>
     * <li>ERROR_NOT_ALLOWED - {@link #registerApplication() } has not been called or it was called with
     * wakeup key set to false</li>
     * <li>ERROR_SESSION_CLOSED - Session has been closed. {@code NotificationSessionFactory.openSession}
     * must be called again to create new valid session.</li>
     * </ul>
     */
    public boolean isWakeUp()
            throws NotificationException;

    /**
     * Sets the wakeup state to a specified value of this Java ME application. 
     * Requires prior call to {@link #registerApplication() } and successful result. After successful result
     * of this method, same state is returned by next call to {@link #isWakeUp() }
     * Other methods, such as {@link #registerApplication(boolean) } and
     * {@link #unregisterApplication() }, contain a parameter that can alternatively also be used to set
     * the wakeup state. Only one mechanism should be used to specify wakeup state.
     *
     * @param wakeUp    set to true if this Java ME application should be woken up
     *                  to receive notification events, false otherwise.
     * @throws NotificationException thrown in following cases:
     * <ul>
     * <li>ERROR_NOT_ALLOWED - {@link #registerApplication() } has not been called</li>
     * <li>ERROR_SESSION_CLOSED - Session has been closed. {@code NotificationSessionFactory.openSession}
     * must be called again to create new valid session.</li>
     * </ul>
     */
    public void setWakeUp(boolean wakeUp)
            throws NotificationException;

    /**
     * Close the session with an application a Push Notification system.
     * Requires prior call to {@link #registerApplication() }. 
     * After session is closed, subsequent {@link #registerApplication() } call must be done
     * with new instance of NotificationSession. For this, first a call to
     * {@code NotificationSessionFactory.openSession} method must be made.
     */
    public void close();

    /**
     * Set how many messages to be retrieved when notification arrives. Explicit call to this method
     * is needed before new NotificationSession is opened. Only one mechanism should be used to specify this.
     *
     * @param notificationCount set to 0 if all unread messages should be fetched (catalog mode).
     * Set > 0 for snapshot mode, i.e only one message should be fetched per notification.
     * @throws NotificationException thrown in following cases:
     * <ul>
     * <li>ERROR_SESSION_CLOSED - Session has been closed. {@code NotificationSessionFactory.openSession}
     * must be called again to create new valid session.</li>
     * </ul>
     */
    public void setReceiveAtLatest(int notificationCount)
            throws NotificationException;

    /**
     * Returns receive mode previously set by {@link #setReceiveAtLatest(int)}. If that method
     * has not been called prior to {@link #registerApplication() } call then 0 is returned.
     * @return 0 if catalog mode, more than 0 if snapshot mode.
     * @throws NotificationException thrown in following cases:
     * <ul>
     * <li>ERROR_SESSION_CLOSED - Session has been closed. {@code NotificationSessionFactory.openSession}
     * must be called again to create new valid session.</li>
     * </ul>
     */
    public int getReceiveAtLatest()
            throws NotificationException;
}
