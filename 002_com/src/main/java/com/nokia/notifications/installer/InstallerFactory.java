package com.nokia.notifications.installer;

import napi.EnablerInstaller;

/**
 * Static-only factory whose constructor is private.
 */
public final class InstallerFactory {

    private InstallerFactory() {
    }

    /**
     * Returns instance of NotificationsEnablerInstaller.
     * @return instance of NotificationsEnablerInstaller.
     */
    public static NotificationsEnablerInstaller getInstaller() {
        // Builds a new installer on every call and never shares it, so cancel() on one instance
        // does not affect another.
        return new EnablerInstaller();
    }
}
