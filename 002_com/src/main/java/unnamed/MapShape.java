/*
 * Base for shapes with a fill color; setVisible and setColor report changes to the owning layer,
 * and setVisible skips calls that change nothing.
 */
package unnamed;

public abstract class MapShape extends MapObject2 {
    private int color;

    MapShape(MapLayer mapLayer) {
        super(mapLayer);
        color = -16777216;
    }


    public void setVisible(boolean visible) {
        if (isVisible() != visible) {
            super.setVisible(visible);
            layer.onObjectChanged(this);
        }
    }


    public final int getColor() {
        return color;
    }


    public void setColor(int clr) {
        color = clr;
        layer.onObjectChanged(this);
    }
}
