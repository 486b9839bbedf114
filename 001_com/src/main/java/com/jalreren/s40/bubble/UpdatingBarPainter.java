/*
 * Paints a sync status strip near the bottom of a screen canvas whenever the update manager
 * reports text for this painter's bar type. The type is fixed at construction from the canvas
 * class. drawUpdatingBar sizes the strip from the font and canvas height and lifts it on
 * conversation screens with active text input.
 */
package com.jalreren.s40.bubble;

import com.ui.screen.Logger;
import com.ui.screen.GraphicsUtils;
import com.b.a.textfield.ActionWidget;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.Viber;
import com.jalreren.s40.contact.picker.ContactScreen;
import com.jalreren.s40.chat.ConversationScreen;
import com.jalreren.s40.chatlist.MainScreenView;
import com.jalreren.s40.util.AppContext;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class UpdatingBarPainter
{
    /**
     * Stays -1 for canvases other than the three matched in the constructor; the value goes
     * unchanged to getSyncingText.
     */
    private int barType = -1;
    private int bottomOffset = -1;
    private static int cachedFontHeight;

    public UpdatingBarPainter(final ScreenCanvas screenCanvas) {
        this.barType = -1;
        // the bar type depends on the screen the bar is drawn on
        if (screenCanvas instanceof MainScreenView) {
            this.barType = 0;
            return;
        }
        if (screenCanvas instanceof ConversationScreen) {
            this.barType = 1;
            return;
        }
        if (screenCanvas instanceof ContactScreen) {
            this.barType = 2;
        }
    }
    
    private int getBottomMargin(final ScreenCanvas screenCanvas) {
        // Recomputed on each call: 0 on full-touch devices, otherwise 4 minus padding index 1 of a
        // fresh ActionWidget's style. For example, padding 10 gives -6, which moves the bar 6
        // pixels down.
        this.bottomOffset = 0;
        if (!Viber.isFullTouchDevice()) {
            final ActionWidget actionWidget = new ActionWidget();
            this.bottomOffset -= actionWidget.getStyle().getPadding(1) - 4;
        }
        return this.bottomOffset;
    }

    /**
     * Lazily caches the height of the system-face, plain, large font; -1 means not measured yet.
     */
    public static synchronized int getFontHeight() {
        if (cachedFontHeight < 0) {
            cachedFontHeight = Font.getFont(0, 0, 16).getHeight();
        }
        return cachedFontHeight;
    }

    public final boolean drawUpdatingBar(final Graphics graphics, final ScreenCanvas screenCanvas) {
        final String statusText = AppContext.getInstance().getUpdateManager().getSyncingText(this.barType);
        if (statusText != null) {
            final int color = graphics.getColor();
            graphics.setFont(Font.getFont(0, 0, 16));
            final int fontHeight = graphics.getFont().getHeight();
            final int height = ((Canvas)screenCanvas).getHeight();
            // Example: a 320-pixel canvas with a 20-pixel font gives a bar 20 + 3 = 23 pixels
            // high.
            final int barHeight = fontHeight + height / 100;
            boolean textInputActive = false;
            if (screenCanvas instanceof ConversationScreen) {
                textInputActive = ((ConversationScreen)screenCanvas).textInputActive;
            }
            final int barTop;
            if (textInputActive) {
                // The top edge is item count plus canvas height, less bar height and bottom
                // margin; active text input lifts it a further 40 pixels.
                barTop = screenCanvas.getItemCount() + ((Canvas)screenCanvas).getHeight() - barHeight - this.getBottomMargin(screenCanvas) - 40;
                Logger.log("TEXTACTIVE Inside draw for updatingBar: " + this.barType + " start: " + barTop);
            }
            else {
                barTop = screenCanvas.getItemCount() + ((Canvas)screenCanvas).getHeight() - barHeight - this.getBottomMargin(screenCanvas);
                Logger.log("Inside draw for updatingBar: " + this.barType + " start: " + barTop);
            }
            graphics.setColor(16571766);
            graphics.fillRect(0, barTop, ((Canvas)screenCanvas).getWidth(), barHeight);
            graphics.setColor(0);
            graphics.drawString(statusText, 10, barTop, GraphicsUtils.anchor);
            // Only the colour is restored; the font set above stays on the Graphics.
            graphics.setColor(color);
            // true means a bar was painted; null status text paints nothing and returns false.
            return true;
        }
        return false;
    }

    static {
        UpdatingBarPainter.cachedFontHeight = -1;
    }
}
