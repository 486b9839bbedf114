/* Stand-in for LWUIT (small, plain; written from the app's callers, not the real library). */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.list.DefaultListModel;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.list.ListModel;
import com.sun.lwuit.plaf.Style;

import java.util.Vector;

/**
 * Rows of a ListModel drawn by a ListCellRenderer (all rows as high as the first). Up and down
 * move the selection (the form takes over at the ends); fire or a tap on a row tells the action
 * listeners. When the list is shorter than its rows it scrolls itself.
 */
public class List extends Component {
	/**
	 * Only VERTICAL is defined in this stub, and setOrientation ignores its argument, so rows
	 * always stack top to bottom; LWUIT's List also has HORIZONTAL and lays its rows out side by
	 * side with it.
	 */
	public static final int VERTICAL = 0;

	private final ListModel model;
	private ListCellRenderer renderer = new DefaultRenderer();
	private final Vector actionListeners = new Vector();
	private final Vector selectionListeners = new Vector();
	private boolean paintFocusBehindList;
	private int pressedRow = -1;

	public List(ListModel model) {
		this.model = model;
		setFocusable(true);
		setSelectedStyle(new Style(getUnselectedStyle()));
	}

	public List(Vector items) {
		this(new DefaultListModel(items));
	}

	public ListModel getModel() {
		return model;
	}

	public void setRenderer(ListCellRenderer renderer) {
		this.renderer = renderer;
		invalidate();
	}

	/** Lists here are vertical. */
	public void setOrientation(int orientation) {
	}

	public void setPaintFocusBehindList(boolean paintFocusBehindList) {
		this.paintFocusBehindList = paintFocusBehindList;
	}

	public int size() {
		return model.getSize();
	}

	public int getSelectedIndex() {
		return model.getSelectedIndex();
	}

	public Object getSelectedItem() {
		int i = getSelectedIndex();
		return (i >= 0 && i < size()) ? model.getItemAt(i) : null;
	}

	public void addActionListener(ActionListener l) {
		if (!actionListeners.contains(l)) {
			actionListeners.addElement(l);
		}
	}

	public void removeActionListener(ActionListener l) {
		actionListeners.removeElement(l);
	}

	public void addSelectionListener(SelectionListener l) {
		if (!selectionListeners.contains(l)) {
			selectionListeners.addElement(l);
		}
	}

	private void select(int index) {
		int old = getSelectedIndex();
		model.setSelectedIndex(index);
		Vector v = Component.copy(selectionListeners);
		for (int i = 0; i < v.size(); i++) {
			((SelectionListener) v.elementAt(i)).selectionChanged(old, index);
		}
		int h = rowHeight();
		Form.scrollRectToVisible(this, index * h, h);
		repaint();
	}

	private void fireAction(int keyCode) {
		ActionEvent ev = new ActionEvent(null, this, keyCode);
		Vector v = Component.copy(actionListeners);
		for (int i = 0; i < v.size(); i++) {
			((ActionListener) v.elementAt(i)).actionPerformed(ev);
		}
	}

	private Component cell(int index, boolean selected) {
		return renderer.getListCellRendererComponent(this, model.getItemAt(index), index, selected);
	}

	int rowHeight() {
		return size() == 0 ? 0 : Math.max(1, cell(0, false).getPreferredH());
	}

	protected Dimension calcPreferredSize() {
		int w = 0;
		for (int i = 0; i < Math.min(size(), 20); i++) {
			w = Math.max(w, cell(i, false).getPreferredW());
		}
		return new Dimension(w + padW(), size() * rowHeight() + padH());
	}

	public boolean isScrollableY() {
		return size() * rowHeight() > getHeight();
	}

	int getScrollContentH() {
		return Math.max(getHeight(), size() * rowHeight());
	}

	boolean usesGameAction(int game) {
		int sel = getSelectedIndex();
		return game == Display.GAME_FIRE || (game == Display.GAME_UP && sel > 0) || (game == Display.GAME_DOWN && sel < size() - 1);
	}

	public void keyPressed(int keyCode) {
		int game = Display.getInstance().getGameAction(keyCode);
		if (usesGameAction(game) && game != Display.GAME_FIRE) {
			select(Math.max(0, Math.min(size() - 1, getSelectedIndex() + (game == Display.GAME_UP ? -1 : 1))));
		}
	}

	public void keyReleased(int keyCode) {
		if (Display.getInstance().getGameAction(keyCode) == Display.GAME_FIRE && size() > 0) {
			fireAction(keyCode);
		}
	}

	private int rowAt(int y) {
		int h = rowHeight();
		int row = h == 0 ? -1 : (y - getAbsoluteY() + getScrollY()) / h;
		return row < size() ? row : -1;
	}

	public void pointerPressed(int x, int y) {
		pressedRow = rowAt(y);
		if (pressedRow >= 0 && pressedRow != getSelectedIndex()) {
			select(pressedRow);
		}
	}

	public void pointerReleased(int x, int y) {
		if (pressedRow >= 0 && pressedRow == rowAt(y)) {
			fireAction(-1);
		}
		pressedRow = -1;
	}

	public void paint(Graphics g) {
		int h = rowHeight();
		if (h == 0) {
			return;
		}
		int top = getY() - getScrollY();
		int first = Math.max(0, (g.getClipY() - top) / h);
		int last = Math.min(size() - 1, (g.getClipY() + g.getClipHeight() - top) / h);
		int sel = getSelectedIndex();
		Component focus = renderer.getListFocusComponent(this);
		for (int i = first; i <= last; i++) {
			boolean selected = i == sel && hasFocus();
			if (selected && focus != null && paintFocusBehindList) {
				paintCell(g, focus, top + i * h, h);
			}
			paintCell(g, cell(i, selected), top + i * h, h);
		}
		if (isScrollVisible() && isScrollableY()) {
			paintScrollbars(g);
		}
	}

	private void paintCell(Graphics g, Component c, int y, int h) {
		c.setX(getX());
		c.setY(y);
		c.setWidth(getWidth());
		c.setHeight(h);
		if (c instanceof Container) {
			((Container) c).layoutContainer();
		}
		c.paintComponent(g);
	}

	/** A label with the item's text, highlighted when selected. */
	private static class DefaultRenderer implements ListCellRenderer {
		private final Label label = new Label("");

		public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
			label.setText(value == null ? "" : value.toString());
			Style s = label.getUnselectedStyle();
			s.setBgColor(FOCUS_BG);
			s.setBgTransparency(isSelected ? 255 : 0);
			return label;
		}

		public Component getListFocusComponent(List list) {
			// This stub's default renderer always gives null, so paint never draws a focus
			// component behind the selected row even after setPaintFocusBehindList(true); LWUIT's
			// DefaultListCellRenderer returns a focus component.
			return null;
		}
	}
}
