package com.b.a.textfield;

import com.ui.screen.BitmapFactory;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * How a component looks: font, colours, alignment, background and border, and three boxes of
 * spacing. Sides are numbered 1 top, 3 bottom, 4 left and 6 right; the four-value setters take
 * them in that order (top, bottom, left, right).
 */
public final class Style {

	/**
	 * Space on the four sides of a component.
	 */
	public static final class Box {
		public int top, bottom, left, right;

		/**
		 * Takes the values in the order top, bottom, left, right, not clockwise.
		 */
		final void set(int top, int bottom, int left, int right) {
			this.top = top;
			this.bottom = bottom;
			this.left = left;
			this.right = right;
		}

		/**
		 * Side numbers other than 1, 3, 4 and 6 are ignored here, and get returns 0 for them.
		 */
		final void set(int side, int value) {
			switch (side) {
				case 1: top = value; break;
				case 3: bottom = value; break;
				case 4: left = value; break;
				case 6: right = value; break;
				default: break;
			}
		}

		final int get(int side) {
			switch (side) {
				case 1: return top;
				case 3: return bottom;
				case 4: return left;
				case 6: return right;
				default: return 0;
			}
		}
	}

	public Font font = Font.getDefaultFont();
	public int foregroundColor = 0x000000;
	public int backgroundColor = 0xFFFFFF;

	/**
	 * Opacity of the background colour: 0 leaves the background unpainted, any other value fills
	 * it ((byte) 255 is fully opaque).
	 */
	public byte caretColor = (byte) 255;

	/**
	 * Horizontal alignment of text and icon: 4 left, 5 centre, 6 right.
	 */
	public int align = 4;

	/**
	 * Image drawn at the top left of the content area, under the text.
	 */
	public Image backgroundImage = null;

	/**
	 * A height that overrides the measured preferred height when above 0.
	 */
	public int fixedHeight = 0;

	/** Space outside the component. */
	public final Box margin = new Box();
	/** Space between the border and the content. */
	public final Box padding = new Box();
	/** Width of the border area on each side. */
	public final Box inset = new Box();

	/**
	 * Null means no border is painted, and the background colour is used in place of a painter.
	 */
	BitmapFactory border = null;
	BitmapFactory background = null;

	/**
	 * Every new style has 2 pixels of padding on each side, and no margin or inset.
	 */
	public Style() {
		padding.set(2, 2, 2, 2);
	}

	public final void setMargin(int top, int bottom, int left, int right) {
		margin.set(top, bottom, left, right);
	}

	public final void setMargin(int side, int value) {
		margin.set(side, value);
	}

	public final int getMargin(int side) {
		return margin.get(side);
	}

	/**
	 * Replaces all four values. The default of 2 is not kept for sides given 0.
	 */
	public final void setPadding(int top, int bottom, int left, int right) {
		padding.set(top, bottom, left, right);
	}

	public final void setPadding(int side, int value) {
		padding.set(side, value);
	}

	public final int getPadding(int side) {
		return padding.get(side);
	}

	public final void setInsets(int top, int bottom, int left, int right) {
		inset.set(top, bottom, left, right);
	}

	public final void setInset(int side, int value) {
		inset.set(side, value);
	}

	public final int getInset(int side) {
		return inset.get(side);
	}

	/**
	 * The border painted around the component, over its background.
	 */
	public final void setBorder(BitmapFactory border) {
		this.border = border;
	}

	/**
	 * A painter that fills the background instead of the plain background colour.
	 */
	public final void setBackground(BitmapFactory background) {
		this.background = background;
	}

	public final int getLineHeight() {
		return font.getHeight();
	}
}
