/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import java.io.IOException;

/** An image: wraps an lcdui image. */
public class Image {
	private final javax.microedition.lcdui.Image image;
	private Image lastScaled;

	Image(javax.microedition.lcdui.Image image) {
		this.image = image;
	}

	/** Wraps an lcdui image. */
	public static Image createImage(Object lcduiImage) {
		if (!(lcduiImage instanceof javax.microedition.lcdui.Image)) {
			throw new IllegalArgumentException("not an lcdui image: " + lcduiImage);
		}
		return new Image((javax.microedition.lcdui.Image) lcduiImage);
	}

	/** Loads a resource image, e.g. "/img/x.png". */
	public static Image createImage(String path) throws IOException {
		return new Image(javax.microedition.lcdui.Image.createImage(path));
	}

	public static Image createImage(byte[] bytes, int offset, int length) {
		return new Image(javax.microedition.lcdui.Image.createImage(bytes, offset, length));
	}

	/** The lcdui image. */
	public Object getImage() {
		return image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	/** A copy of this image resized to width x height (nearest pixel); the last size asked is kept. */
	public Image scaled(int width, int height) {
		if (width == getWidth() && height == getHeight()) {
			return this;
		}
		if (lastScaled != null && lastScaled.getWidth() == width && lastScaled.getHeight() == height) {
			return lastScaled;
		}
		int w = getWidth();
		int h = getHeight();
		int[] src = new int[w * h];
		image.getRGB(src, 0, w, 0, 0, w, h);
		int[] dst = new int[width * height];
		for (int y = 0; y < height; y++) {
			int sy = y * h / height;
			for (int x = 0; x < width; x++) {
				dst[y * width + x] = src[sy * w + x * w / width];
			}
		}
		lastScaled = new Image(javax.microedition.lcdui.Image.createRGBImage(dst, width, height, true));
		return lastScaled;
	}
}
