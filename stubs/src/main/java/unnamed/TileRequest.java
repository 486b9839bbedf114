// Stand-in for the older map library's tile request (not in the tree): one tile to get from a tile
// source, at a zoom level, column and row.
package unnamed;

import com.norvedex.view.TileSource;

public final class TileRequest {
    public final TileSource source;
    public final int zoom;
    public final int col;
    public final int row;

    public TileRequest(TileSource source, int zoom, int col, int row) {
        this.source = source;
        this.zoom = zoom;
        this.col = col;
        this.row = row;
    }
}
