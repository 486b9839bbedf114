/*
 * Builds tile URLs from the service's tile base URL and decodes downloaded bytes into images. Each
 * URL carries the layer name, tile position, resolution and query, plus the default language when
 * one is set.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.map.MapUrlProvider;

import javax.microedition.lcdui.Image;

public final class UrlTileProvider extends MapUrlProvider {
	private final String baseUrl = Services.getServiceUrls().getTileUrl();
	private final String querySuffix;
	private final String layerName;

	public UrlTileProvider(String layerName, int tileSize, String query) {
		// 86400000 ms is 24 hours.
		super(tileSize, 86400000L);
		this.layerName = layerName;
		this.querySuffix = (new StringBuffer("?")).append(query).toString();
	}

	public final boolean isTileSupported(int zoom, int column, int row) {
		return true;
	}

	public final String getName() {
		return this.layerName.toString();
	}

	/**
	 * Example: layer L, zoom 3, column 4, row 2, resolution 256 and query q give base +
	 * "newest/L/3/4/2/256/png8?q", then "&lg=" and the language when one is set.
	 */
	public final String getTileUrl(int zoom, int column, int row) {
		StringBuffer url = new StringBuffer(this.baseUrl);
		url.append("newest");
		url.append("/");
		url.append(this.layerName);
		url.append("/");
		url.append(zoom);
		url.append("/");
		url.append(column);
		url.append("/");
		url.append(row);
		url.append("/");
		url.append(this.getResolution());
		url.append("/");
		url.append("png8");
		url.append(this.querySuffix);
		String language;
		if ((language = ApplicationContext.getInstance().getDefaultLanguage()) != null) {
			// use the mapped language code when one is known
			String mapped;
			if ((mapped = LanguageCodes.toIso3(language)) != null) {
				language = mapped;
			}

			url.append("&lg=").append(language);
		}

		return url.toString();
	}

	public final Image decode(byte[] data) {
		return ImageUtils.createImageFromBytes(data, data.length);
	}
}
