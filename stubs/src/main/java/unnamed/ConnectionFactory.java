// Stand-in for the map library's connection factory (not in the tree): each request gets its own GeoUtils connection helper.
package unnamed;

public final class ConnectionFactory {
    private ConnectionFactory() {
    }

    public static GeoUtils createConnection() {
        return new GeoUtils();
    }
}
