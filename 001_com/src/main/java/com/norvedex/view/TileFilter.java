/*
 * Tile-index queries for bounds, edges, zoom-specific bounds, cache and load state, and
 * visibility.
 */
package com.norvedex.view;

public interface TileFilter
{
    boolean isInBounds(int x, int y);

    boolean isEdgeTile(int x, int y);

    boolean isInBoundsAtZoom(int zoom, int x, int y);

    boolean isCached(int key, int row);

    boolean isLoaded(int key, int row);

    boolean isVisible(int x, int y);
}
