/*
 * Label with a fixed text colour and a transparent background, sharing one style when selected and
 * unselected.
 */
package com.jalreren.s40.ui.components;

import com.sun.lwuit.Label;
import com.sun.lwuit.plaf.Style;

public class ColoredLabel extends Label {

	public ColoredLabel(String text, int color) {
		super(text);
		Style style = getStyle();
		style.setFgColor(color);
		style.setBgTransparency(0x00);
		setSelectedStyle(style);
		setUnselectedStyle(style);
	}

}
