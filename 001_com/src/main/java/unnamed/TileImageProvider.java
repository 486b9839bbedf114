/*
 * URL tile source whose address is built from the platform's tile base URL, the layer name, zoom,
 * x, y, tile size, a fixed format segment and a query suffix. Downloaded bytes are decoded through
 * ImageUtil.
 */
package unnamed;

import com.norvedex.geo.SessionStore;
import com.norvedex.view.UrlTileSource;

import javax.microedition.lcdui.Image;

public final class TileImageProvider extends UrlTileSource {
    private final String baseUrl;
    private final String layerName;
    private final String suffix;

    public TileImageProvider(final String aLayerName, final int aTileSize, final String aSuffix) {
        super(aTileSize, 86400000L);
        this.baseUrl = DeviceInfo.createPlatform().getTileUrl();
        this.layerName = aLayerName;
        // The leading "?" starts the query, so further parameters are appended with "&".
        this.suffix = "?" + aSuffix;
    }

    public final String getName() {
        return this.layerName.toString();
    }

    /**
     * For zoom 5, x 10, y 12 and 256-pixel tiles the URL is base + "newest/" + layerName +
     * "/5/10/12/256/png8?" + suffix.
     */
    public final String buildUrl(final int aZoom, final int x, final int y) {
        StringBuffer url;

        url = new StringBuffer(baseUrl);
        url.append("newest");
        url.append("/");
        url.append(layerName);
        url.append("/");
        url.append(aZoom);
        url.append("/");
        url.append(x);
        url.append("/");
        url.append(y);
        url.append("/");
        url.append(getTileSize());
        url.append("/");
        url.append("png8");
        url.append(this.suffix);

        SessionStore.getInstance();
        String langOverride = null;
        if (null != langOverride) {
            final String converted = LanguageCodes.toIso3(langOverride);
            if (converted != null) {
                langOverride = converted;
            }
            url.append("&lg=").append(langOverride);
        }

        return url.toString();
    }

    /**
     * Decodes the whole array.
     */
    public final Image decodeTile(final byte[] aMapTile) {

        return ImageUtil.createImageFromBytes(aMapTile, aMapTile.length);
    }
}
