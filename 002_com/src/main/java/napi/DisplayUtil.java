package napi;

import com.nokia.mid.ui.lcdui.LCDUIUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Compatibility layer for using LCDUIUtils functions that are only
 * available on some platforms.
 */
public final class DisplayUtil {
    /**
     * A blank canvas that visually empties the screen of any current items.
     */
    public static final class BlankCanvas extends Canvas {
        protected final void paint(Graphics g) {}
    }
    /**
     * Sets the current displayable for the specified display, without waiting for
     * the application to be in the foreground. Failures are ignored.
     * @param d the Display whose current item is being set
     * @param item the displayable to set as the current item for the display
     */
    public static final void setCurrentNoWait(Display d, Displayable item) {
        try {
            LCDUIUtils.setCurrentNoWaitForForeground(d, item);
        }
        catch (Exception e) {
            // cannot support this method
        }
    }
    /**
     * Sets the current displayable and title for the specified display. Failures are ignored.
     * @param d the Display whose current item is being set
     * @param item the displayable to set as the current item for the display
     * @param title the title to set for the displayable
     * @param image ignored; no image is passed on
     */
    public static final void setCurrentWithTitle(Display d, Displayable item, String title, Image image) {
        try {
            // The image argument is never passed on; null is always sent.
            LCDUIUtils.setCurrent(d, item, title, null);
        }
        catch (Exception e) {
            // cannot support this method
        }
    }
    /**
     * Replaces a current displayable that is not a Canvas with a blank canvas,
     * then clears the current item through LCDUIUtils.
     */
    public static final void showBlankScreen(Display display) {
        final Displayable current = display.getCurrent();
        // A Canvas is left in place since it can be cleared by the call below; other displayables
        // are swapped so their items stop showing.
        if (current != null && !(current instanceof Canvas)) {
            final Canvas blank = new BlankCanvas();
            display.setCurrent(blank);
        }
        // Called on every path, including when nothing is current.
        LCDUIUtils.setCurrent(display, null, null);
    }
}
