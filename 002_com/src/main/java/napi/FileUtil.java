package napi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileUtil {
    private FileUtil() {}

    static {
        final String separator = System.getProperty("file.separator");
        separator.charAt(0);
    }

    /**
     * Tolerates null and swallows any exception from close, so it can run in finally blocks
     * without replacing the exception already in flight.
     */
    public static void closeQuietly(final Connection connection) {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (final Exception e) {
        }
    }

    public static void closeQuietly(final InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (final Exception e) {
        }
    }

    public static void closeQuietly(final OutputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (final Exception e) {
        }
    }

    public static String toFileUrl(final String path) {
        if (path == null || path.trim().length() == 0) {
            return null;
        }
        if (path.startsWith("file://")) {
            return path;
        }
        String unixPath = path.replace('\\', '/');
        final StringBuffer buffer = new StringBuffer();
        buffer.append("file://");
        if (!unixPath.startsWith("/")) {
            buffer.append("/");
        }
        buffer.append(unixPath);
        return buffer.toString();
    }

    public static final String toPath(final String url, final boolean removeLeadingSlash) {
        if (url == null || !url.startsWith("file://")) {
            return (removeLeadingSlash && url != null && url.startsWith("/")) ? url.substring(1) : url;
        }
        final String path = url.substring("file://".length());
        if (removeLeadingSlash && path.startsWith("/")) {
            return path.substring(1);
        }
        return path;
    }

    public static void deleteFile(final String filename) {
        if (filename == null) {
            return;
        }
        FileConnection fc = null;
        try {
            fc = openFile(filename, 3);
            if (fc.exists()) {
                fc.delete();
            }
        } catch (final IOException ex) {
        } finally {
            closeQuietly(fc);
        }
    }

    private static FileConnection openFile(String filename, int mode) throws IOException {
        // Escaping each '%' as "%25" first keeps a literal percent sign in the name from being
        // read as the start of an escape.
        filename = StringUtil.percentEncode(filename, new char[] { '%' });
        return (FileConnection)Connector.open(filename, 3);
    }

    public static boolean writeFile(final String outFilename, final byte[] contents, final boolean overwrite) throws IOException {
        FileConnection fc = null;
        OutputStream out = null;
        try {
            fc = openFile(outFilename, 3);
            // An existing file is left untouched and the method returns false.
            if (fc.exists()) {
                return false;
            }
            fc.create();
            out = fc.openOutputStream();
            out.write(contents);
            out.flush();
            fc.truncate(contents.length);
            return true;
        } finally {
            closeQuietly(out);
            closeQuietly(fc);
        }
    }

    /**
     * Adds a separator only when path does not already end in one, so "a" and "a/" with child "b"
     * both give "a/b".
     */
    public static final String joinPath(final String path, final String child) {
        return path.endsWith("/") ? (path + child) : (path + "/" + child);
    }
}
