/*
 * Supplies fixed default service endpoints as a lazily built singleton. Services.getServiceUrls
 * returns it whenever its China check finds neither the context flag nor a matching SIM code.
 */
package unnamed;

public final class OviServiceUrls extends ServiceUrls {
    private static OviServiceUrls instance = null;

    private OviServiceUrls() {
    }

    public static OviServiceUrls getInstance() {
        if (instance == null) {
            instance = new OviServiceUrls();
        }

        return instance;
    }


    /**
     * Only the tile URL ends with a slash, so tile path parts are appended directly.
     */
    public final String getTileUrl() {
        return "http://3.maptile.lbs.ovi.com/maptiler/v2/maptile/";
    }

    public final String getCopyrightUrl() {
        return "http://3.maptile.lbs.ovi.com/maptiler/v2/copyright/newest";
    }

    public final String getInfoUrl() {
        return "http://3.maptile.lbs.ovi.com/maptiler/v2/info";
    }

    /**
     * Location and geocode return the same host.
     */
    public final String getLocationUrl() {
        return "http://loc.desktop.maps.svc.ovi.com";
    }

    public final String getRouteUrl() {
        return "http://route.desktop.mos.svc.ovi.com/rt";
    }

    public final String getSearchUrl() {
        return "http://where.desktop.mos.svc.ovi.com/json";
    }

    public final String getGeocodeUrl() {
        return "http://loc.desktop.maps.svc.ovi.com";
    }
}
