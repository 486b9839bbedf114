/*
 * Supplies fixed service endpoints on the China hosts as a lazily built singleton.
 * Services.getServiceUrls returns it for China builds or for SIM network codes that match its
 * list.
 */
package unnamed;

public final class NokiaChinaServiceUrls extends ServiceUrls {
    /**
     * Created on the first getInstance call without synchronization, then reused.
     */
    private static NokiaChinaServiceUrls instance = null;

    private NokiaChinaServiceUrls() {
    }

    public static NokiaChinaServiceUrls getInstance() {
        if (instance == null) {
            instance = new NokiaChinaServiceUrls();
        }

        return instance;
    }

    /**
     * Ends with a slash, unlike the other URLs here, so callers append tile path parts directly.
     */
    public final String getTileUrl() {
        return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/maptile/";
    }

    public final String getInfoUrl() {
        return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/info";
    }

    public final String getCopyrightUrl() {
        return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/copyright/newest";
    }

    /**
     * Location and geocode return the same host.
     */
    public final String getLocationUrl() {
        return "http://pr.geo.maps.svc.nokia.com.cn";
    }

    public final String getRouteUrl() {
        return "http://pr.pek.mos.svc.maps.nokia.com.cn/rt";
    }

    public final String getSearchUrl() {
        return "http://nose.svc.maps.nokia.com.cn/NOSe/json";
    }

    public final String getGeocodeUrl() {
        return "http://pr.geo.maps.svc.nokia.com.cn";
    }
}
