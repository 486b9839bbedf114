/*
 * Stand-in for the phone's internal com.nokia.mid.impl.jms.core.MIDletSuite: an installed application
 * suite, which is also its folder (a File). Status 3 is installed and ready.
 */
package com.nokia.mid.impl.jms.core;

import com.nokia.mid.impl.jms.file.File;

public class MIDletSuite extends File {
    final int id;
    final String vendor;
    final String name;
    private int status;

    MIDletSuite(String folder, int id, String vendor, String name) {
        super(folder);
        this.id = id;
        this.vendor = vendor;
        this.name = name;
    }

    public int getMIDletId() {
        return id;
    }

    public int getMIDletStatus() {
        return status;
    }

    public void install(int status) {
        this.status = status;
    }

    public String getJADFilePath() {
        return getPath() + "\\" + name + ".jad";
    }

    String getJARFilePath() {
        return getPath() + "\\" + name + ".jar";
    }
}
