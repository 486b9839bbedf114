/*
 * Static helpers that read device limits and choose service settings. Values come from
 * getProperty, which prefers ApplicationContext additional data over system properties. The
 * presence of the RAM-free property raises thread counts and tile resolution. The context's China
 * flag or a matching SIM network code picks the China endpoints over the default ones. The class
 * also sizes the tile grid for a viewport.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;

public final class Services {
    private static final String[] simMncKeys = new String[]{"com.nokia.mid.mnc", "com.nokia.multisim.mnc.sim1", "com.nokia.multisim.mnc.sim2"};
    private static final String[] mccCodes = new String[]{"454", "455", "460", "461"};

    /**
     * 256 KiB, in bytes.
     */
    public static long getMinMemoryThreshold() {
        return 262144L;
    }

    /**
     * 1 MiB in bytes, the same figure hasLargeMemory compares against.
     */
    public static long getLargeMemoryThreshold() {
        return 1048576L;
    }

    public static boolean hasRamFreeProperty() {
        return null != getProperty("com.nokia.memoryramfree");
    }

    public static long getFreeMemory() {
        String ramFree;
        if ((ramFree = getProperty("com.nokia.memoryramfree")) == null) {
            return Runtime.getRuntime().freeMemory();
        } else {
            // The property text is trimmed and parsed; a non-numeric value throws
            // NumberFormatException.
            long freeMemory = Long.parseLong(ramFree.trim());
            return freeMemory;
        }
    }

    public static int getDefaultThreads() {
        return hasRamFreeProperty() ? 16 : 6;
    }


    public static int getMaxThreads() {
        String maxThreadsValue = getProperty("com.nokia.maps.maxThreads");
        int maxThreads = 0;
        if(maxThreadsValue != null) {
            maxThreads = Integer.parseInt(maxThreadsValue.trim());
        }

        // An absent, zero or negative setting falls back to 6 when the RAM-free property exists,
        // else 2.
        if(maxThreads <= 0) {
            maxThreads = hasRamFreeProperty() ? 6:2;
        }

        return maxThreads;
    }

    public static boolean hasLargeMemory() {
        return getFreeMemory() > 1048576L;
    }


    public static Class loadClass(String className) {
        Class loadedClass = null;

        try {
            // Returns null rather than throwing when the class is not found.
            loadedClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
        }
        return loadedClass;
    }

    public static String getProperty(String key) {
        String value;
        if ((value = ApplicationContext.getInstance().getAdditionalData(key)) != null) {
            return value;
        } else {
            return System.getProperty(key);
        }
    }

    public static ServiceUrls getServiceUrls() {
        // China builds and SIMs reporting one of the listed network codes use the China service hosts
        boolean isChina = false;
        if (ApplicationContext.getInstance().isChina()) {
            isChina = true;
        } else {
            for (int i = 0; i < simMncKeys.length; i++) {
                String networkCode = getProperty(simMncKeys[i]);
                boolean matches = false;
                for (int j = 0; j < mccCodes.length; j++) {
                    // Case-insensitive prefix match, so a code of 46001 matches 460. A match on
                    // any one SIM key is enough.
                    if (networkCode != null && networkCode.regionMatches(true, 0, mccCodes[j], 0, mccCodes[j].length())) {
                        matches = true;
                        break;
                    }
                }
                if (matches) {
                    isChina = true;
                }
            }
        }
        if (isChina) {
            return NokiaChinaServiceUrls.getInstance();
        }else {
            return OviServiceUrls.getInstance();
        }
    }

    public static int resolveResolution(int width, int height, int requestedResolution) {
        int resolution;
        switch (requestedResolution) {
            case -1:
                // Auto picks 256 only if the RAM-free property exists or the total heap exceeds
                // 3.5 MiB, and the view covers at least 256x256 pixels. For example, 240x320
                // (76800) gives 256 and 176x208 (36608) gives 128.
                if (hasRamFreeProperty() || Runtime.getRuntime().totalMemory() > 3670016L) {
                    if (height * width >= 256 * 256) {
                        resolution = 256;
                        return resolution;
                    }
                }

                resolution = 128;
                return resolution;
            case 128:
            case 256:
                return requestedResolution;
            default:
                throw new IllegalArgumentException("Resolution. Must be one of MapDisplay.MAP_RESOLUTION_AUTO, MAP_RESOLUTION_128_x_128 or MapDisplay.MAP_RESOLUTION_256_x_256");
        }
    }

    public static int tileCount(int width, int height, int tileSize) {
        // One more column and row than the number of full tiles, plus another when the remainder
        // exceeds 1. For example, 240x320 with 256-pixel tiles gives 2 columns and 2 rows, so 4
        // tiles.
        int columns = width / tileSize + 1;
        if (width % tileSize > 1) {
            ++columns;
        }

        int rows = height / tileSize + 1;
        if (height % tileSize > 1) {
            ++rows;
        }

        return rows * columns;
    }
}
