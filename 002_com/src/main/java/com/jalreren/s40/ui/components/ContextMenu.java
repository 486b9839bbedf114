/*
 * Shows a dialog that lists unique string items and reports the one the user picks. Add items
 * through the constructor or addItem before calling show(). show() builds a new List from the
 * items, places it in a BorderLayout container and opens the dialog roughly centred on the screen.
 * One ActionListener handles both the commands and the list. It passes the chosen item's text to
 * the registered ContextMenuListener. After dispose() the internal references are cleared.
 */
package com.jalreren.s40.ui.components;

import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.jalreren.s40.ui.UIHelper;
import com.jalreren.s40.util.ViberApplicationManager;

import java.util.Vector;

public class ContextMenu extends Dialog {
	private ContextMenuListener listener = null;
	private List list = null;
	private Vector items = null;
	private ContextMenuListCellRenderer renderer = null;
	private ContextMenuActionListener actionListener = null;
	private Container mainCnt = null;
	
	/**
	 * Vertical offset in pixels given to the content container when the dialog has no title.
	 */
	private final int DELTA = 30;
	
	private Command commandBack = new Command(ViberApplicationManager.getInstance().getResourceBundle().getString("BACK"), 3, 1);

	public interface ContextMenuListener {
		public void actionOnItemPerformed(String item);
	}

	public ContextMenu(String title, String[] items) {
		this.items = new Vector();
		renderer = new ContextMenuListCellRenderer();
		actionListener = new ContextMenuActionListener();
		mainCnt = new Container();
		mainCnt.setLayout(new BorderLayout());
		// The container is added to the dialog only once; each updateList() swaps the List inside
		// it.
		addComponent(mainCnt);
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				addItem(items[i]);
			}
		}
		if (title != null) {
			setTitle(title);
		}
		addCommand(commandBack);
		addCommandListener(actionListener);
	}

	public void addItem(String name) {
		// Vector.contains compares with equals, so adding an equal string again is ignored and
		// each item appears once.
		if (!items.contains(name)) {
			items.addElement(name);
		}
	}
	
	public void setContextMenuListener(ContextMenuListener menuListener) {
		listener = menuListener;
	}

	private void updateList() {
		if (list != null) {
			// Detaches the previous list before a new one is built, so repeated show() calls leave
			// exactly one list in the container with the listener attached.
			list.removeActionListener(actionListener);
			mainCnt.removeComponent(list);
		}
		
		list = new List(items);
		list.getStyle().setAlignment(Label.CENTER);
		list.setRenderer(renderer);
		list.addActionListener(actionListener);
		// Uses the dialog's width at the time show() runs, so rows span the dialog.
		list.setPreferredW(getWidth());
		
		mainCnt.addComponent(BorderLayout.CENTER, list);
	}
	
	public void layoutContainer() {
		super.layoutContainer();
		// Applies both to a null title and to an empty one; the content is moved down by DELTA.
		if (getTitle() == null || getTitle().equals("")) {
			mainCnt.setY(DELTA);
		}
	}
	
	public void show() {
		updateList();
		
		// s is the screen height left after the list's height. For example, screen 320 and list
		// 200 give s = 120, so the top margin is 60. With a 40-pixel menu bar the bottom margin is
		// max(0, 60 - 40) = 20.
		int s = UIHelper.getScreenHeight(this) - list.getPreferredH();
		super.show(s / 2, Math.max(0, (s / 2 - getMenuBar().getPreferredH())), 0, 0, true);
	}

	/**
	 * The instance cannot be reused afterwards, because items and the listener fields are left
	 * null.
	 */
	public void dispose() {
		removeAll();
		removeAllCommands();
		listener = null;
		list = null;
		items.removeAllElements();
		items = null;
		renderer = null;
		actionListener = null;
		super.dispose();
	}
	
	/**
	 * Builds a fresh label for every call, with a Separator underneath it, stacked vertically.
	 */
	class ContextMenuListCellRenderer implements ListCellRenderer {
		private static final int SELECTED_ITEM_COLOR = 0x9CC0CE;
		
		public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
			String text = value.toString();
			
			Label l = new Label(text);
			l.setFocusable(true);
			
			Style style = l.getStyle();
			// The same style object is applied to the pressed, selected and unselected states, so
			// only isSelected decides the look: an opaque highlight colour or a transparent
			// background.
			style.setBorder(Border.createEmpty());
			style.setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
			style.setAlignment(Label.LEFT);

			if (isSelected) {
				l.setFocus(true);
				style.setBgTransparency(255);
				style.setBgColor(SELECTED_ITEM_COLOR);

			} else {
				l.setFocus(false);
				style.setBgTransparency(0);
			}
			l.setPressedStyle(style);
			l.setSelectedStyle(style);
			l.setUnselectedStyle(style);
			
			l.setEndsWith3Points(false);
			
			Container cnt = new Container(new BoxLayout(BoxLayout.Y_AXIS));
			cnt.addComponent(l);
			cnt.addComponent(new Separator());
			
			return cnt;
		}

		/**
		 * Returning null means the list draws no separate focus component over the selected row.
		 */
		public Component getListFocusComponent(List list) {
			return null;
		}

	}

	class ContextMenuActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			// Events whose source is not the current list are ignored here, commands included, so
			// only list selections reach the listener.
			if (event.getComponent() != null && event.getComponent().equals(list)) {
				if (listener != null) {
					List nList = (List) event.getComponent();
					// The bounds check skips the event when nothing is selected (index -1) or the
					// index is outside items.
					if (nList.getSelectedIndex() > -1 && nList.getSelectedIndex() < items.size()) {
						listener.actionOnItemPerformed((items.elementAt(nList.getSelectedIndex())).toString());
					}
				}
			}
		}
	}
	
}
