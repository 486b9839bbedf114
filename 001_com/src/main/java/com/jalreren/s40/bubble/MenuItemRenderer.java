package com.jalreren.s40.bubble;

import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.ListComponent;
import com.b.a.textfield.Style;
import com.ui.screen.BitmapFactory;
import com.ui.screen.CellFactory;
import com.jalreren.s40.Viber;

import javax.microedition.lcdui.Font;

/**
 * Builds each row of the non-touch menu as a container holding a text widget above a separator
 * line.
 */
final class MenuItemRenderer implements CellFactory {
    MenuItemRenderer(PopupMenu menu) {
    }

    /**
     * Each call makes a new widget and container, so nothing is reused between cells.
     * getDefaultCell supplies no template.
     */
    public final Component createCell(ListComponent list, Object item, int i, boolean isSelected) {
        String str = item.toString();
        BaseWidget widget = new BaseWidget(str);
        widget.setFocusable(true);
        Style style = widget.getStyle();
        Style cellStyle = style;
        // style and cellStyle are the same object as the widget's own style, so each setting below
        // changes the widget directly.
        style.setBorder(BitmapFactory.createDefaultBorder());
        // System face, plain style, size 16, which is Font.SIZE_LARGE.
        cellStyle.font = Font.getFont(0, 0, 16);
        cellStyle.align = 4;
        // A selected row is highlighted, with caret colour -1 (all bits set) and a coloured
        // background. An unselected row keeps its background and gets caret colour 0.
        if (isSelected) {
            widget.highlighted = true;
            cellStyle.caretColor = (byte) -1;
            cellStyle.backgroundColor = 10272974;
        } else {
            widget.highlighted = false;
            cellStyle.caretColor = (byte) 0;
        }
        // On full-touch devices, the caret and background are reset to 0 whether or not the row is
        // selected. The highlighted flag is kept.
        if (Viber.isFullTouchDevice()) {
            cellStyle.caretColor = (byte) 0;
            cellStyle.backgroundColor = 0;
        }
        widget.applyTextStyle(cellStyle);
        widget.setStyleBorder(cellStyle);
        widget.setStyle(cellStyle);
        widget.setStretch(false);
        Container container = new Container(0);
        container.addChild(widget);
        container.addChild(new SeparatorLine());
        return container;
    }

    public final Component getDefaultCell() {
        return null;
    }
}
