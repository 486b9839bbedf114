/*
 * Stand-in for the phone's internal com.nokia.mid.impl.jms.core.Installer: installs a suite (descriptor
 * and archive) into a folder of the emulated phone and records it in the MIDletRegistry; uninstall
 * removes it.
 */
package com.nokia.mid.impl.jms.core;

import java.io.IOException;

public class Installer {
    private static final Installer instance = new Installer();

    public static Installer getInstaller() {
        return instance;
    }

    public MIDletSuite install(String folder, JADFile jad, JARFile jar, boolean force) throws InstallerException {
        if (jad.getProperty("MIDlet-Name") == null || jad.getProperty("MIDlet-Vendor") == null) {
            throw new InstallerException("descriptor without MIDlet-Name or MIDlet-Vendor");
        }
        String separator = folder.endsWith("\\") || folder.endsWith("/") ? "" : "\\";
        try {
            return MIDletRegistry.getMIDletRegistry().add(folder + separator + jad.getProperty("MIDlet-Name"), jad, jar);
        } catch (IOException e) {
            throw new InstallerException(e.toString());
        }
    }

    public boolean uninstall(int id) {
        MIDletSuite suite = MIDletRegistry.getMIDletRegistry().remove(id);
        if (suite == null) {
            return false;
        }
        com.nokia.mid.impl.jms.file.File.getFile(suite.getJADFilePath()).delete();
        com.nokia.mid.impl.jms.file.File.getFile(suite.getJARFilePath()).delete();
        return true;
    }
}
