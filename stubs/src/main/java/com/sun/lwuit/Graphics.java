/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

/**
 * Drawing on an lcdui Graphics. Coordinates are relative to the translation, which the toolkit
 * sets to the origin of the container being painted, so a component draws at getX(), getY().
 */
public final class Graphics {
	private static final int TOP_LEFT = javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT;
	private final javax.microedition.lcdui.Graphics g;
	private Font font;

	Graphics(javax.microedition.lcdui.Graphics g) {
		this.g = g;
		setFont(Font.getDefaultFont());
	}

	public void setColor(int rgb) {
		g.setColor(rgb & 0xffffff);
	}

	public int getColor() {
		return g.getColor();
	}

	public void setFont(Font font) {
		this.font = font;
		g.setFont(font.getNativeFont());
	}

	public int getTranslateX() {
		return g.getTranslateX();
	}

	public int getTranslateY() {
		return g.getTranslateY();
	}

	public void translate(int x, int y) {
		g.translate(x, y);
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void clipRect(int x, int y, int w, int h) {
		g.clipRect(x, y, w, h);
	}

	public void drawImage(Image img, int x, int y) {
		if (img != null) {
			g.drawImage((javax.microedition.lcdui.Image) img.getImage(), x, y, TOP_LEFT);
		}
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		g.drawLine(x1, y1, x2, y2);
	}

	public void drawRect(int x, int y, int w, int h) {
		g.drawRect(x, y, w, h);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		g.drawRoundRect(x, y, w, h, arcW, arcH);
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		g.fillRoundRect(x, y, w, h, arcW, arcH);
	}

	public void drawArc(int x, int y, int w, int h, int start, int arc) {
		g.drawArc(x, y, w, h, start, arc);
	}

	public void fillArc(int x, int y, int w, int h, int start, int arc) {
		g.fillArc(x, y, w, h, start, arc);
	}

	public void drawPolygon(int[] xs, int[] ys, int n) {
		for (int i = 0; i < n; i++) {
			int j = (i + 1) % n;
			g.drawLine(xs[i], ys[i], xs[j], ys[j]);
		}
	}

	/** Fills the polygon as a fan of triangles from its first point (exact for convex shapes). */
	public void fillPolygon(int[] xs, int[] ys, int n) {
		for (int i = 1; i + 1 < n; i++) {
			g.fillTriangle(xs[0], ys[0], xs[i], ys[i], xs[i + 1], ys[i + 1]);
		}
	}

	public void drawString(String str, int x, int y) {
		if (str != null) {
			g.drawString(str, x, y, TOP_LEFT);
		}
	}

	/** textDecoration 1 underlines the text. */
	public void drawString(String str, int x, int y, int textDecoration) {
		drawString(str, x, y);
		// Only the underline bit is drawn in this stub; LWUIT also draws its other decorations,
		// such as strike-through and overline.
		if (str != null && (textDecoration & 1) != 0) {
			int base = y + font.getHeight() - 1;
			g.drawLine(x, base, x + font.stringWidth(str), base);
		}
	}
}
