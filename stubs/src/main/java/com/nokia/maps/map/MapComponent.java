// Stand-in for the map library's MapComponent: a part added to a map display (overlay, input behaviour).
package com.nokia.maps.map;

import javax.microedition.lcdui.Graphics;

public interface MapComponent {
    String getId();

    void attach(MapDisplay map);

    void detach(MapDisplay map);

    void mapUpdated(boolean zoomChanged);

    void paint(Graphics g);

    /** The component's key and pointer handler, or null. */
    EventListener getEventListener();
}
