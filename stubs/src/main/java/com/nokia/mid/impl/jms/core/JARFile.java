/*
 * Stand-in for the phone's internal com.nokia.mid.impl.jms.core.JARFile: an application archive,
 * taken in whole from its stream when it is installed.
 */
package com.nokia.mid.impl.jms.core;

import java.io.InputStream;

public class JARFile {
    final InputStream in;

    public JARFile(InputStream in, String name) {
        if (in == null) {
            throw new NullPointerException();
        }
        this.in = in;
    }
}
