/*
 * Draws the connection monitor's total traffic as a short number with a unit in the display's
 * top-right corner, as a white label over a shadow.
 */
package unnamed;

import com.nokia.maps.common.ConnectionMonitor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DownloadIndicatorComponent extends MapComponent2
{
  private static final String UNITS[] = {
    "X", "KB", "MB", "GB", "TB"
  };

  public DownloadIndicatorComponent()
  {
    super("DownloadIndicator", "1.0");
  }

  public final void paint(Graphics graphics)
  {
    long l = ConnectionMonitor.getInstance().getTotalSentAndReceived();
    int i = 0;
    double d = l;
    // Divides at least once, so the unit starts at KB: 1,234,567 becomes 1234.567, then 1.234567
    // with unit MB, and the text is cut to "1.23MB".
    do {
      d /= 1000D;
      i++;
    } while (d > 1000D);
    String s = String.valueOf(d);
    int dot = s.indexOf(".");
    int length = 4;
    // Four characters are kept, or three when three digits precede the dot, so "123.4" becomes
    // "123" with no trailing dot.
    if (-1 == dot || dot == 3) {
      length = 3;
    }
    if (s.length() > length) {
      s = s.substring(0, length);
    }
    StringBuffer stringbuffer = new StringBuffer();
    stringbuffer.append(s);
    stringbuffer.append(UNITS[i]);
    s = stringbuffer.toString();
    Font font = graphics.getFont();
    // Small bold monospace font; the caller's font is put back at the end.
    graphics.setFont(Font.getFont(32, 1, 8));
    // Shadow first, then the text one pixel up and left
    graphics.setColor(1196433);
    // Anchor 24 is TOP|RIGHT, so the text's right edge sits at the given x.
    graphics.drawString(s, display.getWidth(), 1, 24);
    graphics.setColor(0xffffff);
    graphics.drawString(s, display.getWidth() - 1, 0, 24);
    graphics.setFont(font);
  }
}
