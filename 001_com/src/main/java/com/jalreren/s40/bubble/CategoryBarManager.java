/*
 * Static controller for a two-entry category bar that screens share by calling show. The bar is
 * built lazily on the first show. If its class or images fail to load, a flag turns it off for the
 * rest of the run. Selections reach onItemSelected through CategoryBarListener, which closes the
 * registered screen and opens MainScreenView for index 0 or a ContactScreen for index 1. A cached
 * selected index and a one-shot ignore flag let show resynchronise with the bar without
 * navigating.
 */
package com.jalreren.s40.bubble;

import com.nokia.mid.ui.CategoryBar;
import com.nokia.mid.ui.ElementListener;
import com.jalreren.s40.contact.picker.ContactScreen;
import com.jalreren.s40.chatlist.MainScreenView;
import com.jalreren.s40.util.Logger;

import javax.microedition.lcdui.Image;

public final class CategoryBarManager
{
    /**
     * Stays null until createCategoryBar succeeds; hide, select and getSelectedIndex2 check for
     * null before using it.
     */
    private static Object categoryBar;
    /**
     * Screen to close on the next real selection. It is cleared after navigating, so later
     * selections do nothing until show registers another.
     */
    private static ScreenLifecycle listener;
    private static boolean categoryBarUnavailable;
    private static int selectedIndex;
    /**
     * One-shot flag: the next onItemSelected records its index but does not navigate.
     */
    private static boolean ignoreNextSelect;
    private static boolean visible;
    
    public static void show(final ScreenLifecycle screen) {
        if (CategoryBarManager.categoryBarUnavailable) {
            return;
        }
        if (CategoryBarManager.categoryBar == null && !createCategoryBar()) {
            return;
        }
        // Must be stored before the sync call below. onItemSelected returns early while listener
        // is null, which would leave ignoreNextSelect set and swallow the user's next real
        // selection.
        CategoryBarManager.listener = screen;
        // Example: on the first show the cached index is -1 and the bar reports 0, so the flag is
        // set and onItemSelected(0) records 0 without opening a screen.
        if (CategoryBarManager.selectedIndex != getSelectedIndex2()) {
            CategoryBarManager.ignoreNextSelect = true;
            onItemSelected(getSelectedIndex2());
        }
        ((CategoryBar)CategoryBarManager.categoryBar).setVisibility(true);
        CategoryBarManager.visible = true;
    }
    
    private static boolean createCategoryBar() {
        try {
            // Throws when the CategoryBar class is absent. Any exception in this block, including
            // an image load failure, marks the bar unavailable.
            Class.forName("com.nokia.mid.ui.CategoryBar");
            final Image image = Image.createImage("/img/full_touch/contacts_icon_selected_fulltouch.png");
            final Image image2 = Image.createImage("/img/full_touch/messages_icon_selected_fulltouch.png");
            final Image image3 = Image.createImage("/img/full_touch/contacts_icon_fulltouch.png");
            final Image image4 = Image.createImage("/img/full_touch/messages_icon_fulltouch.png");
            // Index 0 gets the messages icons and index 1 the contacts icons, matching the screens
            // onItemSelected opens.
            CategoryBarManager.categoryBar = new CategoryBar(new Image[] { image2, image }, new Image[] { image4, image3 }, new String[] { "1", "2" });
            ((CategoryBar)CategoryBarManager.categoryBar).setHighlightColour(10040012);
            try {
                // the element listener class is loaded by name
                final Class forName;
                final Object elementListener;
                ((CategoryBarListener2)(elementListener = (forName = Class.forName("com.jalreren.s40.bubble.CategoryBarListener2")).newInstance())).setSelectionListener(new CategoryBarListener());
                ((CategoryBar)CategoryBarManager.categoryBar).setElementListener((ElementListener)elementListener);
            }
            catch (Exception ex) {
                // A failure here still returns true: the bar exists but has no selection listener
                // attached.
                ex.printStackTrace();
            }
            return true;
        }
        catch (Exception ex2) {
            CategoryBarManager.categoryBarUnavailable = true;
            ex2.printStackTrace();
            return false;
        }
    }
    
    static void dispatchSelected(final int n) {
        onItemSelected(n);
    }
    
    private static void onItemSelected(final int selectedIndex) {
        if (CategoryBarManager.listener == null) {
            return;
        }
        CategoryBarManager.selectedIndex = selectedIndex;
        if (CategoryBarManager.ignoreNextSelect) {
            CategoryBarManager.ignoreNextSelect = false;
            return;
        }
        Logger.info("INFO  selected idx = " + selectedIndex);
        CategoryBarManager.listener.close();
        CategoryBarManager.listener = null;
        if (selectedIndex == 0) {
            new MainScreenView();
            return;
        }
        if (selectedIndex == 1) {
            new ContactScreen(9);
        }
    }
    
    public static void hide() {
        if (CategoryBarManager.categoryBar != null) {
            ((CategoryBar)CategoryBarManager.categoryBar).setVisibility(false);
            CategoryBarManager.visible = false;
            Thread.yield();
        }
    }
    
    /**
     * Changes only the bar; the cached selectedIndex catches up on the next show without
     * navigating.
     */
    public static void select(final int n) {
        if (CategoryBarManager.categoryBar != null && n >= 0) {
            try {
                ((CategoryBar)CategoryBarManager.categoryBar).setSelectedIndex(n);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Returns -1 while no bar exists.
     */
    private static int getSelectedIndex2() {
        int selectedIndex = -1;
        if (CategoryBarManager.categoryBar != null) {
            selectedIndex = ((CategoryBar)CategoryBarManager.categoryBar).getSelectedIndex();
        }
        return selectedIndex;
    }
    
    public static boolean isVisible() {
        return CategoryBarManager.visible;
    }
    
    static {
        CategoryBarManager.categoryBar = null;
        CategoryBarManager.categoryBarUnavailable = false;
        CategoryBarManager.selectedIndex = -1;
        CategoryBarManager.ignoreNextSelect = false;
        CategoryBarManager.visible = false;
    }
}
