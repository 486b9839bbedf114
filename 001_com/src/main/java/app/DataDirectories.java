/*
 * Picks a writable, hidden data directory at startup. ensureDirectories tries the collections path
 * first and falls back to the apps path. isUsableDir records whichever path works in
 * FileUtil.lastPath.
 */
package app;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class DataDirectories {

    private static String collectionsPath;

    private static String appsPath;

    public static final void ensureDirectories() {
        // Because of short-circuit evaluation, the apps path is probed only when the collections
        // path fails. Startup stops only when both fail.
        if (!isUsableDir(DataDirectories.collectionsPath) && !isUsableDir(DataDirectories.appsPath)) {
            throw new IllegalStateException("Cannot start");
        }
    }

    private static final boolean isUsableDir(final String s) {
        FileConnection connection = null;
        try {
            connection = (FileConnection)Connector.open(s);
            if (!connection.exists()) {
                connection.mkdir();
                // A directory that was just created but is not both readable and writable is
                // deleted again, so no unusable directory is left behind.
                if (!connection.canWrite() || !connection.canRead()) {
                    connection.delete();
                    return false;
                }
                connection.setHidden(true);
            }
            FileUtil.lastPath = s;
            return true;
        } catch (Throwable t) {
            return false;
        } finally {
            FileUtil.closeQuietly(connection);
        }
    }

    static {
        DataDirectories.collectionsPath = "file:///C:/predefjava/predefcollections/mb_data/";
        DataDirectories.appsPath = "file:///C:/predefjava/predefappsgames/mb_data/";
    }
}
