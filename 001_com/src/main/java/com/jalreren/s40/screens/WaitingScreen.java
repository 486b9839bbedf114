/*
 * Tracks the one current busy alert, which shows an indefinite running gauge, in the static
 * instance field. show() dismisses any current alert before creating and showing a new one.
 * dismissWaitingDialog() dismisses it and forgets it, and isShowing() reports its started flag. On
 * touch devices, size changes re-centre the content using computeOffset().
 */
package com.jalreren.s40.screens;

import com.b.a.textfield.AlertScreen;
import com.b.a.textfield.Component;
import com.b.a.textfield.Style;
import com.jalreren.s40.Viber;
import com.jalreren.s40.util.Logger;

import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;

/**
 * A <em>busy screen</em> showing an indefinite {@link Gauge}.
 */
public final class WaitingScreen extends AlertScreen {

    private WaitingScreen(String prompt) {
        super(prompt);
        Logger.log("INFO", "== WaitingScreen entered");
        setPaused(false);
        setTopOffset(TOP_OFFSET);
        // A non-interactive gauge with an indefinite maximum and a continuously running value
        // becomes the alert's indicator.
        final Gauge indicator = new Gauge(null, false, Gauge.INDEFINITE,
                Gauge.CONTINUOUS_RUNNING);
        indicator.setLayout(Item.LAYOUT_DEFAULT);
        getAlert().setIndicator(indicator);

    }

    /**
     * Does nothing when no alert is current. Any Throwable from dismissing is rethrown as a
     * RuntimeException built from Logger.describeError's result.
     */
    public static void dismissWaitingDialog() {
        try {
            if (instance != null) {
                instance.dismiss();
                instance = null;
            }
        } catch (Throwable ex) {
            throw new RuntimeException(Logger.describeError(ex, "WaitingScreen",
                    "dismissWaitingDialog()",
                    "Unhandled Excpetion occured during run release dialog in callSerially thread."));
        }
    }

    public static void show(String title) {
        // The old alert is dismissed first, so instance never points at a replaced alert.
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }

        instance = new WaitingScreen(title);
        computeOffset();
        if (instance != null) {
            instance.show();
        }
    }

    public static boolean isShowing() {
        if (instance != null) {
            // False with no instance, otherwise the instance's started flag.
            return instance.started;
        }

        return false;
    }

    /**
     * Computes the top offset that centres the alert content on the display.
     * 
     * @return the offset, never negative
     */
    private static int computeOffset() {
        final int displayHeight = ScreenUtils.getDisplayHeight();
        Component s;
        // 35 pixels is the base content height; with an overlay, twice its preferred height plus
        // its insets 1 and 3 are added. E.g. a display of 320 with a 40-pixel overlay and insets
        // of 5 and 5 gives content 125 and offset (320-125)/2 = 97. Content taller than the
        // display clamps to 0.
        int contentHeight = 35;
        if (instance != null && (s = instance.overlay) != null) {
            final Style style = s.getStyle();
            contentHeight += 2 * s.prefHeight() + style.getInset(1)
                    + style.getInset(3);
        }
        final int offset = (displayHeight - contentHeight) / 2;
        return Math.max(0, offset);
    }

    public void dismiss() {
        // Only a started alert reaches super.dismiss(), so callers may dismiss one that never
        // started.
        if (started == true) {
            super.dismiss();
        }
    }

    protected void sizeChanged(int w, int h) {
        super.sizeChanged(w, h);
        // On touch devices, the first two insets are set to the centring offset after the parent
        // handles the resize.
        if (Viber.isTouchScreenDevice()) {
            final int offset = computeOffset();
            getStyle().setInsets(offset, offset, 0, 0);
        }
    }

    /**
     * currently shown instance of {@link WaitingScreen}
     */
    private static WaitingScreen instance = null;

    // top offset added to this alert
    private static final int TOP_OFFSET = 2;

}
