/*
 * Holds a KML color style as two plain strings, color and color mode, returned by the ColorStyle
 * getters and set by the setters without any validation.
 */
package unnamed;

import com.nokia.maps.kml.ColorStyle;

public class ColorStyleImpl implements ColorStyle {
        
        private String color;
        private String colorMode;

        @Override
        public String getColor() {
                return(this.color);
        }

        public final void setColor(String color) {
                this.color = color;
        }

        @Override
        public String getColorMode() {
                return(this.colorMode);
        }

        public final void setColorMode(String colorMode) {
                this.colorMode = colorMode;
        }
}
