/*
 * Helpers for the details and country screens: a tap handler that opens the photo menu, probes for
 * screen height, orientation and full-touch input, and a routine that swaps a container's child
 * between a result list and a "not found" item. The height probe subtracts the title area from the
 * full screen height. On full-touch devices the current displayable's height is used instead
 * whenever it is known.
 */
package com.jalreren.s40.screens;

import com.ui.screen.ItemList;
import com.ui.screen.ScreenManager;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.ListComponent;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.TapListener;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class ScreenUtils implements TapListener {

    private final DetailsScreen screen;

    ScreenUtils(DetailsScreen screen) {
        this.screen = screen;
    }

    /**
     * Registered on the full-touch photo panel, so a tap there opens the same menu as pressing the
     * photo widget.
     */
    public void onTap() {
        DetailsScreen.showPhotoMenuFor(screen);
    }

    /**
     * Example: a total of 320 and a title of 40 give 280. On a full-touch device whose current
     * displayable reports 360, the result is 360; if it reports 0, the result falls back to 280,
     * because the menu height is fixed at 0.
     */
    public static int getScreenHeight(ScreenCanvas contentScreen) {

        int m_menuHeight = 0;

        int h = contentScreen.getSecondaryRoot().prefHeight();
        ScreenManager.getInstance();
        int total = ScreenManager.getScreenHeight();
        int toSet = total - h;

        int displayHeight = 0;

        if (Viber.isFullTouchDevice()) {
            displayHeight = getDisplayHeight();
            if (displayHeight > 0)
                toSet = displayHeight;
            else
                toSet = total - h - m_menuHeight;
        }

        Logger.log("INFO", "getScreenHeight  " + toSet + " menu "
                + m_menuHeight + " title " + h + " total " + total);

        return toSet;

    }

    /**
     * Returns 0 when nothing is showing on the display, which makes getScreenHeight use its
     * subtraction.
     */
    public static int getDisplayHeight() {
        int displayHeight = 0;
        Displayable current = Display.getDisplay(Viber.getInstance())
                        .getCurrent();
        if (current != null) 
            displayHeight = current.getHeight();
        return displayHeight;
    }

    /**
     * Measures a new EmptyCanvasB, not the given canvas. Portrait means the width is strictly less
     * than the height, so a square screen counts as landscape.
     */
    public static boolean isPortraitOrientation(final Canvas canvas) {
        final Canvas emptyCanvas = new EmptyCanvasB();

        boolean isPortrait = emptyCanvas.getWidth() < emptyCanvas.getHeight();
        Logger.log("INFO", "isPortraitOrientation = " + isPortrait);
        return isPortrait;
    }

    /**
     * Full touch needs pointer events and a keyboard-type system property equal to "None",
     * ignoring case. A null canvas is replaced by a new EmptyCanvasA for the pointer check.
     */
    public static boolean isFullTouch(final Canvas canvas) {

        boolean isFullTouch = false;

        Canvas emptyCanvas = null;

        emptyCanvas = (canvas != null) ? canvas : new EmptyCanvasA();

        final boolean returned = emptyCanvas.hasPointerEvents();

        Logger.log("INFO", "isTouchDevice = " + returned);
        if (returned) {
            String kEyBoard = System.getProperty("com.nokia.keyboard.type");
            if (kEyBoard != null && kEyBoard.equalsIgnoreCase("None")) {
                isFullTouch = true;
            }
        }

        Logger.log("INFO", "isFullTouch = " + isFullTouch);
        return isFullTouch;

    }

    /**
     * Does nothing if the container, list component or placeholder is null. Whichever of the
     * placeholder and the list the container holds is the one replaced. For example, a placeholder
     * showing with a 3-item vector gets a new model, and the list takes the placeholder's place.
     */
    public static void refreshItems(Container container,
                    ListComponent listComponent, Vector list,
                    Component notFoundItem) {
        if (container == null || listComponent == null
                        || notFoundItem == null) {
            return;
        }

        Component toReplace = null;

        if (container.contains(notFoundItem)) {
            toReplace = notFoundItem;
        } else {
            toReplace = listComponent;
        }

        // A null or empty vector shows the placeholder and leaves the list's old model untouched.
        if (list == null || list.size() == 0) {
            if (toReplace != notFoundItem)
                container.replaceChild(toReplace, notFoundItem);
            return;
        }

        Logger.log("INFO", "Founded and updating...");
        Object[] objArray = new Object[list.size()];
        list.copyInto(objArray);
        listComponent.setModel(new ItemList(objArray));
        if (toReplace != listComponent)
            container.replaceChild(toReplace, listComponent);

    }

}
