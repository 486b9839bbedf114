/*
 * Identifies one tile to load: the provider to ask, plus its zoom, column and row.
 */
package unnamed;

import com.nokia.maps.map.MapProvider;

public final class TileJob {
	public MapProvider provider;
	public int zoom;
	public int column;
	public int row;

	public TileJob(MapProvider provider, int zoom, int column, int row) {
		this.provider = provider;
		this.zoom = zoom;
		this.column = column;
		this.row = row;
	}
}
