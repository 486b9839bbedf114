package unnamed;

public final class OviTileUrls extends TileUrls {
 
    private static OviTileUrls instance = null;
    
   
    private OviTileUrls(){}
    
    public static OviTileUrls getInstance(){
        // Created on the first call; every later call returns that same object.
        if (instance == null){
            instance = new OviTileUrls();
        }
        return instance;
    }
    
    public final String getTileUrl() {
        return "http://3.maptile.lbs.ovi.com/maptiler/v2/maptile/";
    }

    public final String getCopyrightUrl() {
        return "http://3.maptile.lbs.ovi.com/maptiler/v2/copyright/newest";
    }
    
    public final String getInfoUrl() {
        return "http://3.maptile.lbs.ovi.com/maptiler/v2/info";
    }

}
