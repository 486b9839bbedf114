/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.animations.Transition;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.FlowLayout;
import com.sun.lwuit.layouts.Layout;

import java.util.Vector;

/**
 * A component holding children placed by a layout (FlowLayout when none is given). A scrollable
 * container lays its children out at their full preferred size and shows the part at its scroll
 * position.
 */
public class Container extends Component {
	final Vector children = new Vector();
	private Layout layout;
	private boolean scrollableX;
	private boolean scrollableY;
	private int contentW;
	private int contentH;

	public Container() {
		this(new FlowLayout());
	}

	public Container(Layout layout) {
		this.layout = layout;
		setFocusable(false);
	}

	public void setLayout(Layout layout) {
		this.layout = layout;
		invalidate();
	}

	public void addComponent(Component c) {
		insert(children.size(), null, c);
	}

	public void addComponent(Object constraint, Component c) {
		insert(children.size(), constraint, c);
	}

	public void addComponent(int index, Component c) {
		insert(index, null, c);
	}

	void insert(int index, Object constraint, Component c) {
		// A component that already has a parent is moved here, where LWUIT throws
		// IllegalArgumentException.
		if (c.parent != null) {
			c.parent.removeInternal(c);
		}
		c.parent = this;
		c.constraint = constraint;
		// An index past the end appends in this stub, where LWUIT's insert throws.
		children.insertElementAt(c, Math.min(index, children.size()));
		invalidate();
	}

	public void removeComponent(Component c) {
		removeInternal(c);
	}

	void removeInternal(Component c) {
		if (children.removeElement(c)) {
			Form f = getComponentForm();
			if (f != null) {
				f.componentRemoved(c);
			}
			c.parent = null;
			invalidate();
		}
	}

	public void removeAll() {
		while (children.size() > 0) {
			removeInternal((Component) children.elementAt(children.size() - 1));
		}
	}

	/** Puts next where current was, with the same layout constraint; transitions are immediate. */
	public void replace(Component current, Component next, Transition t) {
		int i = children.indexOf(current);
		if (i < 0) {
			return;
		}
		Object constraint = current.constraint;
		Form f = getComponentForm();
		boolean hadFocus = f != null && f.getFocused() == current;
		removeInternal(current);
		insert(i, constraint, next);
		if (hadFocus && next.isFocusable()) {
			f.setFocused(next);
		}
	}

	public int getComponentCount() {
		return children.size();
	}

	public Component getComponentAt(int index) {
		return (Component) children.elementAt(index);
	}

	/** The constraint the child was added with (e.g. BorderLayout.NORTH), or null. */
	public Object getComponentConstraint(Component c) {
		return c.constraint;
	}

	/** Whether c is anywhere below this container. */
	public boolean contains(Component c) {
		for (Component p = c == null ? null : c.parent; p != null; p = p.parent) {
			if (p == this) {
				return true;
			}
		}
		return false;
	}

	public void setScrollable(boolean scrollable) {
		scrollableY = scrollable;
		if (!scrollable) {
			scrollableX = false;
		}
	}

	public void setScrollableX(boolean scrollableX) {
		this.scrollableX = scrollableX;
	}

	public void setScrollableY(boolean scrollableY) {
		this.scrollableY = scrollableY;
	}

	public boolean isScrollableX() {
		return scrollableX && contentW > getWidth();
	}

	public boolean isScrollableY() {
		return scrollableY && contentH > getHeight();
	}

	int getScrollContentH() {
		return Math.max(contentH, getHeight());
	}

	protected Dimension calcPreferredSize() {
		return layout.getPreferredSize(this);
	}

	/** Places the children (at full preferred size along a scrollable axis), then theirs. */
	public void layoutContainer() {
		int w = getWidth();
		int h = getHeight();
		contentW = w;
		contentH = h;
		if (scrollableX || scrollableY) {
			Dimension d = layout.getPreferredSize(this);
			if (scrollableX) {
				contentW = Math.max(w, d.getWidth());
			}
			if (scrollableY) {
				contentH = Math.max(h, d.getHeight());
			}
		}
		setWidth(contentW);
		setHeight(contentH);
		layout.layoutContainer(this);
		setWidth(w);
		setHeight(h);
		for (int i = 0; i < children.size(); i++) {
			Object c = children.elementAt(i);
			if (c instanceof Container) {
				((Container) c).layoutContainer();
			}
		}
		if (getScrollY() > contentH - h) {
			setScrollY(contentH - h);
		}
		if (getScrollX() > contentW - w) {
			setScrollX(contentW - w);
		}
	}

	/** Lays out the whole form this container is on (or just this container) and repaints. */
	public void revalidate() {
		Form f = getComponentForm();
		if (f != null) {
			f.layoutContainer();
		} else {
			layoutContainer();
		}
		repaint();
	}

	public void keyPressed(int keyCode) {
	}

	public void paint(Graphics g) {
		int tx = getX() - getScrollX();
		int ty = getY() - getScrollY();
		g.translate(tx, ty);
		for (int i = 0; i < children.size(); i++) {
			((Component) children.elementAt(i)).paintComponent(g);
		}
		g.translate(-tx, -ty);
		paintGlass(g);
		// Only a vertical bar is drawn here; LWUIT also draws one for horizontal scrolling.
		if (isScrollVisible() && isScrollableY()) {
			paintScrollbars(g);
		}
	}

	/** Painted over the children. */
	protected void paintGlass(Graphics g) {
	}

	/** The deepest visible component at the screen point, or null. */
	Component componentAt(int px, int py) {
		for (int i = children.size() - 1; i >= 0; i--) {
			Component c = (Component) children.elementAt(i);
			if (c.isVisible() && c.containsPoint(px, py)) {
				if (c instanceof Container) {
					Component inner = ((Container) c).componentAt(px, py);
					return inner != null ? inner : c;
				}
				return c;
			}
		}
		return null;
	}

	/** Adds the focusable visible components below this one to v, in order. */
	void collectFocusable(Vector v) {
		for (int i = 0; i < children.size(); i++) {
			Component c = (Component) children.elementAt(i);
			if (!c.isVisible()) {
				continue;
			}
			if (c.isFocusable()) {
				v.addElement(c);
			}
			if (c instanceof Container) {
				((Container) c).collectFocusable(v);
			}
		}
	}
}
