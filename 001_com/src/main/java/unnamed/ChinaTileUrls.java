package unnamed;

public final class ChinaTileUrls extends TileUrls {

    private static ChinaTileUrls instance = null;
    
   
    private ChinaTileUrls(){}
    
    public static ChinaTileUrls getInstance(){
        // Created on the first call; every later call returns that same object.
        if (instance == null){
            instance = new ChinaTileUrls();
        }
        return instance;
    }
    
    public final String getTileUrl() {
        return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/maptile/";
    }

    public final String getCopyrightUrl() {
        return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/copyright/newest";
    }
    
    public final String getInfoUrl() {
        return "http://maptile.maps.svc.nokia.com.cn/maptiler/v2/info";
    }

}
