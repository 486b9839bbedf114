// Stand-in for the map library's scale bar overlay (not in the tree): a bar at the top left whose
// length is a round number of metres or kilometres at the map's centre latitude.
package unnamed;

import com.nokia.maps.map.Point;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScaleBarComponent extends MapComponent2 {
    public ScaleBarComponent() {
        super("ScaleBar", "1.0");
    }

    public void paint(Graphics g) {
        if (display == null) {
            return;
        }
        int y = display.getHeight() / 2;
        int maxWidth = display.getWidth() / 4;
        double metres = display.pixelToGeo(new Point(0, y)).distanceTo(display.pixelToGeo(new Point(maxWidth, y)));
        if (!(metres > 0)) {
            return;
        }
        // the longest 1, 2 or 5 times a power of ten that fits
        double length = 1;
        while (length * 10 <= metres) {
            length *= 10;
        }
        if (length * 5 <= metres) {
            length *= 5;
        } else if (length * 2 <= metres) {
            length *= 2;
        }
        int width = (int) (maxWidth * length / metres);
        String label = length >= 1000 ? (long) (length / 1000) + " km" : (long) length + " m";
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int x = 4;
        int barY = 4 + font.getHeight() + 3;
        g.setFont(font);
        g.setColor(0);
        g.drawString(label, x, 4, Graphics.TOP | Graphics.LEFT);
        g.drawLine(x, barY, x + width, barY);
        g.drawLine(x, barY - 3, x, barY);
        g.drawLine(x + width, barY - 3, x + width, barY);
    }
}
