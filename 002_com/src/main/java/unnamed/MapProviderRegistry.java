package unnamed;

import com.nokia.maps.map.MapProvider;

/**
 * A facility for finding a map provider.
 *
 * Retrieves a MapProvider by the name of its map scheme.
 */
public final class MapProviderRegistry {

    /**
     * Starts as an empty array, not null, so hasProviders and findProvider work before any
     * provider is assigned.
     */
    MapProvider[] providers = new MapProvider[0];
    
    /**
     * Test the state of the registry.
     * 
     * @return true if there is at least one provider.
     */
    public final boolean hasProviders() {
        if (0 != providers.length) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the MapProvider for a map scheme, preferring a provider named
     * after the scheme with ".mobile" appended.
     *
     * @param proto the name of the map scheme.
     * @return the MapProvider for a supported scheme.
     * @throws IllegalArgumentException if no provider matches the scheme.
     */
    final MapProvider findProvider(String proto) {
        String initialProtocol = proto;
        String mobileProtocol = new StringBuffer().append(initialProtocol).append(".mobile").toString();
        // Two passes: a name with ".mobile" appended wins over an exact match, wherever the exact
        // match sits in the array. Both compare ignoring case.
        for (int i = 0; i < providers.length; i++) {
            if (mobileProtocol.equalsIgnoreCase(providers[i].getName())) {
                return providers[i];
            }
        }
        for (int i = 0; i < providers.length; i++) {
            if (initialProtocol.equalsIgnoreCase(providers[i].getName())) {
                return providers[i];
            }
        }
        // No match in either pass is an error, never a null result.
        throw new IllegalArgumentException(
                new StringBuffer().append("Unable to find map scheme: ").append(initialProtocol).toString());
    }

}
