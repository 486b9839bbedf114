/*
 * Draws a one-pixel horizontal rule in a fixed shared colour. It never takes focus and asks for
 * the full screen width.
 */
package com.jalreren.s40.bubble;

import com.ui.screen.Dimension;
import com.ui.screen.ScreenManager;
import com.b.a.textfield.Component;

import javax.microedition.lcdui.Graphics;

public final class SeparatorLine extends Component
{
    private static int separatorColor;
    
    public SeparatorLine() {
        // Zero insets keep the line on the component's own bounds.
        this.getStyle().setInsets(0, 0, 0, 0);
        this.setFocusable(false);
    }
    
    public final void paint(final Graphics graphics) {
        graphics.setColor(SeparatorLine.separatorColor);
        // The line runs along the top edge, from the absolute left to the absolute right.
        graphics.drawLine(this.getAbsoluteX(), this.getAbsoluteY(), this.getAbsoluteRight(), this.getAbsoluteY());
    }
    
    protected final Dimension getPreferredSize() {
        return new Dimension(ScreenManager.getInstance().getScreenWidth(), 1);
    }
    
    static {
        SeparatorLine.separatorColor = 14737403;
    }
}
