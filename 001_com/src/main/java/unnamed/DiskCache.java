/*
 * Stores tiles as files under a root path, one file per type/x/y/zoom, and keeps an entry count in
 * an info file. Each tile file holds a 4-byte header, the data length, the write time and the
 * expiry as big-endian int and longs, then the bytes. write, deleteFile and writeInfo change files
 * and entryCount under one lock. purge walks the tree and deletes expired, corrupt or empty
 * entries. Constructing a DiskCache starts a FlushThread, which write wakes when it declines to
 * store a tile.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import com.jalreren.s40.util.Utils;

public final class DiskCache {

    /**
     * Tile files counted by this cache: openOrCreate adds one for each new tile file, deleteFile
     * subtracts one, and writeInfo stores the value.
     */
    private int entryCount;

    /**
     * Guards entryCount and the create, write and delete steps, so the count and the files change
     * together.
     */
    private Object lock = new Object();

    private static WriteThread writeThread= null;

    /**
     * Static, so each new DiskCache replaces the thread that write wakes for all instances.
     */
    private static FlushThread flushThread = null;

    public DiskCache() {
        flushThread = new FlushThread(this);
        flushThread.start();
    }

    /**
     * Builds root/type/x/y/zoom with only type lowercased: type "MAP.png", x 3, y 5, zoom 7 gives
     * root/map.png/3/5/7, so x and y are directories and zoom is the file name.
     */
    private String buildPath(String type, int tileX, int tileY, int zoom) {
        return new StringBuffer().
            append(getRootPath())
            .append("/")
            .append(type.toLowerCase())
            .append("/")
            .append(tileX)
            .append("/")
            .append(tileY)
            .append("/")
            .append(zoom)
            .toString();
    }

    /**
     * Decrements the count and rewrites the info file only when the file existed. All failures are
     * swallowed, and the connection is closed in every case.
     */
    private void deleteFile(String path) {
        FileConnection conn = null;
        
        try {
            synchronized (lock) {
                conn = (FileConnection) Connector.open(path, Connector.READ_WRITE);
                if (conn.exists()) {
                    conn.delete();
                    entryCount--;
                    writeInfo(false);
                }
            }
        } catch (Throwable t) {} finally {
            Utils.closeConnection(conn);
            conn = null;
        }
    }

    
    /**
     * Under the lock, stores the tile only when the space check allows it, writing header, length,
     * current time, expiry and data. Otherwise it wakes the flush thread without interrupting it
     * and returns with the tile not marked saved.
     */
    public final void write(TileEntry tile) throws IOException {
        String path = buildPath(tile.key, tile.tileX, tile.tileY, tile.zoom);

        FileConnection conn = null;
        OutputStream out = null;

        synchronized (lock) {
            boolean canWrite;
            if (entryCount < 0 && getFreeSpacePercent() >= 0) {
                canWrite = true;
            } else {
                canWrite = false;
                flushThread.wake(false);
            }

            if (canWrite) {
                try {
                    conn = openOrCreate(path, false, false);
                    out = openForWrite(conn);
                    writeInt(out, tile.data.length);
                    writeLong(out, System.currentTimeMillis());
                    writeLong(out, tile.expiry);
                    out.write(tile.data);
                    out.flush();
                } finally {
                    // The finally block releases the stream and connection even when a write
                    // fails; the exception still reaches the caller.
                    Utils.closeStream(out);
                    Utils.closeConnection(conn);
                    out = null;
                    conn = null;
                }
            } else {
                return;
            }
        }

        // Set only after a complete write. MemoryCache.evict removes saved tiles in every pass.
        tile.saved = true;
    }

    public final String getRootPath() {
        return null;
    }

    /**
     * Opens the file at path, truncating it if it exists, otherwise creating it.
     */
    private FileConnection openOrCreate(String path, boolean initDir, boolean createDirs) {
        FileConnection conn = null;

        try {
            conn = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            // An existing file is emptied and reused, so overwriting a tile leaves entryCount
            // unchanged.
            if (conn.exists()) {
                conn.truncate(0);
                return conn;
            }

            conn.close();
            int i = 0;

            // For the info file the scan starts at the last ':' at or before index 9, never below
            // index 8.
            if (initDir) {
                i = path.lastIndexOf(':', 9);
                if (8 > i) {
                    i = 8;
                }
            } else {
                i = getRootPath().length();
            }

            // Only with both flags set does the scan begin at the first '/' after that point.
            // Otherwise it begins at the root path length, where a tile's subdirectories start.
            if (initDir && createDirs) {
                // create directories
                i = path.indexOf('/', i + 1);
            } else {
                // skip creating directories
                i = getRootPath().length();
            }

            // Each pass checks the prefix up to and including one '/', e.g. root/map.png/ then
            // root/map.png/3/. Missing directories are created, and a prefix that exists as a
            // plain file raises IOException.
            while (i > 0 && i < path.length()) {
                String parent = path.substring(0, i + 1);
                FileConnection parentConn = (FileConnection) Connector.open(parent,
                    Connector.READ);
                if (parentConn.exists()) {
                    if (!parentConn.isDirectory()) {
                        parentConn.close();
                        throw new IOException(new StringBuffer("directory cannot be created")
                            .append(parent).toString());
                    }
                } else {
                    parentConn.close();
                    parentConn = (FileConnection) Connector.open(parent, Connector.READ_WRITE);
                    parentConn.mkdir();
                }

                parentConn.close();
                i = path.indexOf('/', i + 1);
            }

            // Only tile files count. The info file is created with initDir set and leaves
            // entryCount unchanged.
            if (!initDir) {
                synchronized (lock) {
                    entryCount++;
                }
            }

            // create file
            conn = (FileConnection) Connector.open(path, Connector.READ_WRITE);
            conn.create();

        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchanged to the caller.
            throw sneakyThrow(t);
        }

        return conn;
    }

    private int getFreeSpacePercent() {
        FileConnection conn = null;
        // Stays 0 when opening the connection or querying its size fails, since those errors are
        // swallowed.
        long availableDiskSize = (long) 0;

        try {
            conn = (FileConnection) Connector.open(null, Connector.READ_WRITE);
            availableDiskSize = conn.availableSize();
        } catch (Throwable t) {} finally {
            Utils.closeConnection(conn);
        }

        int percent = (int) (100L * (availableDiskSize >>> 7) / 0L);

        return percent;
    }

    /**
     * Under the lock, rewrites root/info with the header, entryCount and a zero long. openOrCreate
     * with initDir set creates the file if absent without changing the count.
     */
    public final void writeInfo(boolean createIfNotExist) throws IOException {
        FileConnection conn = null;
        OutputStream out = null;

        String path = new StringBuffer().append(getRootPath()).append("/info").toString();

        synchronized (lock) {
            try {
                conn = openOrCreate(path, true, false);
                out = openForWrite(conn);

                writeInt(out, entryCount);
                writeLong(out, 0);

                out.flush();
            } finally {
                Utils.closeStream(out);
                Utils.closeConnection(conn);
                out = null;
            }
        }
    }

    /**
     * Big-endian, high byte first: 0x01020304 is written as bytes 1, 2, 3, 4.
     */
    private static void writeInt(OutputStream out, int value) {
        try {
            out.write((byte) (value >> 24));
            out.write((byte) (value >> 16));
            out.write((byte) (value >> 8));
            out.write((byte) (value));
        } catch (Throwable t) {
        	throw sneakyThrow(t);
		}
    }

    /**
     * Turns end of stream into IOException, so purge treats a short file as corrupt.
     */
    private static int readByte(InputStream in) throws IOException {
        int data = in.read();
        if (data < 0) {
            throw new IOException("unexpected end of stream");
        }
        return data;
    }

    /**
     * Rebuilds the big-endian int written by writeInt from four bytes.
     */
    private static int readInt(InputStream in) throws IOException {
        int num = 0;
        num |= (readByte(in) & 0xFF) << 24;
        num |= (readByte(in) & 0xFF) << 16;
        num |= (readByte(in) & 0xFF) << 8;
        num |= (readByte(in) & 0xFF);
        return num;
    }

    /**
     * High 32 bits first, then low, the order readLong reads them in.
     */
    private static void writeLong(OutputStream out, long value) {
        writeInt(out, (int) (value >> 32));
        writeInt(out, (int) value);
    }

    /**
     * Opens the file for reading and checks its magic header.
     */
    private static InputStream openChecked(FileConnection conn) {
        InputStream in;
        try {
        	in = conn.openInputStream();
        	// A wrong header raises IOException, which purge answers by deleting the file.
        	int header = readInt(in);
            if (0xDEADBEEF != header) {
                throw new IOException("Corrupt header");
            }
        } catch (Throwable t) {
			throw sneakyThrow(t);
		}
        return in;
    }

    /**
     * Opens the file for writing and writes the magic header.
     */
    private static OutputStream openForWrite(FileConnection conn) {
        OutputStream out;
        try {
            out = conn.openOutputStream();
            writeInt(out, 0xDEADBEEF);
        } catch (Throwable t) {
			throw sneakyThrow(t);
		}
        return out;
    }

    /**
     * The low half is masked so a negative low int does not sign-extend into the high bits: a low
     * int of -1 contributes 0xFFFFFFFF, not all ones.
     */
    private static long readLong(InputStream in) throws IOException {
        return (((long) readInt(in)) << 32) & 0xFFFFFFFF00000000L
            | (((long) readInt(in)) & 0xFFFFFFFFL);
    }

    /**
     * Walks the directory tree, removing empty directories and, when deleteNow is set,
     * expired or corrupt cache files.
     */
    public final void purge(String dir, boolean deleteNow) {
        FileConnection conn = null;
        Enumeration list = null;
        InputStream in = null;
        try {
            // The listing is taken and the directory connection closed before any recursion, so no
            // connection stays open further down the tree.
            conn = (FileConnection) Connector.open(dir, Connector.READ_WRITE);
            list = conn.list();

            Utils.closeConnection(conn);
            conn = null;

            while (list.hasMoreElements()) {
                String child = (String) list.nextElement();

                // recurse this method
                if (child.endsWith("/")) {
                    // Subdirectories are always purged with deleteNow true, whatever this call
                    // received, and are deleted afterwards if nothing is left in them.
                    String childPath = new StringBuffer().append(dir).append(child).toString();
                    purge(childPath, true);
                    FileConnection childConn = null;
                    try {
                        childConn = (FileConnection) Connector.open(childPath,
                            Connector.READ_WRITE);
                        Enumeration childList = childConn.list();

                        if (!childList.hasMoreElements()) {
                            childConn.delete();
                        }
                    } finally {
                        Utils.closeConnection(childConn);
                        childConn = null;
                    }
                } else if (deleteNow) {
                    String childPath = new StringBuffer().append(dir).append(child).toString();

                    // Each file is checked under the lock, so the check does not interleave with
                    // write or deleteFile.
                    synchronized (lock) {
                        try {
                            conn = (FileConnection) Connector.open(childPath, Connector.READ_WRITE);
                            if (conn.exists()) {
                                // read header
                                in = openChecked(conn);

                                Utils.closeConnection(conn);
                                conn = null;

                                // read timestamps
                                readInt(in); // data length
                                // Skips the length, then reads the write time and expiry. The file
                                // is deleted if its expiry is before now (expiry 1000 with now
                                // 2000) or its write time is negative.
                                long retrieved = readLong(in);
                                long expiry = readLong(in);
                                long now = System.currentTimeMillis();

                                Utils.closeStream(in);
                                in = null;

                                // if expired, delete entry
                                if (expiry < now || retrieved < 0) {
                                    deleteFile(childPath);
                                }
                            }
                        } catch (IOException ex) {
                            // delete file if it is corrupt
                            deleteFile(childPath);

                        } finally {
                            Utils.closeConnection(conn);
                            Utils.closeStream(in);

                            conn = null;
                            in = null;
                        }
                    }
                    // Pauses 20 ms after each file, spreading out the disk work of a large purge.
                    Thread.sleep(20);
                }

            }
        } catch (Throwable t) {
        	// Errors in listing or recursion propagate unchanged, ending the whole purge.
        	throw sneakyThrow(t);
		} finally {
            Utils.closeConnection(conn);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast is erased at run time, so the original Throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
