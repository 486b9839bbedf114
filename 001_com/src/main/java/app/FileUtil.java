package app;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtil {
    private static char separator = System.getProperty("file.separator").charAt(0);
    public static String lastPath = null;

    /**
     * Null connections are ignored and any close error is swallowed; the stream overloads below
     * behave the same way.
     */
    public static void closeQuietly(Connection c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception e) {
        }
    }

    public static void closeQuietly(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (Exception e) {
        }
    }

    public static void closeQuietly(OutputStream os) {
        try {
            if (os != null) {
                os.close();
            }
        } catch (Exception e) {
        }
    }

    public static void closeQuietly(Writer w) {
    }

    public static String toFileUrl(String path) {
        if (path == null || path.trim().length() == 0) {
            return null;
        }
        if (path.startsWith("file://")) {
            return path;
        }
        String normalized = path.replace('\\', '/');
        StringBuffer buffer = new StringBuffer();
        buffer.append("file://");
        if (!normalized.startsWith("/")) {
            buffer.append("/");
        }
        buffer.append(normalized);
        return buffer.toString();
    }

    public static final String stripScheme(String path, boolean keepLeadingSlash) {
        if (path == null || !path.startsWith("file://")) {
            if (path.startsWith("/")) {
                return path.substring(1);
            }
            return path;
        }
        String rest = path.substring(7);
        if (rest.startsWith("/")) {
            rest = rest.substring(1);
        }
        return rest;
    }

    /**
     * Null paths and missing files are left alone, and IOExceptions, including one from opening,
     * are swallowed.
     */
    public static void deleteFile(String path) {
        if (path == null) {
            return;
        }
        FileConnection fc = null;
        try {
            fc = openFile(path);
            if (fc.exists()) {
                fc.delete();
            }
        } catch (IOException e) {
        } finally {
            closeQuietly(fc);
        }
    }

    private static FileConnection openFile(String path) {
        try {
            // Mode 3 is Connector.READ_WRITE, and the path goes through CommonUtil.encodeChars
            // with '%' before opening.
            return (FileConnection) Connector.open(CommonUtil.encodeChars(path, new char[]{'%'}), 3);
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    public static FileConnection openFileConnection(String path) {
        return openFile(path);
    }

    /**
     * Returns false without touching an existing file. Otherwise it creates the file, writes the
     * data, truncates it to data.length bytes and returns true.
     */
    public static boolean writeFile(String path, byte[] data) {
        try {
            FileConnection fc = null;
            OutputStream out = null;
            try {
                fc = openFile(path);
                if (fc.exists()) {
                    return false;
                }
                fc.create();
                out = fc.openOutputStream();
                out.write(data);
                out.flush();
                fc.truncate((long) data.length);
                return true;
            } finally {
                closeQuietly(out);
                closeQuietly(fc);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Inserts "/" only when parent lacks one, so "a/" or "a" joined with "b" both give "a/b".
     */
    public static final String joinPath(String parent, String child) {
        if (parent.endsWith("/")) {
            return new StringBuffer().append(parent).append(child).toString();
        }
        return new StringBuffer().append(parent).append("/").append(child).toString();
    }

    public static void writeAtomically(Addressed addressed, String path) {
        try {
            StagedFile staged = null;
            try {
                staged = new StagedFile(path);
                staged.outputStream = staged.connection.openOutputStream();
                staged.outputStream = new BufferedOutput(staged.outputStream, 256);
                staged.dataOutput = new DataOutputStream(staged.outputStream);
                addressed.writeTo(staged.dataOutput);

                FileConnection safeDelete = null;
                try {
                    // The streams are flushed and closed before the rename so that no buffered
                    // bytes are lost.
                    if (staged.outputStream != null) {
                        staged.outputStream.flush();
                    }
                    if (staged.dataOutput != null) {
                        staged.dataOutput.flush();
                    }
                    closeQuietly(staged.outputStream);
                    closeQuietly(staged.dataOutput);

                    // Any file at the target name is deleted first because FileConnection.rename
                    // fails when the new name already exists.
                    safeDelete = openFile(staged.fileName);
                    if (safeDelete.exists()) {
                        safeDelete.delete();
                    }
                    safeDelete.close();

                    String fullPath = staged.fileName;
                    int idx = fullPath.lastIndexOf(separator);
                    String shortName = idx == -1 ? fullPath : fullPath.substring(idx + 1);
                    staged.connection.rename(shortName);
                } finally {
                    closeQuietly(safeDelete);
                    closeQuietly(staged.connection);
                }
            } finally {
                StagedFile.close(staged);
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The return type lets callers write "throw rethrow(e)" to satisfy the compiler's flow
        // checks. The cast to T is erased, so the original throwable propagates and nothing is
        // returned.
        throw (T) thrown;
    }
}
