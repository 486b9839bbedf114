/*
 * Holds a list of map tile sources and static helpers for JAD files and system-folder files. The
 * helpers read MIDlet-Version from a JAD file, check a version string against a minimum, and
 * create or delete files in a system folder. Version lookup finds the JAD either next to the
 * MIDlet's registered location or at a given path, then scans it line by line. Checked exceptions
 * from file access are rethrown unchecked through sneakyThrow, so the helpers need no throws
 * clause.
 */
package unnamed;

import app.FileUtil;
import app.LineReader;
import app.Node;

import com.norvedex.view.TileSource;
import com.nokia.mid.impl.jms.core.MIDletRegistry;
import com.nokia.mid.impl.jms.file.File;
import com.nokia.mid.impl.jms.file.FileInputStream;
import com.nokia.mid.impl.jms.file.FileSystem;

import java.io.IOException;
import java.io.InputStream;

public class JadReader {	
	/**
	 * Starts empty, so hasMapSchemes returns false and findMapScheme throws until the array is
	 * replaced.
	 */
	TileSource[] mapSchemes = new TileSource[0];

    public final boolean hasMapSchemes()
    {
        return 0 != mapSchemes.length;
    }
    
    final TileSource findMapScheme(String name)
    {
        // A name with the .mobile suffix wins over an exact match. For "osm", a scheme named
        // "OSM.mobile" is returned even if "osm" also exists; both passes ignore case.
        String mobilename = name + ".mobile";
        int i;
        for (i = 0; i < mapSchemes.length; i++)
        {
            if (mobilename.equalsIgnoreCase(mapSchemes[i].getName()))
            {
                return mapSchemes[i];
            }
        }
        for (i = 0; i < mapSchemes.length; i++)
        {
            if (name.equalsIgnoreCase(mapSchemes[i].getName()))
            {
                return mapSchemes[i];
            }
        }
        // Reached only when neither pass matches.
        throw new IllegalArgumentException("Unable to find map scheme: " + name);
    }
    
    public static boolean isVersionSupported(String version) throws IllegalArgumentException
    {
        // Needs exactly three dot-separated numbers; Integer.parseInt throws
        // NumberFormatException, itself an IllegalArgumentException, on a non-numeric part.
        String[] digits = Node.split(version, '.');
        if (digits.length != 3)
        {
            throw new IllegalArgumentException("Bad format for version string: " + version);
        }
        int major = Integer.parseInt(digits[0]);
        int middle = Integer.parseInt(digits[1]);
        int minor = Integer.parseInt(digits[2]);
        
        // supported from 1.3.12 on
        boolean supported = false;
        // Compared field by field: 1.3.12 and 2.0.0 pass, while 1.3.11 and 1.2.99 fail.
        if (major > 1)
        {
            supported = true;
        }
        else if (major == 1)
        {
            if (middle > 3)
            {
                supported = true;
            }
            else if (middle == 3)
            {
                if (minor >= 12)
                {
                    supported = true;
                }
            }
        }
        return supported;
    }
    
    /**
     * Set by loadJadFromMidlet to the derived JAD path, even when that file does not exist.
     */
    public static String jadUrl;
    
    public static String loadJadFromMidlet(int id, String path)
    {
        String midletURL = MIDletRegistry.getMIDletRegistry().getMIDletLocation(id);
        if (midletURL == null)
        {
            return null;
        }
        
        int length = midletURL.length();
        // Swaps the last four characters of the MIDlet location for .jad, so app.jar becomes
        // app.jad; a location shorter than four characters makes substring throw.
        jadUrl = midletURL.substring(0, length - 4).concat(".jad");
        
        File jadFile = File.getFile(jadUrl);
        
        if (!jadFile.exists())
        {
            // The given path is used only when the derived JAD file is missing.
            if (path == null)
            {
                return null;
            }
            else
            {
                jadFile = File.getFile(path);
            }
        }
        return readMidletVersion(jadFile);
    }
    
    public static String loadJad(String jadName)
    {
        File jadFile = File.getFile(jadName);
        if (!jadFile.exists())
        {
            return null;
        }
        return readMidletVersion(jadFile); 
    }
    
	private static String readMidletVersion(File jadFile)
	{
        try
        {
            LineReader lineReader = null;
            InputStream is = null;
            try
            {
                is = openInputStream(jadFile);
                lineReader = new LineReader(is, "UTF-8");
                String line = lineReader.readLine();
                String res = null;
                while (line != null)
                {
                    // Only the first MIDlet-Version line is used; the loop stops there even when
                    // that line yields no value.
                    if (line.startsWith("MIDlet-Version"))
                    {
                        int colonIdx = line.indexOf(':');
                        if (colonIdx != -1)
                        {
                            String versionString = line.substring(colonIdx + 1, line.length());
                            // The text after the colon counts its leading spaces, so
                            // "MIDlet-Version: 1.3.12" gives " 1.3.12" (7 chars), trimmed to
                            // "1.3.12"; anything under four characters leaves null.
                            if (versionString.length() >= 4)
                            {
                                res = versionString.trim();
                            }
                        }
                        break;
                    }
                    line = lineReader.readLine();
                }
                lineReader.close();
                return res;
            }
            finally
            {
                // Closes the stream even if reading throws; lineReader.close runs only when
                // reading succeeds.
                FileUtil.closeQuietly(is);
            }
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
	}

    public static File recreateFile(String filename)
    {
        try
        {
		    File file = null;
		    try {
		        // Builds a path in system folder 7 joined with a backslash and deletes any
		        // existing file there. The returned File then names a location free of an old
		        // file. Failures from getFile or delete surface as IOException.
		        String folderPath = FileSystem.getFileSystem().getSystemFilePath(7);
		        folderPath = folderPath + "\\" + filename;
			    file = File.getFile(folderPath);	
                if (file.exists()) {
                    file.delete();
                }
		    } catch(Exception e) {
			    throw new IOException("openFile failed: " + e);
		    }
		    return file;
        }
        catch (Throwable t)
        {
            throw sneakyThrow(t);
        }
    }

    public static void deleteFile(String filename)
    {
        FileSystem fs = FileSystem.getFileSystem();
        String path = fs.getSystemFilePath(7) + "\\" + filename;
        // A missing file is skipped and lookup or delete exceptions are swallowed; a failure while
        // resolving the folder path above still propagates.
        try
        {
            File file = File.getFile(path);
            if (file.exists()) 
            {
                file.delete();
            }
        }
        catch (Exception e)
        {
        }
    }

    public static InputStream openInputStream(File file)
    {
        return new FileInputStream(file);
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as an unchecked type at the call site, so any Throwable passes through;
        // the RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
