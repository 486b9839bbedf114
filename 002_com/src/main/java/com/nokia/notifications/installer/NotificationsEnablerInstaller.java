package com.nokia.notifications.installer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * One of the check methods must run before each session is opened. Results arrive asynchronously
 * as InstallListener codes, and for the two check methods the listener may be null.
 */
public interface NotificationsEnablerInstaller {

    /**
     * Must be called before every NotificationSession creation.
     *
     * Method checks for NApi-enabled devices availability and installs NApi enabler if installable.
     * If no enabler present for this midlet, application continues running.
     * If enabler already exists or gets installed, an appropriate result callback
     * is given via {@link com.nokia.notifications.installer.InstallListener#installResult(int)}.
     * 
     * @param listener listener from which the installation results are returned. Specify null to ignore.
     * @param display reference to current display
     * @param midlet the MIDlet that tries to gain Push notifications for itself.
     * @see com.nokia.notifications.installer.InstallListener#installResult(int) 
     */
    public void checkAndUpdateNapiEnabler(InstallListener listener,
            Displayable display,
            MIDlet midlet);

    /**
     * Must be called before every NotificationSession creation.
     *
     * Method checks for NApi-enabled devices availability. If no enabler
     * present for this midlet, application continues running. If enabler
     * already exists or MIDlet has support for it, an appropriate result
     * callback is given via
     * {@link com.nokia.notifications.installer.InstallListener#installResult(int)}.
     *
     * @param listener listener from which the installation results
     * are returned. Specify null to ignore.
     * @param midlet the MIDlet that tries to gain Push notifications for itself.
     * @see com.nokia.notifications.installer.InstallListener#installResult(int)
     */
    public void checkNapiEnabler(InstallListener listener,
            MIDlet midlet);

    /**
     * Explicitly installs/updates Notifications Enabler software to the device.
     * Installation must be first checked via {@link #checkAndUpdateNapiEnabler} method.
     * If no enabler present for this midlet, application continues running.
     * If enabler already exists or gets installed, an appropriate result callback
     * is given via {@link com.nokia.notifications.installer.InstallListener#installResult(int)}.
     *
     *
     * @param display reference to current display
     * @param midlet the MIDlet that tries to gain Push notifications for itself.
     * @param listener listener from which the installation results are returned.
     *
     * @see com.nokia.notifications.installer.InstallListener#installResult(int)
     */
    public void updateNapiEnabler(InstallListener listener,
            Displayable display,
            MIDlet midlet);

    /**
     * Shows soft notification for finished installation. If this is not called,
     * enabler installation won't, at least visually, be
     * completed successfully till the next restart.
     *
     * @param pDisplay The display to show the soft notification in.
     */
    public void showInstallerSoftNotification(Display pDisplay);

    /**
     * Stops installation process even if callback from already triggered and succeeded
     * installation is pending.
     */
    public void cancel();
}
