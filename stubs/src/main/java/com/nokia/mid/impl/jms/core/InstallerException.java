/*
 * Stand-in for the phone's internal com.nokia.mid.impl.jms.core.InstallerException: an installation
 * that could not be done.
 */
package com.nokia.mid.impl.jms.core;

public class InstallerException extends Exception {
    public InstallerException(String message) {
        super(message);
    }
}
