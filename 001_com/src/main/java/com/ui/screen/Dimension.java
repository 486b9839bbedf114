package com.ui.screen;

/**
 * A width and a height, as measured by the toolkit's layout.
 */
public final class Dimension {
	private int width;
	private int height;

	/**
	 * No range check; negative values are kept as given.
	 */
	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * Mutable, so a layout can adjust a measured size in place.
	 */
	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setHeight(int height) {
		this.height = height;
	}
}
