/*
 * Stand-in for the phone's internal com.nokia.mid.impl.jms.file.FileSystem: the system folders by
 * number; 12 and 13 are the folders of installed application collections and games, the others are
 * the installer's temporary folder.
 */
package com.nokia.mid.impl.jms.file;

public class FileSystem {
    private static final FileSystem instance = new FileSystem();

    public static FileSystem getFileSystem() {
        return instance;
    }

    public String getSystemFilePath(int folder) {
        if (folder == 12) {
            return "C:\\predefjava\\predefcollections";
        }
        if (folder == 13) {
            return "C:\\predefjava\\predefappsgames";
        }
        return "C:\\predefjava\\temp";
    }
}
