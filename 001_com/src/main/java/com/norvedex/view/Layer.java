/*
 * Named drawable map layer that attaches to a MapView and supplies a TileFilter.
 */
package com.norvedex.view;

import javax.microedition.lcdui.Graphics;

public interface Layer
{
    String getName();

    void attachTo(MapView map);

    void detach();

    void draw(Graphics g);

    TileFilter getTileFilter();
}
