/*
 * Layer that prints the TrafficCounter total in the top right corner, in thousand-based units,
 * keeping three or four characters.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.norvedex.geo.TrafficCounter;

public final class KeyGesture
	extends InputBehavior
	{

	/** Bytes, kilo, mega, giga, tera */
	private static final String[] unitSuffixes =
	{ "X", "KB", "MB", "GB", "TB" };

	public KeyGesture()
		{
		super("DownloadIndicator", "1.0");
		}

	public final void draw(Graphics g)
		{
		/**
		 * Draws the total downloaded amount in the top right corner.
		 */

		long total = TrafficCounter.getInstance().getTotal();
		double divided = total;
		int allocate = 0;

		// The loop divides at least once, so the suffix index starts at 1. 1,234,567 becomes
		// 1234.567, then 1.234567 with index 2, which is MB.
		do
			{
			divided /= 1000d;
			++allocate;
			} while (divided > 1000d);
		String readable = String.valueOf(divided);
		/* truncate to 3/4 sigfigs */
		int dot = readable.indexOf(".");
		int trunc = 4;
		// With no dot, or three digits before it, only three characters are kept, so 123.45 shows
		// as 123 and 1.234567 as 1.23.
		if (-1 == dot || dot == 3)
			trunc = 3;
		if (readable.length() > trunc)
			readable = readable.substring(0, trunc);

		StringBuffer amount = new StringBuffer();
		amount.append(readable);
		amount.append(unitSuffixes[allocate]);
		String displayText = amount.toString();

		Font prevFont = g.getFont();
		int fontSize = Font.SIZE_SMALL;
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontSize));
		// The text is drawn dark one pixel right and down, then white, which gives it a shadow.
		int outline = 0x124191;
		g.setColor(outline);
		g.drawString(displayText, mapView.getWidth(), 1, Graphics.TOP | Graphics.RIGHT);
		outline = 0xFFFFFF;
		g.setColor(outline);
		g.drawString(displayText, mapView.getWidth() - 1, 0, Graphics.TOP | Graphics.RIGHT);

		g.setFont(prevFont);
		}
	}
