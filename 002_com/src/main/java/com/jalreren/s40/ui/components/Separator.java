/*
 * A non-focusable, one-pixel-high line in a fixed light colour, sized to the display width, such
 * as the divider drawn under each context menu row.
 */
package com.jalreren.s40.ui.components;

import com.sun.lwuit.Component;
import com.sun.lwuit.Display;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.geom.Dimension;

public class Separator extends Component {
	private final static int SEPARATOR_COLOR = 0xE0DFFB;
	
	public Separator() {
		getStyle().setMargin(0, 0, 0, 0);
		setFocusable(false);
	}
	
	public void paint(Graphics g) {
		g.setColor(SEPARATOR_COLOR);
		// Draws from the component's own x to the display's right edge.
		g.drawLine(getX(), getY(), Display.getInstance().getDisplayWidth(), getY());
	}
	
	protected Dimension calcPreferredSize() {
		return new Dimension(Display.getInstance().getDisplayWidth(), 1);
	}
}
