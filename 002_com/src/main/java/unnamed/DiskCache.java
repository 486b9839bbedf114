/*
 * Stores tile entries as files under a root directory, one path per name, x, y and zoom, each
 * holding a magic header, data length, write time, expiry time and the bytes. An info file at the
 * root keeps the entry count and lastUpdate, a generation mark: files written before it count as
 * stale, so clear only moves the mark and cleanDirectory later deletes them. The constructor
 * starts a CacheWriter for queued stores. File reads, writes and deletes share one lock, and the
 * writer and trimmer are static, owned by the latest instance.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class DiskCache {
  
  private String cacheDir;
  private final Object lock = new Object();
  private static CacheWriter writer = null;
  private static ThrottledWorker trimmer = null;
  /**
   * Capacity of the file system holding the cache, read once in the constructor and used as
   * getFreePercent's divisor.
   */
  private long totalBytes;
  /**
   * getEntry accepts only files written after this time, and cleanDirectory deletes those written
   * before it.
   */
  private long lastUpdate;
  private int maxUsagePercent;
  private int maxEntries;
  private int entryCount;
  private String rootPath = null;
  
  public DiskCache(String basePath, int maxEntries, int maxUsagePercent) throws IOException {
    FileConnection fc = null;
    String pathName = null;
    boolean init = false;
    boolean exists;
    
    cacheDir = Services.getProperty("fileconn.dir.private");
    
    if (null == cacheDir) {
      cacheDir = "cache";
    } else {
      cacheDir += "cache";
    }
    
    setLimits(maxEntries, maxUsagePercent);
    rootPath = null;
    
    // A basePath given as a file URL is used as is, and so is the fileconn.dir.private location
    // plus cache when basePath is null. Otherwise the path is built on a probed writable root, and
    // init makes writeInfo create every directory from that root.
    try {
      if (null != basePath && basePath.startsWith("file:///")) {
        pathName = basePath;
      } else if (null == basePath && cacheDir.startsWith("file:///")) {
        pathName = cacheDir;
      } else {
        init = true;
        String fsroot = findWritableRoot(); /* e.g. "file:///C:/" */
        
        if (null == fsroot || null != Services.getProperty("com.nokia.maps.nofilecache")) {
          throw new IOException("Unable to find a cache location.");
        }
        
        if (null == basePath) {
          pathName = fsroot + cacheDir;
        } else {
          pathName = fsroot + basePath;
        }
      }
      
      fc = (FileConnection) Connector.open(pathName + "/info", Connector.READ);
      exists = fc.exists();
      totalBytes = fc.totalSize();
      
    } finally {
      GeoUtils.closeQuietly(fc);
    }
    
    this.rootPath = pathName;
    
    // A bad header or short read deletes the info file and falls through to a fresh one with zero
    // entries and the current time, which makes every older entry file stale.
    if (exists) {
      try {
        FileConnection finfo = null;
        InputStream fin = null;
        
        try {
          fin = openInputWithHeader(finfo = (FileConnection) Connector.open(rootPath+"/info", Connector.READ_WRITE));
          entryCount = readInt(fin);
          lastUpdate = readLong(fin);
          
        } catch (IOException e) {
          if (null != finfo) {
            finfo.delete();
          }
          throw e;
          
        } finally {
          GeoUtils.closeQuietly(fin);
          GeoUtils.closeQuietly(finfo);
        }
        
      } catch (Throwable t) {
        exists = false;
      }
    }
    
    if (!exists) {
      entryCount = 0;
      lastUpdate = System.currentTimeMillis();
      writeInfo(init);
    }
    
    trimmer = new ThrottledWorker(this);
    trimmer.start();
    
    Thread.yield();
    
    writer = new CacheWriter(this);
    writer.start();
    Thread.yield();
    
    Thread.yield();
  }
  
  /**
   * Probes each root by creating and deleting a file named t plus the current time. The last root
   * that allows writing wins, roots that throw are skipped, and null means none was writable.
   */
  private static String findWritableRoot() {
    String root;
    FileConnection fc = null;    
    Enumeration  en = FileSystemRegistry.listRoots();
    String writable = null;
    
    while (en.hasMoreElements()) {
      root = "file:///" + (String)en.nextElement();
      try {
        fc = (FileConnection) Connector.open(root + "t" + System.currentTimeMillis(), Connector.READ_WRITE);
        
        if (false == fc.exists()) {
          fc.create();
        }
        
        if (fc.canWrite())
          writable = root;
        
        fc.delete();
        
      } catch (Throwable t) {
        
      } finally {
        GeoUtils.closeQuietly(fc);
      }
    }
    
    return writable;
  }
  
  /**
   * Lower-casing the name keeps paths in line with CacheEntry.matches, which ignores case; e.g.
   * Map.256 at x 3, y 5, zoom 7 gives rootPath/map.256/3/5/7.
   */
  private String buildEntryPath(String name, int tileX, int tileY, int zoom) {
    return rootPath + "/" + name.toLowerCase() + "/" + tileX + "/" + tileY + "/" + zoom;  
  }
  
  /**
   * Removing an existing file lowers entryCount and rewrites the info file at once; any failure is
   * swallowed.
   */
  private void deleteFile(String fileName) {
    
    FileConnection fc = null;
    
    try {
      synchronized (lock) {
        fc = (FileConnection)Connector.open(fileName, Connector.READ_WRITE);
        if (fc.exists()) {
          fc.delete();
          entryCount--;
          writeInfo(false);
        }
      }
    } catch (Throwable t) {
      /* ignore */
    } finally {
      GeoUtils.closeQuietly(fc);
    }
  }
  
  /**
   * Returns null when the file is missing, expired, older than lastUpdate, or unreadable,
   * including a file shorter than its stated length; such stale files stay on disk.
   */
  public final CacheEntry getEntry(String name, int tileX, int tileY, int zoom) throws java.lang.InterruptedException {
    CacheEntry ret = null;
    
    synchronized (lock) {
      String entryPath = buildEntryPath(name, tileX, tileY, zoom);
      InputStream fin = null;
      FileConnection fc = null;
      
      try {
        fc = (FileConnection) Connector.open(entryPath, Connector.READ_WRITE);
        
        if (null != fc && fc.exists()) {
          fin = openInputWithHeader(fc);
          
          final int datalen = readInt(fin);
          final long writeTime = readLong(fin);
          final long expireTime = readLong(fin);
          long currentTime = System.currentTimeMillis();
          
          if (currentTime < expireTime && writeTime > lastUpdate) {
            byte[] data = null;
            int read = 0;
            
            data = new byte[datalen];
            
            while (read < datalen) {
              int n = fin.read(data, read, datalen - read);
              
              if (n < 0) {
                throw new IOException("File too short");
              } else {
                read += n;
              }
            }
            
            ret = new CacheEntry(expireTime, name, tileX, tileY, zoom, data);
            // Already on disk, so MemoryCache.evict may drop it from memory.
            ret.persisted = true;
          }
        }
        
      } catch (IOException e) {
        ret = null;
        
      } finally {
        GeoUtils.closeQuietly(fin);
        GeoUtils.closeQuietly(fc);
      }
    }
    
    return ret;
  }
  
  public final void storeEntry(CacheEntry ce) throws IOException {
    
    boolean writeEntry = false;  
    String entryPath = buildEntryPath(ce.name, ce.tileX, ce.tileY, ce.zoom);                                
    FileConnection fc = null;
    OutputStream fout = null;
    
    synchronized (lock) {
      // Writes only below maxEntries and while the file system's free share is at least
      // maxUsagePercent; otherwise the trimmer is woken and the entry stays unpersisted.
      writeEntry = (entryCount < maxEntries) && getFreePercent() >= maxUsagePercent;
      
      if (!writeEntry) {
        trimmer.wake(false);
        return;
      }
      
      try {
        // A new file raises entryCount inside createFile; when CacheWriter calls this, the info
        // file is rewritten after its batch.
        fout = openOutputWithHeader(fc = createFile(entryPath, false, false));
        
        writeInt(fout, ce.data.length); /* Length of data */
        writeLong(fout, System.currentTimeMillis());
        writeLong(fout, ce.expiresAt);
        
        fout.write(ce.data);
        fout.flush();
        
      } finally {
        GeoUtils.closeQuietly(fout);
        GeoUtils.closeQuietly(fc);
      }
    }
    
    ce.persisted = true;
  }
  
  public static void queueWrite(CacheEntry ce) {
    writer.enqueue(ce);
  }
  
  public final void shutdown() {
    writer.requestStop();
    writer = null;
    
    trimmer.requestStop();
    trimmer = null;
    
    rootPath = null;
  }
  
  /**
   * Drops pending writes, then moves lastUpdate to now so that every existing entry file turns
   * stale; info-file errors are ignored.
   */
  public final void clear() {
    try {
      writer.clearQueue();
      lastUpdate = System.currentTimeMillis();
      writeInfo(false);
      trimmer.wake(true);
      
    } catch (IOException e) {
      /* ignore */
    }
  }
  
  /**
   * Queued entries hold tile bytes, so the queue is emptied once free memory drops below the
   * minimum threshold.
   */
  public static void onLowMemory() {
    if (Services.getMinMemoryThreshold() > Services.getFreeMemory()) {
      writer.clearQueue();
    }
  }
  
  public final String getRootPath() {
    return rootPath;
  }
  
  private FileConnection createFile(String fileName, boolean skipAutoCreate, boolean cleanDir) throws IOException {
    FileConnection ret;
    FileConnection fc;
    
    ret = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);
    
    // Reused files are not counted again in entryCount.
    if (ret.exists()) {
      ret.truncate(0);
      return ret;
    }
    
    ret.close();
    
    int fileSchemeLen;
    
    if (skipAutoCreate) {
      int dzero = fileName.lastIndexOf(':', 9);
      
      if (8 > dzero) {
        dzero = 8;
      }
      
      fileSchemeLen = dzero;
      
    } else {
      fileSchemeLen = rootPath.length();
    }
    
    int separator;
    
    if (skipAutoCreate && cleanDir) {
      separator = fileName.indexOf('/', fileSchemeLen + 1);
    } else {
      separator = rootPath.length();
    }
    
    // Each pass handles the prefix through one slash, and an existing non-directory aborts with
    // IOException. The loop ends when no slash remains, leaving the last component as the file.
    while (separator > 0 && separator < fileName.length()) {
      String filePrefix = fileName.substring(0, separator + 1);
      
      fc = (FileConnection) Connector.open(filePrefix, Connector.READ);
      
      if (!fc.exists()) {/* need to create this directory */
        fc.close();
        fc = (FileConnection) Connector.open(filePrefix, Connector.READ_WRITE);
        fc.mkdir();
        
      } else {
        if (!fc.isDirectory()) {
          fc.close();
          throw new IOException("directory cannot be created" + filePrefix);
        }
      }
      
      fc.close();
      separator = fileName.indexOf('/', separator + 1);
    }
    
    if (!skipAutoCreate) {
      synchronized (lock) {
        entryCount++;
      }
    }
    
    fc = (FileConnection) Connector.open(fileName, Connector.READ_WRITE);
    fc.create();
    
    return fc;
  }
  
  /**
   * Both sizes are shifted right by 7, which keeps their ratio: 256 MiB free of 1 GiB gives 100 *
   * 2097152 / 8388608 = 25. A failed query leaves available at 0, i.e. 0 percent.
   */
  public final int getFreePercent() {
    long available = 0;
    FileConnection fc = null;
    
    try {
      fc = (FileConnection) Connector.open(rootPath, Connector.READ_WRITE);
      available = fc.availableSize();
      
    } catch (Throwable t) {
      
    } finally { 
      GeoUtils.closeQuietly(fc);
    }
    
    return (int) ((100L * (available >>> 7)) / (totalBytes >>> 7));
  }
  
  public final int getEntryCount() {
    return entryCount;
  }
  
  public final void setLimits(int maxEntries, int maxUsagePercent) {
    if (10 > maxUsagePercent || 90 < maxUsagePercent) {
      throw new IllegalArgumentException("10 <= percent <= 90");	      
    }
    
    if (255 > maxEntries) {
      throw new IllegalArgumentException("number of cache objects >= 256");
    }
    
    this.maxUsagePercent = maxUsagePercent;
    this.maxEntries = maxEntries;
  }
  
  /**
   * Layout: header, entryCount in 4 bytes, lastUpdate in 8 bytes; createFile is told not to count
   * this file as an entry.
   */
  public final void writeInfo(boolean cleanDir) throws IOException {
    FileConnection fc = null;
    OutputStream fout = null;
    String fileName = rootPath + "/info";
    
    synchronized (lock) {
      try {
        fc = createFile(fileName, true, cleanDir);
        fout = openOutputWithHeader(fc);
        writeInt(fout, entryCount);
        writeLong(fout, lastUpdate);
        fout.flush();
        
      } finally {
        GeoUtils.closeQuietly(fout);
        GeoUtils.closeQuietly(fc);
      }
    }
  }
  
  private static void writeInt(OutputStream out, int value) throws IOException {
    out.write(value >> 24);
    out.write((byte)(value >> 16));
    out.write((byte)(value >> 8));
    out.write((byte)(value));
  }
  
  private static int readByte(InputStream in) throws IOException {
    int byteval = in.read();
    
    if (byteval < 0) {
      throw new IOException("unexpected end of stream");
    }
    
    return byteval;
  }
  
  private static int readInt(InputStream in) throws IOException {
    int ret = 0;
    
    ret |= (readByte(in) & 0xFF) << 24;
    ret |= (readByte(in) & 0xFF) << 16;
    ret |= (readByte(in) & 0xFF) << 8;
    ret |= (readByte(in) & 0xFF);
    
    return ret;
  }
  
  private static void writeLong(OutputStream out, long value) throws IOException {
    writeInt(out, (int)(0xFFFFFFFFL & (value >> 32)));
    writeInt(out, (int)(0xFFFFFFFFL & value));
  }
  
  /**
   * The low word is masked so its sign does not spread into the high word: a low word of
   * 0x80000000 would otherwise widen to 0xFFFFFFFF80000000.
   */
  private static long readLong(InputStream in) throws IOException {
    long ret = 0L;
    
    ret |= ~0xFFFFFFFFL & (((long)readInt(in)) << 32);
    ret |= 0xFFFFFFFFL & readInt(in);
    
    return ret;
  }
  
  /* every cache file starts with the magic header 0xDEADBEEF */
  private static OutputStream openOutputWithHeader(FileConnection fc)
  throws IOException
  {
    OutputStream out = fc.openOutputStream();
    
    writeInt(out, 0xDEADBEEF);
    
    return out;
  }
  private static InputStream openInputWithHeader(FileConnection fc)
  throws IOException
  {
    InputStream in = fc.openInputStream();
    
    if(0xDEADBEEF != readInt(in)) {
      throw new IOException("Corrupt header");
    } 
    
    return in;
  }
  
  /**
   * Walks dir depth first. Subdirectories are always cleaned along with their files and deleted
   * once empty, while files directly in dir are checked only when cleanFiles is true, so cleaning
   * the root with false keeps the info file. A checked file is deleted if it is expired, older
   * than lastUpdate, or unreadable.
   */
  public final void cleanDirectory(final String dir, boolean cleanFiles) throws IOException, java.lang.InterruptedException {
    Enumeration enumeration;
    FileConnection fc1 = null;
    
    try {
      fc1 = (FileConnection) Connector.open(dir, Connector.READ_WRITE);
      enumeration = fc1.list();
      
    } finally {
      GeoUtils.closeQuietly(fc1);
      fc1 = null;
    }
    
    while (enumeration.hasMoreElements()) {
      String name = (String) enumeration.nextElement();
      
      if (name.endsWith("/")) {
        String dirToClean = dir + name;
        
        cleanDirectory(dirToClean, true);
        
        /* if directory is now empty, delete it */
        FileConnection dCon = null;
        
        try {
          dCon = (FileConnection)Connector.open(dirToClean, Connector.READ_WRITE);  
          Enumeration sublist = dCon.list();
          
          if (!sublist.hasMoreElements()) {
            dCon.delete();
          }
        } finally {
          GeoUtils.closeQuietly(dCon);
        }        
        
      } else if (cleanFiles) {
        String filePath = dir+name;
        InputStream in = null;
        FileConnection fc = null;
        
        synchronized (lock) {
          try {
            
            fc = (FileConnection)Connector.open(filePath, Connector.READ_WRITE);
            
            if (fc.exists()) {
              in = openInputWithHeader(fc);
              GeoUtils.closeQuietly(fc);
              
              readInt(in);
              final long writeTime = readLong(in);
              final long expireTime = readLong(in);
              long currentTime = System.currentTimeMillis();
              
              GeoUtils.closeQuietly(in);
              in = null;
              
              if (expireTime < currentTime || writeTime < lastUpdate) {
                deleteFile(filePath);                  
              }
            }
            
          } catch (IOException e) {
            deleteFile(filePath);                
            
          } finally {
            GeoUtils.closeQuietly(in);
            GeoUtils.closeQuietly(fc);
          }
        }
        
        // Sleeps outside the lock, so other cache calls can run between files.
        Thread.sleep(20);
      }
    }
    
    GeoUtils.closeQuietly((StreamConnection)null);
  }
}
