/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

/** An image kept in its encoded form; the app only names the type. */
public class EncodedImage extends Image {
	/**
	 * This holds a decoded image, unlike LWUIT, which keeps the encoded bytes.
	 */
	EncodedImage(javax.microedition.lcdui.Image image) {
		super(image);
	}
}
