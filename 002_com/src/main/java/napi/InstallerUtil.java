package napi;

import com.nokia.mid.impl.jms.core.MIDletRegistry;
import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.impl.jms.file.FileInputStream;
import com.nokia.mid.impl.jms.file.FileOutputStream;
import com.nokia.mid.impl.jms.file.FileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.midlet.MIDlet;

/**
 * Class of static helper methods for installer.
 */
public final class InstallerUtil {
    /**
     * Reads the MIDlet-Version value from a MIDlet jad.
     */
    private static String readManifestVersion(InputStream manifestStream) throws IOException {
        final LineReader linesIn = new LineReader(manifestStream, "UTF-8", 100);
        String version = null;
        // search for MIDlet-Version key string in the jad
        for (String line = linesIn.readLine(); line != null; line = linesIn.readLine()) {
            if (line.startsWith("MIDlet-Version")) {
                final int colon = line.indexOf(':');
                if (colon == -1) {
                    // A MIDlet-Version line without a colon ends the search, returning any version
                    // found earlier.
                    break;
                }
                // check for too short version as well, and quit if so
                final String maybeVersion = line.substring(colon + 1, line.length());
                // Values shorter than 4 characters, counted before trimming and including the
                // leading space, end the search, for example ": 1.0" passes but ":1.0" does not.
                if (maybeVersion.length() < 4) {
                    break;
                }
                version = maybeVersion.trim();
            }
        }
        linesIn.close();
        return version;
    }
    /**
     * Checks whether the given major.minor.patch version is at least 1.3.5.
     */
    public static boolean isVersionSupported(String versionString) {
    	final String[] versionParts = StringSplitter.split(versionString, '.');
        // Exactly three parts are needed; "1.3" throws, and a non-numeric part makes parseInt
        // throw NumberFormatException.
        if (versionParts.length != 3) {
            throw new IllegalArgumentException("Bad format for version string: " + versionString);
        }
        final int major = Integer.parseInt(versionParts[0]);
        final int minor = Integer.parseInt(versionParts[1]);
        final int pull = Integer.parseInt(versionParts[2]);
        boolean isSupported = false;
        // For example 2.0.0 and 1.4.0 pass, 1.3.5 passes, and 1.3.4 fails.
        if (major > 1) {
            isSupported = true;
        }
        else if (major == 1 && minor > 3) {
            isSupported = true;
        }
        else if (major == 1 && minor == 3 && pull >= 5) {
            isSupported = true;
        }
        return isSupported;
    }
    /**
     * Checks whether the MIDlet is marked for auto-start,
     * identified by the Nokia-MIDlet-auto-start property being "yes" or "once".
     */
    public static boolean isAutoStart(final MIDlet midlet) {
        final String property = midlet.getAppProperty("Nokia-MIDlet-auto-start");
        boolean isAutoStart = false;
        if (Cursor.equalStrings(property, "yes") || Cursor.equalStrings(property, "once")) {
            isAutoStart = true;
        }
        return isAutoStart;
    }
    /**
     * Reads the MIDlet-Version from the registry JAD associated with the given midlet suite ID,
     * or returns null when there is no such JAD.
     */
    public static String readJadContent(final int midletSuiteID) throws IOException {
        final MIDletRegistry registry = MIDletRegistry.getMIDletRegistry();
        final String midletJarPath = registry.getMIDletLocation(midletSuiteID);
        if (midletJarPath == null) {
            return null;
        }
        // manually compose location of JAD and sanity check its existing
        final int endIndex = midletJarPath.length() - 4;
        final String midletJadPath = midletJarPath.substring(0, endIndex) + ".jad";
        final File jadFile = File.getFile(midletJadPath);
        // return null when JAD is not found
        if (!jadFile.exists()) {
            return null;
        }
        // open a stream to the JAD and read version as UTF-8
        final InputStream midletJad = openInput(jadFile);
        final String currentVersion = InstallerUtil.readManifestVersion(midletJad);
        // The stream is not closed when readManifestVersion throws.
        midletJad.close();
        return currentVersion;
    }
    /**
     * Gets a file of the given name in system file folder 7, deleting any existing one.
     */
    public static File openTempFile(String filename) throws IOException {
        File result = null;
        try {
            // Any failure, including in delete, is turned into an IOException so callers handle
            // one exception type.
            final String tempPath = FileSystem.getFileSystem().getSystemFilePath(7)
                    + "\\" + filename;
            result = File.getFile(tempPath);
            // remove any existing file first
            if (result.exists()) {
                result.delete();
            }
        }
        catch (Exception e) {
            throw new IOException("openFile failed: " + e);
        }
        return result;
    }
    /**
     * Deletes the temporary installation file from file store without raising any exceptions.
     */
    public static void deleteTempFile(String filename) {
        // The path is built outside the try, so a failure from the file system lookup is not
        // swallowed.
        final String tempPath = FileSystem.getFileSystem().getSystemFilePath(7)
                + "\\" + filename;
        try {
            File tempFile = File.getFile(tempPath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        catch (Exception e) {
        }
    }
    /**
     * Opens and returns a generic input stream to the given file, that is, only known to read bytes.
     */
    public static InputStream openInput(File file) throws IOException {
        return new FileInputStream(file);
    }
    /**
     * Opens and returns a generic output stream to the given file; the flags are ignored
     * and the stream is always opened with the arguments true and false.
     */
    public static OutputStream openOutput(File file, boolean write, boolean append) throws IOException {
        // The write and append arguments are ignored; the stream is always opened with true and
        // false.
        return new FileOutputStream(file, true, false);
    }
}
