// Stand-in for the map library's set of service endpoints: the tile, copyright and catalog URLs come
// from TileUrls (001 part); the search, geocode and route endpoints the 002 engine adds are declared here.
package unnamed;

public abstract class ServiceUrls extends TileUrls {
    public abstract String getLocationUrl();

    public abstract String getRouteUrl();

    public abstract String getSearchUrl();

    public abstract String getGeocodeUrl();
}
