package com.ui.screen;

import com.b.a.textfield.Component;
import com.b.a.textfield.ListComponent;
import com.b.a.textfield.Style;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Various support methods
 */
public final class GraphicsUtils {
	public static int anchor = Graphics.TOP | Graphics.LEFT;
	/** While set, background image loaders wait. */
	public static boolean enabled = false;
	/** Set while a drag or flick is under way, so widgets can show their pressed look. */
	public static boolean highlight = false;

	/*
	 * Measuring tool: time elapsed since the previous call
	 */
	public static long measureElapsed(long now) {
		long retval = now - lastTimestamp;
		lastTimestamp = now;
		return retval;
	}

	private static long lastTimestamp = 0;

	/**
	 * 
	 * @param original
	 * @return Crops rectangular image to square with lowest side size
	 */
	public static Image cropToSquare(Image original) {
		int y = 0;
		int side = 0;
		int fore = 0;
		if (original.getWidth() > original.getHeight()) {
			side = original.getHeight();
			fore = original.getWidth();
		} else {
			side = original.getWidth();
			fore = original.getHeight();
			y = 1;
		}

		Image out = Image.createImage(side, side);
		Graphics g = out.getGraphics();

		int startX = 0;
		int startY = 0;
		if (y != 0) {
			startX = 0;
			startY = (fore - side) / 2;
		} else {
			startX = (fore - side) / 2;
			startY = 0;
		}

		g.drawRegion(original, startX, startY, side, side, 0, 0, 0, Graphics.TOP
				| Graphics.LEFT);

		return out;
	}

	public static Image downscale(final Image source, int dstWidth,
			int dstHeight) {
		int[] srcPix = new int[source.getHeight() * source.getWidth()];
		source.getRGB(srcPix, 0, source.getWidth(), 0, 0, source.getWidth(),
				source.getHeight());
		int[] dstPix = new int[dstWidth * dstHeight];

		int i;
		// Whole source rows to skip per destination row, less the one row the inner loop already
		// walked; 300 to 100 rows gives 2 rows.
		int intSH = (source.getHeight() / dstHeight) * source.getWidth()
				- source.getWidth();
		int intSW = source.getWidth() / dstWidth;
		int intXX, intYY;
		int intS, intD, intDD, intDH;

		// Remainders are spread with error accumulators, Bresenham style; 250 to 100 wide steps 2
		// pixels and adds one more every second pixel.
		intDD = source.getWidth() % dstWidth;
		intDH = source.getHeight() % dstHeight;

		intYY = 0;
		intS = intD = 0;

		for (i = dstHeight; i > 0; i--) {
			intXX = 0;
			for (int i2 = dstWidth; i2 > 0; i2--) {
				dstPix[intD++] = srcPix[intS];
				intS += intSW;

				intXX += intDD;
				if (intXX >= dstWidth) {
					intXX -= dstWidth;
					intS++;
				}
			}
			intS += intSH;

			intYY += intDH;
			if (intYY >= dstHeight) {
				intYY -= dstHeight;
				intS += source.getWidth();
			}
		}
		// Nearest-neighbour only, no averaging; dimensions larger than the source give a step of 0
		// and repeat pixels.
		return Image.createRGBImage(dstPix, dstWidth, dstHeight, false);
	}

	/**
	 * Scanline fill: finds where each row crosses the polygon's edges and draws spans between
	 * sorted pairs.
	 */
	public static void fillPolygon(Graphics g, int[] xPoints, int[] yPoints,
			int nPoints) {
		// Sized to nPoints, but vertex cases can add two entries each, so many crossings on one
		// row can exceed it.
		int[] xIntersect = new int[nPoints];

		int y, k;
		int i, j, yMax, yMin;
		int dy1, dy2;

		// Find y Max and Min
		yMax = yPoints[0];
		yMin = yPoints[0];

		for (i = 0; i < nPoints; i++) {
			yMax = Math.max(yMax, yPoints[i]);
			yMin = Math.min(yMin, yPoints[i]);
		}

		// For each scanline...
		for (y = yMin; y <= yMax; y++) {
			k = 0;

			// For each y, check each edge to see if it
			// crosses this y

			for (j = 1; j < nPoints; j++) {
				if (scanEdge(g, y, xPoints[j - 1], xPoints[j], yPoints[j - 1],
						yPoints[j], xIntersect, k))
				{
					k++;
				}
			}

			// Include the first to last points of the
			// polygon

			if (scanEdge(g, y, xPoints[nPoints - 1], xPoints[0],
					yPoints[nPoints - 1], yPoints[0], xIntersect, k))
					{
				k++;
			}

			// Take care of points that intersect
			// exactly on y

			for (j = 0; j < nPoints; j++) {
				if (y == yPoints[j]) {
					xIntersect[k] = xPoints[j];

					// The signs of both neighbour edges tell a peak or valley, counted twice, from
					// a pass-through, counted once.
					dy1 = yPoints[j] - yPoints[((j + 1) % nPoints)];
					dy2 = yPoints[j]
							- yPoints[((j + nPoints - 1) % nPoints)];

					if ((dy1 * dy2) > 0) {
						// We have two ascending or
						// descending edges
						xIntersect[k + 1] = xPoints[j];
						k += 2;
					} else if (yPoints[j] == yPoints[(j + 1) % nPoints]) {
						// We have an horizontal line,
						// so don't add anything
						// except the other end of the
						// horizontal line
						g.drawLine(xPoints[j], yPoints[j], xPoints[(j + 1)
								% nPoints], yPoints[(j + 1) % nPoints]);
						// update dy1, because we just
						// changed it
						dy1 = yPoints[(j + 1) % nPoints]
								- yPoints[(j + 2) % nPoints];
						if ((dy1 * dy2) <= 0) {
							// We have an horizontal
							// line and
							// a descending (or ascending)
							// line
							// This is not a turning point,
							// so
							// ignore the horizontal line
							xIntersect[k + 1] = xPoints[j];
							k += 2;
						} else {
							k++;
						}
					} else {
						k++;
					}
				}
			}

			// Sort the x-intersect points

			for (j = 0; j < k; j++) {
				for (i = j; i < k; i++) {
					if (xIntersect[i] < xIntersect[j]) {
						int temp = xIntersect[j];
						xIntersect[j] = xIntersect[i];
						xIntersect[i] = temp;
					}
				}
			}

			// Draw lines

			for (j = 1; j < k; j += 2) {
				g.drawLine(xIntersect[j - 1], y, xIntersect[j], y);
			}

		}
	}

	private static boolean scanEdge(Object root, int y, int xPoint, int xPoint1, int yPoint, int yPoint1, int[] xIntersect, int k) {
		// Strict bounds leave vertices on this row to the vertex pass.
		if ((y > yPoint && y < yPoint1) || (y > yPoint1 && y < yPoint)) {
			if (yPoint == yPoint1) {
				((Graphics)root).drawLine(xPoint, y, xPoint1, y);
				return false;
			} 
			// Linear interpolation; for edge (0,0) to (10,20) at y = 5 the crossing is x = 2.
			xIntersect[k] = xPoint + (y - yPoint) * (xPoint1 - xPoint) / (yPoint1 - yPoint);
			return true;
		}
		return false;
	}

	/**
	 * Preferred list size: cell size from a prototype or the first visible rows, plus insets, plus
	 * the list's padding.
	 */
	public static Dimension computeLayoutSize(final ListComponent render) {
		int maxX = 0;
		int maxY = 0;

		final ItemList list = render.getModel();
		// Empty lists still reserve getMinRows rows.
		int rows = Math.max(list.getCount(), render.getMinRows());

		Object textValue = render.getPrototype();
		Style lastStyle;

		Style baseStyle = null;

		int cellW;
		int cellH;

		if (textValue != null) {
			CellFactory r = render.getCellFactory();
			Component c = r.createCell(render, textValue, 0, false);
			maxY = c.prefHeight();
			maxX = c.prefWidth();
			baseStyle = c.getStyle();

			c = r.createCell(render, textValue, 0, true);
			lastStyle = c.getStyle();

			// The selected cell may be larger, so the first row uses the bigger of both sizes.
			cellH = Math.max(maxY, c.prefHeight());
			cellW = Math.max(maxX, c.prefWidth());
		} else {

			// Only up to the visible row count is measured; rows past the data reuse the prototype
			// or first item.
			final int visibleItems = Math.min(render.getVisibleRows(), rows);
			Object o = render.getPrototype();
			if (list.getCount() > 0 && o == null) {
				o = list.getItem(0);
			}
			final CellFactory r = render.getCellFactory();

			for (int iter = 0; iter < visibleItems; iter++) {
				Object value;
				if (iter < list.getCount()) {
					value = list.getItem(iter);
				} else {
					value = o;
				}
				Component c = r.createCell(render, value, iter, false);
				baseStyle = c.getStyle();
				maxY = Math.max(maxY, c.prefHeight());
				maxX = Math.max(maxX, c.prefWidth());
			}
			lastStyle = baseStyle;
			cellH = maxY;
			cellW = maxX;
			if (list.getCount() > 0) {
				Component c = r.createCell(render, list.getItem(0), 0, true);
				cellH = Math.max(maxY, c.prefHeight());
				cellW = Math.max(maxX, c.prefWidth());
				lastStyle = c.getStyle();
			}
		}

		// Inset indexes 1, 3, 4 and 6 go to height and width, as the sums below show.
		if (baseStyle != null) {
			cellW += lastStyle.getInset(4)
					+ lastStyle.getInset(6);
			cellH += lastStyle.getInset(1)
					+ lastStyle.getInset(3);

			maxX += baseStyle.getInset(4)
					+ baseStyle.getInset(6);
			maxY += baseStyle.getInset(1)
					+ baseStyle.getInset(3);
		}

		final Style s = render.getStyle();
		int extraX = s.getPadding(6)
				+ s.getPadding(4);
		int extraY = s.getPadding(1)
				+ s.getPadding(3);

		Dimension d = null;
		if (rows == 0) {
			d = new Dimension(extraX, extraY);
		} else if (render.getOrientation() > 1) {
			Font f = s.font;
			d = new Dimension(f.getHeight() + 2 + cellW + extraX,
					cellH + extraY);
		} else {
			switch (render.getOrientation()) {
			case 0:
				// Vertical: one full cell plus rows-1 base cells with gaps; 3 rows of 20 high, gap
				// 2 gives cellH + 44.
				d = new Dimension(cellW + extraX, cellH
						+ (maxY + render.getItemGap()) * (rows - 1) + extraY);
				break;
			default:
				d = new Dimension(cellW + (maxX + render.getItemGap())
						* (rows - 1) + extraX, cellH + extraY);
			}
		}

		return d;
	}

	public static int measureLabelWidth(Component c) {
		int result = 0;
		if (c.text != null && c.text.length() > 0) {
			Font f = c.getStyle().font;
			result += f.stringWidth(c.text);
		}

		if (c.image != null) {
			result += c.image.getWidth();
		}

		return result;
	}

	/**
	 * Measure text block, of maxLines and specified font
	 * 
	 * @param maxLines
	 *            number of lines
	 * @param gap
	 *            vertical gap between lines
	 * @param f
	 *            used font
	 * @return total block height (in pixels)
	 */
	public static int measureTextBlock(int maxLines, int gap, Font f) {
		return maxLines * (f.getHeight() + gap);
	}

	public static Hashtable cache = new Hashtable();

	/**
	 * Light colours, all channels over 128, are halved; others are doubled up to 255, pure black
	 * becomes 0x222222; alpha is dropped.
	 */
	public static int shiftColor(int baseColor) {
		final int cutoff = 128;
		int r = ((baseColor >> 16) & 0xFF);
		int g = ((baseColor >> 8) & 0xFF);
		int b = ((baseColor) & 0xFF);

		if (r > cutoff && g > cutoff && b > cutoff) {
			r = Math.max(r >> 1, 0);
			g = Math.max(g >> 1, 0);
			b = Math.max(b >> 1, 0);
		} else {
			if (baseColor == 0x000000) {
				return 0x222222;
			}
			r = Math.min(r << 1, 0xff);
			g = Math.min(g << 1, 0xff);
			b = Math.min(b << 1, 0xff);
		}
		r = (r << 16) & 0xFF0000;
		g = (g << 8) & 0x00FF00;
		b = b & 0x0000FF;
		return r | g | b;
	}
}
