/*
 * Stand-in for the phone's com.nokia.mid.ui.DirectUtils (Nokia UI API): images with transparency,
 * fonts by pixel height, and DirectGraphics on an lcdui Graphics. MicroEmulator's own mutable
 * images have no alpha channel, so createImage(w, h, argb) makes one of its J2SE images over an
 * ARGB buffer; fillPolygon draws through the emulator's AWT graphics with the alpha of the colour.
 */
package com.nokia.mid.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class DirectUtils {

	public static Image createImage(byte[] data, int offset, int length) {
		return Image.createImage(data, offset, length);
	}

	/** A mutable image of w x h pixels, all of the colour 0xAARRGGBB (0 is fully transparent). */
	public static Image createImage(int width, int height, int argbColor) {
		return new AlphaImage(width, height, argbColor);
	}

	/** The lcdui font of the face and style whose height comes nearest to height pixels. */
	public static Font getFont(int face, int style, int height) {
		// Only the three lcdui sizes are tried, so the font may differ in height from the one
		// asked for; the phone's DirectUtils gives a font of the asked pixel height.
		int[] sizes = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
		Font best = null;
		for (int i = 0; i < sizes.length; i++) {
			Font f = Font.getFont(face, style, sizes[i]);
			if (best == null || Math.abs(f.getHeight() - height) < Math.abs(best.getHeight() - height)) {
				best = f;
			}
		}
		return best;
	}

	public static DirectGraphics getDirectGraphics(final Graphics g) {
		return new DirectGraphics() {
			public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int n, int argbColor) {
				if (g instanceof J2SEDisplayGraphics) {
					int[] xs = new int[n], ys = new int[n];
					System.arraycopy(xPoints, xOffset, xs, 0, n);
					System.arraycopy(yPoints, yOffset, ys, 0, n);
					Graphics2D g2 = ((J2SEDisplayGraphics) g).getGraphics();
					Color old = g2.getColor();
					g2.setColor(new Color(argbColor, true));
					g2.fillPolygon(xs, ys, n);
					g2.setColor(old);
				} else if ((argbColor >>> 24) != 0) {
					// other graphics: opaque, as a fan of triangles (right for convex polygons)
					int old = g.getColor();
					g.setColor(argbColor & 0xffffff);
					for (int i = 2; i < n; i++) {
						g.fillTriangle(xPoints[xOffset], yPoints[yOffset], xPoints[xOffset + i - 1],
								yPoints[yOffset + i - 1], xPoints[xOffset + i], yPoints[yOffset + i]);
					}
					g.setColor(old);
				}
			}
		};
	}

	/** MicroEmulator's J2SE mutable image, but over a buffer with an alpha channel. */
	private static final class AlphaImage extends J2SEMutableImage {
		private final BufferedImage pixels;

		AlphaImage(int width, int height, int argbColor) {
			super(1, 1);
			pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			int[] row = new int[width];
			for (int x = 0; x < width; x++) {
				row[x] = argbColor;
			}
			for (int y = 0; y < height; y++) {
				pixels.setRGB(0, y, width, 1, row, 0, width);
			}
		}

		public java.awt.Image getImage() {
			return pixels;
		}

		public int getWidth() {
			return pixels.getWidth();
		}

		public int getHeight() {
			return pixels.getHeight();
		}

		public Graphics getGraphics() {
			Graphics2D g2 = pixels.createGraphics();
			g2.setClip(0, 0, getWidth(), getHeight());
			Graphics g = new J2SEDisplayGraphics(g2, this);
			g.setColor(0);
			return g;
		}

		public int[] getData() {
			return pixels.getRGB(0, 0, getWidth(), getHeight(), null, 0, getWidth());
		}

		public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
			pixels.getRGB(x, y, width, height, rgbData, offset, scanlength);
		}
	}
}
