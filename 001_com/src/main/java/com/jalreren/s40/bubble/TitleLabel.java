/*
 * Text widget whose style gets foreground colour 0 and caret colour 0. The align argument is
 * accepted but not applied.
 */
package com.jalreren.s40.bubble;

import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Style;

public final class TitleLabel extends BaseWidget {
    public TitleLabel(String text, int align) {
        super(text);
        Style style = getStyle();
        Style style2 = style;
        int parseInt = 0;
        Style style3 = style2;
        style.foregroundColor = parseInt;
        int parseInt2 = 0;
        style3 = style2;
        style2.caretColor = (byte) parseInt2;
        // The same style object is applied both as the border style and as the widget style.
        setStyleBorder(style2);
        setStyle(style2);
    }
}
