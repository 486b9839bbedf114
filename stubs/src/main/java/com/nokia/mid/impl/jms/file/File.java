/*
 * Stand-in for the phone's internal file class com.nokia.mid.impl.jms.file.File (used by the
 * notifications-enabler installers): a phone path ("C:\predefjava\...") on the emulated phone's
 * file system (see org.microemu.cldc.localmsg.PhoneFileSystem). File attributes are kept in memory.
 */
package com.nokia.mid.impl.jms.file;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.microemu.cldc.localmsg.PhoneFileSystem;

public class File {
    private static final Hashtable attributes = new Hashtable();
    private final String path;

    protected File(String path) {
        if (path == null) {
            throw new NullPointerException();
        }
        this.path = path;
    }

    public static File getFile(String path) {
        return new File(path);
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return path.substring(lastSeparator(path) + 1);
    }

    public String getParent() {
        int i = lastSeparator(path);
        return i < 0 ? null : path.substring(0, i);
    }

    public boolean exists() {
        return host().exists();
    }

    public boolean delete() {
        return host().delete();
    }

    public int getAttributes() {
        Integer value = (Integer) attributes.get(host().getAbsolutePath());
        return value == null ? 0 : value.intValue();
    }

    public void setAttributes(int value) {
        attributes.put(host().getAbsolutePath(), new Integer(value));
    }

    /** The entries of this folder whose names match pattern ("*" stands for any text). */
    public File[] listContents(boolean all, String pattern) throws IOException {
        String[] names = host().list();
        if (names == null) {
            throw new IOException("not a folder: " + path);
        }
        char separator = path.indexOf('\\') >= 0 ? '\\' : '/';
        Vector found = new Vector();
        for (int i = 0; i < names.length; i++) {
            if (pattern == null || matches(pattern, names[i], 0, 0)) {
                found.addElement(new File(path + separator + names[i]));
            }
        }
        File[] files = new File[found.size()];
        found.copyInto(files);
        return files;
    }

    java.io.File host() {
        return PhoneFileSystem.toHost(path);
    }

    private static boolean matches(String pattern, String name, int p, int n) {
        if (p == pattern.length()) {
            return n == name.length();
        }
        if (pattern.charAt(p) == '*') {
            for (int i = n; i <= name.length(); i++) {
                if (matches(pattern, name, p + 1, i)) {
                    return true;
                }
            }
            return false;
        }
        return n < name.length() && Character.toLowerCase(pattern.charAt(p)) == Character.toLowerCase(name.charAt(n))
                && matches(pattern, name, p + 1, n + 1);
    }

    private static int lastSeparator(String path) {
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }
}
