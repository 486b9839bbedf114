package com.jalreren.s40.ui;

import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Form;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.list.ListCellRenderer;
import com.sun.lwuit.plaf.Border;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.components.Separator;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;

import java.util.Vector;

/**
 * This form allows user to select form the list of items. After selecting, the resulting item could be got out with the
 * call to "ISelectItem" interface.
 */
public class SelectList extends Form implements ActionListener {
    // Form for returning back
    private Form previousForm = null;

    // User commands
    private Command commandSelect = null;
    private Command commandBack = null;
    private List itemsList = null;
    private Object selectedItem = null;

    // Interface for working with selected value
    private ISelectItem toSetItem = null;

    private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();

    private static final int SELECTED_ITEM_COLOR = 0x9CC0CE;
    private static final int CURRENT_ITEM_COLOR = 0xBEDBE6;
    private static final int LIST_ITEM_HEIGHT = 35;

    /**
     * Constructor
     * 
     * @param previousForm
     *            Form to return after item is selected
     * @param title
     *            Title to show for the list form
     * @param items
     *            List items
     * @param iSetItem
     *            Callback method to working with selected item
     */
    public SelectList(Form previousForm, String title, Vector items, ISelectItem iSetItem) {
        Logger.print("== SelectList entered");

        this.previousForm = previousForm;
        toSetItem = iSetItem;

        setNativeTitle(title);
        itemsList = new List(items);
        itemsList.setRenderer(new SelectListRenderer(this));
        addComponent(itemsList);

        commandSelect = new Command(resBundle.getString("OK"), 4, 1);
        commandBack = new Command(resBundle.getString("BACK"), 2, 1);

        addCommand(commandSelect);
        addCommand(commandBack);
        addCommandListener(this);

        show();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sun.lwuit.events.ActionListener#actionPerformed(com.sun.lwuit.events.ActionEvent)
     */
    public void actionPerformed(ActionEvent event) {
        // Back does not call ISelectItem, so the owner keeps its previous value.
        if (event.getCommand() == commandBack) {
            previousForm.show();
            release();
        }
        else if (event.getCommand() == commandSelect) {
            chooseItem();
        }
    }

    /**
     * Choose list item and set the callback interface with selected value
     */
    private void chooseItem() {
        selectedItem = itemsList.getSelectedItem();
        // With nothing selected, OK does nothing and the form stays open.
        if (selectedItem != null) {
            toSetItem.selectItem(selectedItem);
            previousForm.show();
            release();
        }
    }

    /**
     * Release necessary components
     */
    private void release() {
        // Only the listener and references are dropped; the form itself is left to the next shown
        // form.
        removeCommandListener(this);
        itemsList = null;
        previousForm = null;
    }

    /**
     * Interface for setting selected item back to owner of this form
     */
    public interface ISelectItem {
        /**
         * Sets selected item
         * 
         * @param item
         *            Item to set
         */
        public void selectItem(Object item);
    }

    /**
     * Renderer for the list items
     */
    static class SelectListRenderer extends Container implements ListCellRenderer {
        /**
         * One renderer instance is reused for every cell, so each call must set both transparency
         * states, or a cell keeps the highlight from an earlier one.
         */
        final SelectList owner;

        Label itemName = null;
        Separator separator = null;

        /**
         * Constructor
         */
        public SelectListRenderer(SelectList selectList) {
            owner = selectList;

            getStyle().setBorder(Border.createEmpty());
            setLayout(new BorderLayout());
            Container dataContainer = new Container(new BorderLayout());
            itemName = new Label();
            itemName.setPreferredH(LIST_ITEM_HEIGHT);
            itemName.setEndsWith3Points(true);

            itemName.getStyle().setBgColor(SELECTED_ITEM_COLOR);
            dataContainer.addComponent(BorderLayout.CENTER, itemName);

            separator = new Separator();
            separator.getStyle().setBgColor(0xC0C0C0);

            addComponent(BorderLayout.NORTH, dataContainer);
            addComponent(BorderLayout.SOUTH, separator);
        }

        public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
            // value must be non-null; the items Vector must not contain null entries.
            String name = value.toString();
            itemName.setText(name);
            // Selected cells show the opaque highlight colour; others are fully transparent so the
            // form background shows through.
            if (isSelected) {
                itemName.getStyle().setBgTransparency(255);
                separator.getStyle().setBgTransparency(255);
            }
            else {
                itemName.getStyle().setBgTransparency(0);
                separator.getStyle().setBgTransparency(0);
            }

            return this;
        }

        /**
         * An empty label is returned, which leaves the List with no separate animated focus
         * highlight; the selection highlight comes from the cell transparency above.
         */
        public Component getListFocusComponent(List list) {
            Label focus = new Label();
            return focus;
        }

    }

}
