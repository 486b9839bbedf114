/*
 * Stand-in for the phone's file system as the local services and the jms file classes see it: a phone
 * path ("C:\Data\x.jpg", "C:/Data/x.jpg", "file:///C:/Data/x.jpg") lies under a host folder, the same
 * one MicroEmulator's FileConnection uses by default, or the folder the setting stub.fs.root names. A
 * path that starts with "/" is taken as a host path as it is.
 */
package org.microemu.cldc.localmsg;

import java.io.File;

public final class PhoneFileSystem {

    private PhoneFileSystem() {
    }

    public static File root() {
        String root = System.getProperty("stub.fs.root");
        if (root == null) {
            root = System.getProperty("user.home") + "/.microemulator/filesystem";
        }
        return new File(root);
    }

    public static File toHost(String path) {
        String p = path.replace('\\', '/');
        if (p.startsWith("file:///")) {
            p = p.substring(8);
        }
        if (p.startsWith("/")) {
            return new File(p);
        }
        return new File(root(), p);
    }

    /** The phone path of a host file: relative to the root when it lies under it, else the host path. */
    public static String toPhone(File file) {
        String path = file.getAbsolutePath().replace(File.separatorChar, '/');
        String root = root().getAbsolutePath().replace(File.separatorChar, '/') + "/";
        return path.startsWith(root) ? path.substring(root.length()) : path;
    }
}
