// Stand-in for the map library's EventListener: key and pointer input for a map component; true = consumed.
package com.nokia.maps.map;

public interface EventListener {
    boolean keyPressed(int keyCode, int gameAction);

    boolean keyReleased(int keyCode, int gameAction);

    boolean keyRepeated(int keyCode, int gameAction, int repeatCount);

    boolean pointerPressed(int x, int y);

    boolean pointerReleased(int x, int y);

    boolean pointerDragged(int x, int y);
}
