/*
 * Link widget that sizes itself to fit its text on a single line.
 */
package com.jalreren.s40.screens;

import com.ui.screen.Dimension;
import com.b.a.textfield.ActionWidget;
import com.b.a.textfield.Style;

import javax.microedition.lcdui.Font;

final class ClickHereLink extends ActionWidget {

    private final EnterCodeScreen screen;


    ClickHereLink(EnterCodeScreen screenParam, String text) {
        super(text);
        this.screen  = screenParam;
    }

    protected Dimension getPreferredSize() {
        Style style = this.getStyle();
        Style s = style;
        Font f = style.font;

        // Width is the margins and paddings at indices 4 and 6 plus the pixel width of the text in
        // the screen's clickHereLink field.
        int w = s.getMargin(4) + s.getMargin(6)
                + s.getPadding(4) + s.getPadding(6)
                + f.stringWidth(EnterCodeScreen.getClickHereLink(screen).getText());
        // Height is one font line, with no padding or margin added.
        int h = f.getHeight();

        return new Dimension(w, h);
    }
}
