package unnamed;

/**
 * One set of endpoints. Each getter returns a complete URL.
 */
public abstract class TileUrls {
    
    public abstract String getTileUrl();

    public abstract String getCopyrightUrl();

    public abstract String getInfoUrl();

}
