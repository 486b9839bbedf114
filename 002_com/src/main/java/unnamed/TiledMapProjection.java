package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TiledMapProjection extends MapProjection {

    public TiledMapProjection(int tileSize) {
        super(tileSize);
    }

    /**
     * Fills tiles with the TileEntry objects that cover the current view. Each entry
     * gets its squared distance to the center of the view and the number of entries
     * for the same tile that were already in the vector.
     *
     * @param tiles : receives the tiles of type TileEntry
     */
    public final void collectTiles(Vector tiles) {
        // Clears the vector first, so the count loop below only sees entries from this call.
        tiles.setSize(0);
        Rect rect = getViewRect();
        Rect rect1 = getTileRect();
        int firstColumn = rect.left / tileSize;
        int firstRow = rect.top / tileSize;
        int shiftX = rect.left % tileSize;
        int shiftY = rect.top % tileSize;
        // The extra column covers the partial tile created by shiftX. For example, a shift of 100
        // and a width of 300 with 256 pixel tiles give 1 + 400/256 = 2 columns.
        int columns = 1 + (shiftX + rect1.right - rect1.left) / tileSize;
        int rows = 1 + (shiftY + rect1.bottom - rect1.top) / tileSize;
        int tilesPerSide = 1 << zoomLevel;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                int tileX = column + firstColumn;
                if (tileX >= tilesPerSide)
                    tileX %= tilesPerSide;
                int tileY = row + firstRow;
                // Rows outside the world have no tile in the vertical direction and are skipped.
                if (tileY < 0 || tileY >= tilesPerSide)
                    continue;
                int level = zoomLevel;
                int count = 0;
                // count is the number of copies of this tile added earlier, which tells duplicate
                // wrapped copies apart. The scan is quadratic in the number of tiles.
                for (Enumeration enumeration = tiles.elements(); enumeration.hasMoreElements(); ) {
                    TileEntry tileEntry = (TileEntry) (enumeration.nextElement());
                    boolean sameTile = tileEntry.column == tileX && tileEntry.row == tileY && tileEntry.zoom == level;
                    if (sameTile)
                        count++;
                }

                int x = column * tileSize + rect1.left - shiftX;
                int y = row * tileSize + rect1.top - shiftY;
                TileEntry tile = new TileEntry(x, y, tileX, tileY, zoomLevel, count);
                int centerX = x + tileSize / 2;
                int centerY = y + tileSize / 2;
                int viewCenterX = (rect1.right - rect1.left) / 2;
                int viewCenterY = (rect1.bottom - rect1.top) / 2;
                // Uses long arithmetic so the squared distances cannot overflow int on large
                // views.
                long distanceSquared = (long) (centerX - viewCenterX) * (centerX - viewCenterX) + (long) (centerY - viewCenterY) * (centerY - viewCenterY);
                tile.expiresAt = distanceSquared;
                tiles.addElement(tile);
            }

        }

    }

    /**
     * Moves the map by given deltaX, deltaY values
     *
     * @param deltaX horizontal movement applied to the current offsetX. Set this to -10,
     *               if you want to move finger 10 pixels to the right
     * @param deltaY vertical movement applied to the current offsetY. Set this to 10,
     *               if you want to move finger 10 pixels to downwards
     */
    public final void panBy(int deltaX, int deltaY) {
        //strict wrapping
        offsetX += deltaX;
        // The horizontal offset wraps by one world width once the view centre leaves the world,
        // which keeps offsetX within about half a view of the world.
        offsetY += deltaY;
        if ((offsetX + viewWidth / 2) > worldSize)
            offsetX -= worldSize;
        else if ((offsetX < -viewWidth / 2))
            offsetX += worldSize;

        // The vertical move is applied first and is then undone by the base class if the centre
        // leaves the world.
        super.panBy(deltaX, deltaY);
    }


}
