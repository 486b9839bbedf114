// Stand-in for the map library's KML LineStyle (not in the tree): a colour style with a line width.
package unnamed;

import com.nokia.maps.kml.LineStyle;

public final class LineStyleImpl extends ColorStyleImpl implements LineStyle {
    private String width;

    public final String getWidth() {
        return width;
    }

    public final void setWidth(String width) {
        this.width = width;
    }
}
