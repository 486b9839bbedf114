package com.jalreren.s40.util;

/**
 * Help to retrieve internet connectivity status
 */
public class NetworkHelper {
        
        /**
         * Packet data or WLAN access available
         */
        public static final int NETWORK_STATUS_ENABLED = 0;
        
        /**
         * Network access not available
         */
        public static final int NETWORK_STATUS_NA = 1;
        
        /**
         * Circuit switched data only
         */
        public static final int NETWORK_STATUS_DISABLED = 2;
        
        /**
         * Other status
         */
        public static final int NETWORK_STATUS_OTHER = 3;
        
        // constants from S40 spec
        private static final String ROAMING_PROPERTY = "com.nokia.mid.networkstatus";
        /**
         * The access value is compared by exact, case-sensitive equality, so any variant spelling
         * lands in NETWORK_STATUS_OTHER.
         */
        private static final String NETWORK_ACCESS_PROPERTY = "com.nokia.network.access";
        public static final String NETWORK_AVAILABILITY_PROPERTY = "com.nokia.mid.networkavailability";
        private static final String ROAMING_HOME = "home";
        private static final String ROAMING_ROAMING = "roaming";
        private static final String NETWORK_ACCESS_PD = "pd";
        private static final String NETWORK_ACCESS_PDEDGE = "pd.EDGE";
        private static final String NETWORK_ACCESS_PD3G = "pd.3G";
        private static final String NETWORK_ACCESS_PDHSDPA = "pd.HSDPA";
        private static final String NETWORK_ACCESS_CSD = "csd";
        private static final String NETWORK_ACCESS_WLAN = "wlan";
        private static final String NETWORK_ACCESS_NA = "na";
        
        
        /**
         * Private constructor
         */
        private NetworkHelper() {}
        
        /**
         * Get network availability status
         * @return value of the network availability system property
         */
        public static String getNetworkAvailability() {
                // Returns the raw property string without interpretation, and null when the
                // platform does not define it.
                return System.getProperty(NETWORK_AVAILABILITY_PROPERTY);
        }
        
        /**
         * Gets roaming status of current network
         * @return True if roaming network, False otherwise
         */
        public static boolean isRoaming() {
                // A missing property is treated as not roaming, and only the exact value "roaming"
                // counts as roaming; "home" and anything else give false.
                String status = System.getProperty(ROAMING_PROPERTY);
                if(status == null) {
                        return false;
                }
                
                Logger.print("roaming status = " + status);
                Logger.print("roaming status = " + status);
                if(status.equals(ROAMING_ROAMING)) {
                        return true;
                }
                return false;
        }
        
        /**
         * Whether data can go out now: packet data or WLAN (NETWORK_STATUS_ENABLED). The IOException
         * is part of the signature the 001 callers catch.
         */
        public static boolean isNetworkUsable() throws java.io.IOException {
                return getNetworkStatus() == NETWORK_STATUS_ENABLED;
        }

        /**
         * Helper method to get network status 
         * @return one of the NETWORK_STATUS_* values, or -1 if the property is not set
         */
        public static int getNetworkStatus() {
                // -1 is kept only when the property is absent, so callers must handle a value
                // outside the NETWORK_STATUS_* range.
                int st = -1;
                
                String status = System.getProperty(NETWORK_ACCESS_PROPERTY);
                Logger.print("Network access status is " + status);
                if(status != null) {
                        // All packet data generations and WLAN map to ENABLED; the bearer type
                        // itself is not reported.
                        if(status.equals(NETWORK_ACCESS_PD) || status.equals(NETWORK_ACCESS_PDEDGE) || 
                           status.equals(NETWORK_ACCESS_PD3G) || status.equals(NETWORK_ACCESS_PDHSDPA) || 
                           status.equals(NETWORK_ACCESS_WLAN)) {
                                st = NetworkHelper.NETWORK_STATUS_ENABLED;
                        }
                        else if(status.equals(NETWORK_ACCESS_NA)) {
                                st = NetworkHelper.NETWORK_STATUS_NA;
                        }
                        else if(status.equals(NETWORK_ACCESS_CSD)) {
                                // Circuit switched data is reported as DISABLED, distinct from NA
                                // where there is no access at all.
                                st = NetworkHelper.NETWORK_STATUS_DISABLED;
                        }
                        else {
                                // Any unrecognised non-null value maps to OTHER rather than to -1.
                                st = NetworkHelper.NETWORK_STATUS_OTHER;
                        }
                }
                
                return st;
        }
}
