package com.nokia.notifications;

/**
 * Callback interface; the listener is passed to openSession, which rejects null.
 */
public interface NotificationSessionListener {

    /**
     * Receives new Push Notification message.Application should use NotificationPayload interface to access payload data.
     *
     * For acknowledging launch of this application, NotificationSession.getNotificationInformation can be called.
     *
     * Not that with certain service configurations, a payload can be missing and Java ME app
     * needs to fetch payload from the servers. Notification framework will
     * fetch message in this case automatically. Use NotificationPayload.getEncoding()
     * method to figure out whether message was retrieved or not.
     *
     * @param pMessage      New notification message received.
     * @see                 NotificationPayload
     */
    public void messageReceived(NotificationMessage pMessage);

    /**
     * Push Notifications subsystem state has changed. Changes include normal state changes like
     * login/logoff and error conditions. See implementation class for available states and error situations.
     * Configure your application by letting user to choose if
     * it is running on background (wakeup) after each reboot etc.
     *
     * @param pSessionState Current state of notification session.
     */
    public void stateChanged(NotificationState pSessionState);

    /**
     * Implementor of this method will be given a a NotificationInfo
     * via this method, until this method is called, the Notification Id
     * contained in the info is invalid.
     *
     * @param pNotificationInfo the NotificationInfo that contains information
     *                          about the notification the MIDlet has been launched because of.
     */
    public void infoReceived(NotificationInfo pNotificationInfo);

}
