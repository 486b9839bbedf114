/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit.plaf;

import com.sun.lwuit.Font;
import com.sun.lwuit.Image;
import com.sun.lwuit.Painter;

/**
 * How a component looks: colours, background transparency (0 none .. 255 opaque), background
 * image or painter, font, alignment, border, and margin and padding per side (sides are
 * Component.TOP 0, LEFT 1, BOTTOM 2, RIGHT 3).
 */
public class Style {
	private int fgColor = 0x000000;
	private int bgColor = 0xffffff;
	/**
	 * This starts at 0, fully transparent, so a new style paints no background colour, whereas
	 * LWUIT's Style starts opaque (0xFF).
	 */
	private int bgTransparency = 0;
	private Image bgImage;
	private Painter bgPainter;
	private Font font;
	private int alignment = 1;
	private Border border;
	private int textDecoration;
	private final int[] margin = new int[4];
	private final int[] padding = new int[4];

	public Style() {
		font = Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	}

	public Style(Style s) {
		fgColor = s.fgColor;
		bgColor = s.bgColor;
		bgTransparency = s.bgTransparency;
		bgImage = s.bgImage;
		bgPainter = s.bgPainter;
		font = s.font;
		alignment = s.alignment;
		border = s.border;
		textDecoration = s.textDecoration;
		System.arraycopy(s.margin, 0, margin, 0, 4);
		System.arraycopy(s.padding, 0, padding, 0, 4);
	}

	public int getFgColor() {
		return fgColor;
	}

	/**
	 * The setters here only store the value, whereas LWUIT's Style also flags the attribute as
	 * modified and notifies its style listeners.
	 */
	public void setFgColor(int fgColor) {
		this.fgColor = fgColor;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public byte getBgTransparency() {
		return (byte) bgTransparency;
	}

	public void setBgTransparency(int transparency) {
		bgTransparency = transparency & 0xff;
	}

	public void setBgTransparency(byte transparency) {
		bgTransparency = transparency & 0xff;
	}

	public Image getBgImage() {
		return bgImage;
	}

	public void setBgImage(Image bgImage) {
		this.bgImage = bgImage;
	}

	public Painter getBgPainter() {
		return bgPainter;
	}

	public void setBgPainter(Painter bgPainter) {
		this.bgPainter = bgPainter;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public Border getBorder() {
		return border;
	}

	public void setBorder(Border border) {
		this.border = border;
	}

	public int getTextDecoration() {
		return textDecoration;
	}

	public void setMargin(int side, int value) {
		margin[side] = value;
	}

	public void setMargin(int top, int bottom, int left, int right) {
		margin[0] = top;
		margin[2] = bottom;
		margin[1] = left;
		margin[3] = right;
	}

	public int getMargin(int side) {
		return margin[side];
	}

	public void setPadding(int top, int bottom, int left, int right) {
		padding[0] = top;
		padding[2] = bottom;
		padding[1] = left;
		padding[3] = right;
	}

	/** Padding plus the border's thickness on that side. */
	public int getPadding(int side) {
		return padding[side] + (border == null ? 0 : border.getThickness());
	}
}
