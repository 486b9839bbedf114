// Stand-in for the map library's on-screen control panel (not in the tree) that owns ToggleImageButtons:
// the buttons hang from the right edge of the map display the panel is attached to.
package unnamed;

abstract class MapScreen extends MapComponent2 {
    MapScreen(String componentId) {
        super(componentId, "1.0");
    }

    static int getRightEdge(MapScreen screen) {
        return screen.display.getWidth();
    }
}
