/*
 * Popup menu of unique string items with two back ends. Full-touch devices use a platform
 * PopupList, whose choice returns as an index through a y listener and SelectionForwarder. Other
 * devices use a MenuCanvas alert that lists the items in a ListComponent, drawn by
 * MenuItemRenderer and dispatched by MenuActionListener. Both paths end in the ItemSelectListener
 * given to setListener, which receives the chosen text. Callers construct the menu, set a listener
 * and then call show. hide tears down the back end and sets the listener and items to null. The
 * static accessors give the helper classes in this package access to the private state.
 */
package com.jalreren.s40.bubble;

import com.b.a.textfield.AlertScreen;
import com.b.a.textfield.Container;
import com.b.a.textfield.ListComponent;
import com.b.a.textfield.ScreenCanvas;
import com.b.a.textfield.Style;
import com.nokia.mid.ui.PopupList;
import com.nokia.mid.ui.PopupListItem;
import com.nokia.mid.ui.PopupListListener;
import com.jalreren.s40.Viber;
import com.jalreren.s40.screens.ScreenUtils;
import com.jalreren.s40.util.AppContext;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class PopupMenu {
    private ItemSelectListener listener = null;
    private Vector items = null;
    private String title = null;
    private ListComponent form = null;
    private MenuItemRenderer renderer = null;
    private MenuActionListener actionListener = null;
    private Container container = null;
    /**
     * Type 3 is Command.CANCEL, with priority 1.
     */
    private Command backCommand = new Command(AppContext.getInstance().getLocalizer().getString("BACK"), 3, 1);
    private AlertScreen screen = null;
    private PopupList popup = null;
    /**
     * Set by MenuCanvas on pointer press and release, and read by MenuActionListener.
     */
    private boolean pressed = false;
    private boolean shown = false;

    public PopupMenu(String title, String[] items) {
        this(title, items, (byte) 0);
    }

    /**
     * The byte argument is unused. Items go through addItem, so duplicates are dropped. Non-touch
     * devices build the alert screen and return early.
     */
    public PopupMenu(String title, String[] items, byte b) {
        String[] sourceItems = items;
        this.title = title;
        this.items = new Vector();
        this.shown = false;
        if (sourceItems != null) {
            for (int i = 0; i < sourceItems.length; i++) {
                addItem(sourceItems[i]);
            }
        }
        if (!Viber.isFullTouchDevice()) {
            buildScreen();
            return;
        }
        PopupMenu popupMenu = this;
        if (popupMenu.title == null) {
            popupMenu.popup = new PopupList();
        } else {
            popupMenu.popup = new PopupList(popupMenu.title);
        }
        // popup was still null while the items were being added, so addItem's refresh did nothing
        // and this call fills the list for the first time.
        popupMenu.refreshPopupItems();
        // If the class load fails, the stack trace is printed and the popup has no listener, so
        // choices are not reported.
        try {
            // The popup listener class is loaded by name.
            Object elementListener = Class.forName("com.jalreren.s40.bubble.y").newInstance();
            ((y) elementListener).setSelectionListener(new SelectionForwarder(popupMenu));
            popupMenu.popup.setListener((PopupListListener) elementListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list itself is built later in show. Item commands are added here only for the items
     * present at this moment, each with type 4 (Command.OK).
     */
    private void buildScreen() {
        this.screen = new MenuCanvas(this);
        this.renderer = new MenuItemRenderer(this);
        this.actionListener = new MenuActionListener(this);
        this.container = new Container();
        this.container.setLayout(2);
        ((ScreenCanvas) this.screen).addGestureListener(this.container);
        if (this.title != null) {
            this.screen.setTitle(this.title);
        }
        this.screen.addCommand(this.backCommand);
        this.screen.onAction(this.actionListener);
        for (int i = 0; i < this.items.size(); i++) {
            this.screen.addCommand(new Command(((Object) this.items.elementAt(i)).toString(), 4, 1));
        }
    }

    /**
     * Duplicates are detected with equals and ignored silently. On full-touch devices the popup
     * list is kept in step.
     */
    public final void addItem(String text) {
        if (!this.items.contains(text)) {
            this.items.addElement(text);
            if (Viber.isFullTouchDevice()) {
                refreshPopupItems();
            }
        }
    }

    /**
     * Rebuilds the list only when the counts differ. It removes entries from the end and then
     * appends every item in order; for example, 2 entries and 3 items gives 3 entries. Lists of
     * equal size with different texts are left as they are.
     */
    private void refreshPopupItems() {
        int i;
        if (this.popup != null && this.popup.size() != this.items.size()) {
            while (this.popup.size() > 0) {
                this.popup.removeItemAt(this.popup.size() - 1);
            }
            for (i = 0; i < this.items.size(); i++) {
                this.popup.appendItem(new PopupListItem(this.items.elementAt(i).toString()));
            }
        }
    }

    public final void setListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Full-touch devices only make the popup visible. Otherwise the old list and its listener are
     * removed first, so that each action is delivered once, and a new list over the current items
     * is inserted at the top of the container.
     */
    public final void show() {
        if (Viber.isFullTouchDevice()) {
            this.popup.setVisible(true);
            return;
        }
        if (this.form != null) {
            this.form.removeActionListener(this.actionListener);
            ((ScreenCanvas) this.screen).removeItem(this.form);
        }
        this.form = new ListComponent(this.items);
        Style style = this.form.getStyle();
        Style style2 = style;
        int align = 5;
        Style style3 = style;
        style2.align = align;
        this.form.setCellFactory(this.renderer);
        this.form.addActionListener(this.actionListener);
        this.form.setWidth(this.screen.getWidth());
        this.container.insertChild(0, this.form);
        // The vertical offset is computed but not applied.
        int offset = (ScreenUtils.getScreenHeight(this.screen) - (((ScreenCanvas) this.screen).getOverlay().getStyle().font.getHeight() + this.items.size() * this.form.getCellTemplate().getStyle().getLineHeight() + (this.items.size() + 1) * this.form.getSeparatorHeight())) / 2;
        Math.max(offset, 0);
        Viber.isFullTouchDevice();
        this.screen.show();
    }

    /**
     * Releases the back end. The items vector is then null, so this instance cannot be refilled or
     * shown again.
     */
    public final void hide() {
        if (Viber.isFullTouchDevice()) {
            if (this.popup != null) {
                this.popup.setVisible(false);
                this.popup = null;
            }
        } else {
            if (this.screen != null) {
                ((ScreenCanvas) this.screen).refreshRoot();
                ((ScreenCanvas) this.screen).clearCommands();
                this.screen.dismiss();
                this.screen = null;
            }
            this.form = null;
            this.renderer = null;
            this.actionListener = null;
        }
        this.listener = null;
        if (this.items != null) {
            this.items.removeAllElements();
            this.items = null;
        }
    }

    /**
     * Returns the value it stored; the callers shown ignore it.
     */
    static boolean setPressed(PopupMenu menu, boolean value) {
        menu.pressed = value;
        return value;
    }

    static ItemSelectListener getListener(PopupMenu menu) {
        return menu.listener;
    }

    static Vector getItems(PopupMenu menu) {
        return menu.items;
    }

    static ListComponent getForm(PopupMenu menu) {
        return menu.form;
    }

    static boolean isPressed(PopupMenu menu) {
        return menu.pressed;
    }
}
