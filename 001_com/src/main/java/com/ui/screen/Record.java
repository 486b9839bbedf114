/*
 * Plain holder pairing text and an arbitrary object with a width and height.
 */
package com.ui.screen;

public final class Record {
	public String text;
	public Object data;
	public int width, height;
}
