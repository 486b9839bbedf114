/*
 * Stand-in for the phone's internal com.nokia.mid.impl.jms.core.MIDletRegistry: the suites installed on
 * the emulated phone, kept in memory. Unless the setting stub.enabler.installed is "false", it starts
 * with the notifications enabler (vendor Nokia, name Notifications, version from the setting
 * stub.enabler.version, default 1.4.0), whose stand-in is localmsg://nokia.ombserver; its descriptor
 * is written to C:\predefjava\predefcollections\Notifications.
 */
package com.nokia.mid.impl.jms.core;

import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.impl.jms.file.FileOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class MIDletRegistry {
    private static MIDletRegistry instance;
    private final Vector suites = new Vector();
    private int lastId;

    public static synchronized MIDletRegistry getMIDletRegistry() {
        if (instance == null) {
            instance = new MIDletRegistry();
            if (!"false".equals(System.getProperty("stub.enabler.installed"))) {
                String jad = "MIDlet-Name: Notifications\nMIDlet-Vendor: Nokia\nMIDlet-Version: "
                        + System.getProperty("stub.enabler.version", "1.4.0") + "\n";
                try {
                    instance.add("C:\\predefjava\\predefcollections\\Notifications", new JADFile(jad.getBytes("UTF-8"), null), null)
                            .install(3);
                } catch (IOException e) {
                    throw new RuntimeException("cannot write the enabler's descriptor: " + e);
                }
            }
        }
        return instance;
    }

    public synchronized MIDletSuite findMIDletSuite(String vendor, String name) {
        for (int i = 0; i < suites.size(); i++) {
            MIDletSuite suite = (MIDletSuite) suites.elementAt(i);
            if (suite.vendor.equals(vendor) && suite.name.equals(name)) {
                return suite;
            }
        }
        return null;
    }

    /** The path of the suite's archive, or null. */
    public synchronized String getMIDletLocation(int id) {
        MIDletSuite suite = find(id);
        return suite == null ? null : suite.getJARFilePath();
    }

    /** Writes the suite's descriptor and archive to folder and records it. */
    synchronized MIDletSuite add(String folder, JADFile jad, JARFile jar) throws IOException {
        MIDletSuite suite = new MIDletSuite(folder, ++lastId, jad.getProperty("MIDlet-Vendor"), jad.getProperty("MIDlet-Name"));
        write(suite.getJADFilePath(), jad.data, null);
        write(suite.getJARFilePath(), null, jar);
        suites.addElement(suite);
        return suite;
    }

    synchronized MIDletSuite remove(int id) {
        MIDletSuite suite = find(id);
        if (suite != null) {
            suites.removeElement(suite);
        }
        return suite;
    }

    private MIDletSuite find(int id) {
        for (int i = 0; i < suites.size(); i++) {
            if (((MIDletSuite) suites.elementAt(i)).id == id) {
                return (MIDletSuite) suites.elementAt(i);
            }
        }
        return null;
    }

    private static void write(String path, byte[] data, JARFile jar) throws IOException {
        OutputStream out = new FileOutputStream(File.getFile(path), true, false);
        try {
            if (data != null) {
                out.write(data);
            }
            byte[] buffer = new byte[4096];
            for (int n; jar != null && (n = jar.in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
