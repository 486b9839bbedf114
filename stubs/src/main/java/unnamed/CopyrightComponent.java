// Stand-in for the map library's copyright overlay (not in the tree). The display already draws the
// copyright text of the visible tiles itself (TileMapDisplay.renderMap), so this component adds no painting.
package unnamed;

public final class CopyrightComponent extends MapComponent2 {
    public CopyrightComponent() {
        super("Copyright", "1.0");
    }
}
