/*
 * Reads device properties, preferring SessionStore values over system properties. It uses them to
 * size memory-dependent settings: free memory, worker thread count, tile cache size and tile
 * resolution. It also picks the tile URL source from network code properties and counts the tiles
 * needed to cover a view.
 */
package unnamed;

import com.norvedex.geo.SessionStore;

public final class DeviceInfo {
     private static final String[] mncProperties = new String[]{"com.nokia.mid.mnc", "com.nokia.multisim.mnc.sim1", "com.nokia.multisim.mnc.sim2"};
     private static final String[] mccCodes = new String[]{"454", "455", "460", "461"};

     public static long getMinMemory() {
          return 262144L;
     }

     public static long getLargeMemory() {
          return 1048576L;
     }

     public static boolean hasFreeRamProperty() {
          return null != getProperty("com.nokia.memoryramfree");
     }

     public static long getFreeMemory() {
          String value;
          // A property value is trimmed and parsed, so a non-numeric value throws
          // NumberFormatException. Without the property, the VM's free memory is used.
          return (value = getProperty("com.nokia.memoryramfree")) == null?Runtime.getRuntime().freeMemory():Long.parseLong(value.trim());
     }

     public static int getTileCacheSize() {
          // 16 when the free-RAM property exists, 6 otherwise.
          return hasFreeRamProperty()?16:6;
     }

     public static int getMaxThreads() {
          int count = 0;
          String value;
          if((value = getProperty("com.nokia.maps.maxThreads")) != null) {
               count = Integer.parseInt(value.trim());
          }

          // An absent, zero or negative setting falls back to 6 with the free-RAM property and 2
          // without it.
          if(count <= 0) {
               count = hasFreeRamProperty()?6:2;
          }

          return count;
     }

     public static boolean hasEnoughMemory() {
          return getFreeMemory() > 1048576L;
     }

     public static Class loadClass(String name) {
          Class type = null;

          try {
               type = Class.forName(name);
          } catch (ClassNotFoundException e) {
               ;
          }

          return type;
     }

     private static String getProperty(String name) {
          String value;
          return (value = SessionStore.getInstance().lookup(name)) != null?value:System.getProperty(name);
     }

     public static TileUrls createPlatform() {
          SessionStore store = SessionStore.getInstance();
          boolean found = false;

          for(int i = 0; i < mncProperties.length; ++i) {
               String code = getProperty(mncProperties[i]);

               boolean matches;
               search: {
                    for(int j = 0; j < mccCodes.length; ++j) {
                         // Case-insensitive prefix test, e.g. "4601" matches "460". A missing
                         // property never matches.
                         if(code != null && code.regionMatches(true, 0, mccCodes[j], 0, mccCodes[j].length())) {
                              matches = true;
                              break search;
                         }
                    }

                    matches = false;
               }

               if(matches) {
                    found = true;
               }
          }

          // A match on any one property selects ChinaTileUrls; otherwise OviTileUrls is used.
          return found?ChinaTileUrls.getInstance():OviTileUrls.getInstance();
     }

     public static int getResolution(int width, int height, int resolution) {
          switch(resolution) {
          case -1:
               boolean enoughMemory;
               if(!(enoughMemory = hasFreeRamProperty())) {
                    // Without the property, total memory must exceed 3 * 1048576 + 524288 =
                    // 3670016 bytes.
                    enoughMemory = Runtime.getRuntime().totalMemory() > getLargeMemory() * 3L + 524288L;
               }

               // For example, 240x320 = 76800 pixels gives 256 when memory allows, and 176x208 =
               // 36608 gives 128.
               return enoughMemory && height * width >= 65536?256:128;
          default:
               // Any value other than -1, 128 and 256 is rejected.
               throw new IllegalArgumentException("Resolution. Must be one of MapDisplay.MAP_RESOLUTION_AUTO, MAP_RESOLUTION_128_x_128 or MapDisplay.MAP_RESOLUTION_256_x_256");
          case 128:
          case 256:
               return resolution;
          }
     }

     public static int getTileCount(int width, int height, int tileSize) {
          // Each axis gets one extra tile, and another when the remainder exceeds 1. Width 240
          // with tile 128 gives 1 + 1 + 1 = 3 columns, height 320 gives 2 + 1 + 1 = 4 rows, so 12
          // tiles. A zero tileSize throws ArithmeticException.
          int columns = width / tileSize + 1;
          if(width % tileSize > 1) {
               ++columns;
          }

          int rows = height / tileSize + 1;
          if(height % tileSize > 1) {
               ++rows;
          }

          return rows * columns;
     }
}
