/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

/** A system font: wraps the lcdui font of the same face, style and size. */
public class Font {
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_LARGE = 16;

	private final javax.microedition.lcdui.Font font;

	private Font(javax.microedition.lcdui.Font font) {
		this.font = font;
	}

	public static Font createSystemFont(int face, int style, int size) {
		return new Font(javax.microedition.lcdui.Font.getFont(face, style, size));
	}

	static Font getDefaultFont() {
		return createSystemFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
	}

	javax.microedition.lcdui.Font getNativeFont() {
		return font;
	}

	public int getFace() {
		return font.getFace();
	}

	public int getStyle() {
		return font.getStyle();
	}

	public int getSize() {
		return font.getSize();
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int stringWidth(String str) {
		return str == null ? 0 : font.stringWidth(str);
	}

	public int charWidth(char ch) {
		return font.charWidth(ch);
	}
}
