package com.nokia.notifications.installer;

/**
 * Client can be notified of the installation result with the help of this interface.
 *
 */
public interface InstallListener {

    /**
     * Installation is already installed for this midlet suite.
     * If installation to phone has been needed, {@code updateNApiEnabler}
     * must be called.
     */
    public static final int ALREADY_EXISTS = 1;

    /**
     * Installation to NApi-enabled device succeeded. MIDlet can proceed to create NotificationSession.
     */
    public static final int INSTALLATION_OK = 2;

    /**
     * Installation to NApi-enabled device has failed for some reason. Device
     * cannot be used with the MIDlet.
     */
    public static final int INSTALLATION_FAILED = 3;

    /**
     * Installation to NApi-enabled device was cancelled by a user, i.e selected "Later".
     */
    public static final int CANCELLED_BY_USER = 4;

    /**
     * Push Notifications Enabler is not supported.
     */
    public static final int DEVICE_NOT_SUPPORTED = 5;

    /**
     * Installation to be applied, for example a software update to enabler.
     */
    public static final int UPDATE_REQUIRED = 6;

    /**
     * Installations are done only on foreground. Then the status can be checked later with same call that
     * received the MIDlet to the background.
     */
    public static final int NOT_IN_FOREGROUND = 7;

    /**
     * Phone memory was full when installation was tried. So the installation failed.
     */
    public static final int MEMORY_FULL = 8;

    /**
     * Called when installation to Enabler was performed. Return code communicates
     * whether installation was performed or not.
     * 
     * @param installResultCode one of the installation results.
     */
    public void installResult(int installResultCode);
}
