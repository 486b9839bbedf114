/*
 * Stand-in for the phone's internal com.nokia.mid.impl.jms.core.Launcher: starts an installed suite.
 * The only suite the app starts is the notifications enabler, whose stand-in
 * (localmsg://nokia.ombserver) is always running, so a launch only checks that the suite is installed.
 */
package com.nokia.mid.impl.jms.core;

import java.util.Hashtable;

public class Launcher {
    private static final Launcher instance = new Launcher();

    public static Launcher getLauncher() {
        return instance;
    }

    public void launchMIDlet(int id, Hashtable parameters, String mode) {
        if (MIDletRegistry.getMIDletRegistry().getMIDletLocation(id) == null) {
            throw new IllegalArgumentException("no suite " + id);
        }
    }
}
