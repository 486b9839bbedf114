/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.geom.Rectangle;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;

import java.util.Vector;

/**
 * A UI element: bounds relative to its parent container, styles (unselected, selected when it
 * has focus, pressed), focus, and hooks for painting, keys and pointer that subclasses
 * override. Painting happens with the Graphics translated to the parent's child origin, so a
 * component draws at getX(), getY().
 */
public class Component {
	public static final int TOP = 0;
	public static final int LEFT = 1;
	public static final int BOTTOM = 2;
	public static final int RIGHT = 3;
	public static final int CENTER = 4;

	static final int FOCUS_BG = 0xBFD7F0;

	private int x;
	private int y;
	private int width;
	private int height;
	private int preferredW = -1;
	private int preferredH = -1;
	private int scrollX;
	private int scrollY;
	Container parent;
	Object constraint;
	private boolean visible = true;
	private boolean focusable = true; // a plain component takes the focus (the app turns it off, e.g. Separator); labels and containers don't
	private boolean focused;
	private boolean scrollVisible = true;
	private Style unselectedStyle = new Style();
	private Style selectedStyle;
	private Style pressedStyle;
	private final Vector focusListeners = new Vector();

	public Component() {
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public Container getParent() {
		return parent;
	}

	/** The form this component is on (the nearest Form above it), or null. */
	public Form getComponentForm() {
		Component c = parent;
		while (c != null) {
			if (c instanceof Form) {
				return (Form) c;
			}
			c = c.parent;
		}
		return (this instanceof Form) ? (Form) this : null;
	}

	/** X of this component on the screen. */
	public int getAbsoluteX() {
		return x + (parent == null ? 0 : parent.getAbsoluteX() - parent.getScrollX());
	}

	public int getAbsoluteY() {
		return y + (parent == null ? 0 : parent.getAbsoluteY() - parent.getScrollY());
	}

	public int getScrollX() {
		return scrollX;
	}

	public int getScrollY() {
		return scrollY;
	}

	protected void setScrollX(int scrollX) {
		this.scrollX = Math.max(0, scrollX);
		repaint();
	}

	protected void setScrollY(int scrollY) {
		this.scrollY = Math.max(0, scrollY);
		repaint();
	}

	public boolean isScrollableY() {
		return false;
	}

	/** Height of the content this component scrolls over. */
	int getScrollContentH() {
		return height;
	}

	public void setScrollVisible(boolean scrollVisible) {
		this.scrollVisible = scrollVisible;
	}

	public boolean isScrollVisible() {
		return scrollVisible;
	}

	public int getPreferredW() {
		return preferredW >= 0 ? preferredW : calcPreferredSize().getWidth();
	}

	public int getPreferredH() {
		return preferredH >= 0 ? preferredH : calcPreferredSize().getHeight();
	}

	public void setPreferredW(int preferredW) {
		this.preferredW = preferredW;
		invalidate();
	}

	public void setPreferredH(int preferredH) {
		this.preferredH = preferredH;
		invalidate();
	}

	/** Size of the content plus padding; subclasses measure their content. */
	protected Dimension calcPreferredSize() {
		return new Dimension(padW(), padH());
	}

	int padW() {
		return unselectedStyle.getPadding(LEFT) + unselectedStyle.getPadding(RIGHT);
	}

	int padH() {
		return unselectedStyle.getPadding(TOP) + unselectedStyle.getPadding(BOTTOM);
	}

	/** The style for the current state: selected while focused, else unselected. */
	public Style getStyle() {
		return focused ? getSelectedStyle() : unselectedStyle;
	}

	public Style getUnselectedStyle() {
		return unselectedStyle;
	}

	/** Made on first use from the unselected style with a highlight background. */
	public Style getSelectedStyle() {
		if (selectedStyle == null) {
			selectedStyle = new Style(unselectedStyle);
			selectedStyle.setBgColor(FOCUS_BG);
			selectedStyle.setBgTransparency(255);
		}
		return selectedStyle;
	}

	Style getPressedStyle() {
		return pressedStyle != null ? pressedStyle : getSelectedStyle();
	}

	public void setUnselectedStyle(Style style) {
		unselectedStyle = style;
		invalidate();
	}

	public void setSelectedStyle(Style style) {
		selectedStyle = style;
		repaint();
	}

	public void setPressedStyle(Style style) {
		pressedStyle = style;
	}

	/** Components are never disabled here. */
	public void setDisabledStyle(Style style) {
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		repaint();
	}

	public boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public boolean hasFocus() {
		return focused;
	}

	/** Sets the focus flag only (used e.g. by list renderers); Form.setFocused moves the form's focus. */
	public void setFocus(boolean focused) {
		this.focused = focused;
	}

	public void requestFocus() {
		Form f = getComponentForm();
		if (f != null) {
			f.setFocused(this);
		}
	}

	public void addFocusListener(FocusListener l) {
		if (!focusListeners.contains(l)) {
			focusListeners.addElement(l);
		}
	}

	public void removeFocusListener(FocusListener l) {
		focusListeners.removeElement(l);
	}

	/** Called by the form when focus comes or goes. */
	void changeFocus(boolean gained) {
		focused = gained;
		if (gained) {
			focusGained();
		} else {
			focusLost();
		}
		Vector v = copy(focusListeners);
		for (int i = 0; i < v.size(); i++) {
			FocusListener l = (FocusListener) v.elementAt(i);
			if (gained) {
				l.focusGained(this);
			} else {
				l.focusLost(this);
			}
		}
		repaint();
	}

	protected void focusGained() {
	}

	protected void focusLost() {
	}

	/** The focusable component before this one on its form. */
	public Component getNextFocusUp() {
		Form f = getComponentForm();
		return f == null ? null : f.nextFocusable(this, -1);
	}

	/** Keys go to the focused component anyway. */
	public void setHandlesInput(boolean handlesInput) {
	}

	public String getSelectCommandText() {
		return "Select";
	}

	/** Whether this component uses the given game action itself (so the form does not move focus). */
	boolean usesGameAction(int gameAction) {
		return false;
	}

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	/** Pointer coordinates are screen coordinates. */
	public void pointerPressed(int x, int y) {
	}

	public void pointerReleased(int x, int y) {
	}

	public void pointerPressed(int[] x, int[] y) {
		pointerPressed(x[0], y[0]);
	}

	public void pointerReleased(int[] x, int[] y) {
		pointerReleased(x[0], y[0]);
	}

	/** Called when the component leaves the screen for good; nothing to free here. */
	protected void deinitialize() {
	}

	public void repaint() {
		// This asks for the whole screen to be painted, where LWUIT repaints only this component's
		// area.
		Display.getInstance().requestPaint();
	}

	/** Marks the form for a new layout before the next paint. */
	void invalidate() {
		Form f = getComponentForm();
		if (f != null) {
			f.needsLayout = true;
		}
		repaint();
	}

	boolean containsPoint(int px, int py) {
		int ax = getAbsoluteX();
		int ay = getAbsoluteY();
		return px >= ax && py >= ay && px < ax + width && py < ay + height;
	}

	/** Background, content, then border, clipped to the bounds. */
	void paintComponent(Graphics g) {
		if (!visible || width <= 0 || height <= 0) {
			return;
		}
		int cx = g.getClipX();
		int cy = g.getClipY();
		int cw = g.getClipWidth();
		int ch = g.getClipHeight();
		g.clipRect(x, y, width, height);
		if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
			Style s = getStyle();
			paintBackground(g);
			g.setFont(s.getFont());
			g.setColor(s.getFgColor());
			paint(g);
			Border b = getStyle().getBorder();
			if (b != null) {
				b.paint(g, x, y, width, height);
			}
		}
		g.setClip(cx, cy, cw, ch);
	}

	public void paint(Graphics g) {
	}

	protected void paintBackground(Graphics g) {
		Style s = getStyle();
		int t = s.getBgTransparency() & 0xff;
		// Partial opacity is mixed with white here, not with what lies underneath as in LWUIT.
		if (t != 0) {
			g.setColor(blend(s.getBgColor(), t));
			g.fillRect(x, y, width, height);
		}
		if (s.getBgImage() != null) {
			g.drawImage(s.getBgImage().scaled(width, height), x, y);
		}
		if (s.getBgPainter() != null) {
			s.getBgPainter().paint(g, new Rectangle(x, y, width, height));
		}
	}

	/** The colour mixed with white by the given opacity. */
	static int blend(int rgb, int alpha) {
		int r = ((rgb >> 16) & 0xff) * alpha / 255 + 255 - alpha;
		int gr = ((rgb >> 8) & 0xff) * alpha / 255 + 255 - alpha;
		int b = (rgb & 0xff) * alpha / 255 + 255 - alpha;
		return (r << 16) | (gr << 8) | b;
	}

	/** A thin bar on the right showing where the visible part lies in the content. */
	protected void paintScrollbars(Graphics g) {
		int contentH = getScrollContentH();
		if (contentH <= height || height <= 0) {
			return;
		}
		int barH = Math.max(8, height * height / contentH);
		int barY = (height - barH) * getScrollY() / (contentH - height);
		int ax = getAbsoluteX() - g.getTranslateX();
		int ay = getAbsoluteY() - g.getTranslateY();
		int old = g.getColor();
		g.setColor(0x808080);
		g.fillRect(ax + width - 3, ay + barY, 3, barH);
		g.setColor(old);
	}

	static Vector copy(Vector v) {
		Vector c = new Vector(v.size());
		for (int i = 0; i < v.size(); i++) {
			c.addElement(v.elementAt(i));
		}
		return c;
	}
}
