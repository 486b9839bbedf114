// Stand-in for the map library's KML IconStyle (not in the tree): a colour style with an icon and a scale.
// An icon's href is loaded as an image resource of the app; other hrefs give no image.
package unnamed;

import com.nokia.maps.kml.HotSpot;
import com.nokia.maps.kml.Icon;
import com.nokia.maps.kml.IconStyle;

import javax.microedition.lcdui.Image;

public final class IconStyleImpl extends ColorStyleImpl implements IconStyle {
    private Icon icon;
    private String scale;

    public final Icon getIcon() {
        return icon;
    }

    public final void setIconHref(final String href) {
        icon = new Icon() {
            public String getHref() {
                return href;
            }

            public Image getImage() {
                try {
                    return Image.createImage(href.startsWith("/") ? href : "/" + href);
                } catch (java.io.IOException e) {
                    return null;
                }
            }
        };
    }

    public final String getScale() {
        return scale;
    }

    public final void setScale(String scale) {
        this.scale = scale;
    }

    /** The hot spot is not read from the KML; icons are anchored by their default. */
    public final HotSpot getHotSpot() {
        return null;
    }
}
