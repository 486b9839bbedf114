/*
 * Renders every country row of a list by restyling and returning one shared container, which holds
 * a single-line title widget above a separator line. The constructor builds the two children once.
 * createCell then writes the country's name and code into the title and sets colours from the
 * selection flag and the owner screen's modes. Each call returns the same object, so a cell is
 * overwritten by the next call.
 */
package com.jalreren.s40.screens;

import com.ui.screen.BitmapFactory;
import com.ui.screen.CellFactory;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.ListComponent;
import com.jalreren.s40.bubble.SeparatorLine;
import com.jalreren.s40.util.Country;

final class DetailsItemStyle extends Container implements CellFactory {
    private final ChooseCountryScreen         owner;

    private BaseWidget                        titleItem  = null;

    private SeparatorLine                     iconStyle  = null;

    public DetailsItemStyle(final ChooseCountryScreen owner) {
        this.owner = owner;

        // The default border is set first; in touch mode it is replaced by the border built a few
        // lines below.
        this.getStyle().setBorder(BitmapFactory.createDefaultBorder());
        this.setLayout(2);

        new Container(2);

        titleItem = new BaseWidget();
        titleItem.setHeight(35);
        titleItem.setSingleLine(true);
        titleItem.getStyle().backgroundColor = 0x9cc0ce;

        iconStyle = new SeparatorLine();

        // The title goes in first and the separator second, so the separator sits under the name
        // text.
        this.insertChild(1, titleItem);
        this.insertChild(2, iconStyle);

        // Touch mode changes only the border and leaves the separator's background unset; other
        // modes paint the separator grey instead.
        if (ChooseCountryScreen.isTouchMode(owner)) {

            this.getStyle().setBorder(BitmapFactory.createBorder(1, 0));
        } else {
            iconStyle.getStyle().backgroundColor = 0xc0c0c0;
        }

    }

    public Component createCell(final ListComponent list,
            final Object item, final int itemIndex,
            final boolean isSelected) {
        // The item must be a Country, or the cast throws. For example, name "Spain" and code "34"
        // give the text "Spain +34".
        final String itemText = ((Country) item).getCountryName() + " +"
                + ((Country) item).getCountryCode();
        titleItem.setText(itemText);

        // Nothing resets this background, so once it is set it stays on the shared title for all
        // later cells.
        if (ChooseCountryScreen.neverSearchable(owner)) {
            titleItem.getStyle().backgroundColor = 0xbedbe6;
        }

        if (isSelected) {

            titleItem.getStyle().caretColor = (byte) 255;
            iconStyle.getStyle().caretColor = (byte) 255;
        } else {

            titleItem.getStyle().caretColor = (byte) 0;
            iconStyle.getStyle().caretColor = (byte) 0;
        }

        // Only touch mode changes the text colour: black on the selected row and white on the
        // others.
        if (ChooseCountryScreen.isTouchMode(owner)) {
            if (isSelected)
                titleItem.getStyle().foregroundColor = 0x000000;
            else
                titleItem.getStyle().foregroundColor = 0xFFFFFF;
        }

        return this;
    }

    /**
     * Returns a new empty widget, not the shared container that createCell restyles.
     */
    public Component getDefaultCell() {
        return new BaseWidget();
    }

}
