/*
 * Lets the user pick a country from a list, filtered by a prefix search, and passes the chosen
 * Country to a callback before closing. The constructor builds a list over the full country list
 * inside a search container. Its commands differ between full-touch devices and key-driven ones.
 * Keys, commands and list taps arrive through keyReleased and onAction. These show or hide the
 * search field with setSearchVisible, restore the full list with refreshList, or finish with
 * selectCountry. searchCountries builds the filtered vector that refreshList can show, and close
 * clears the containers and nulls the screen's references.
 */
package com.jalreren.s40.screens;

import com.ui.listeners.ActionListener;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.IconLabeledCommand;
import com.b.a.textfield.ListComponent;
import com.b.a.textfield.ScreenCanvas;
import com.ui.screen.ActionEvent;
import com.jalreren.s40.Viber;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Country;
import com.jalreren.s40.util.CountryHelper;
import com.jalreren.s40.util.FixCallback;
import com.jalreren.s40.util.Logger;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class ChooseCountryScreen
extends ScreenCanvas
implements ActionListener {
    /**
     * Screen to return to; its category bar is disabled before this screen closes, whether by Back
     * or by a selection.
     */
    private ScreenCanvas backScreen = null;
    private Localizer localizer = AppContext.getInstance().getLocalizer();
    /**
     * OK and View all are MIDP ITEM commands (type 8) and Back is a BACK command (type 2), all at
     * priority 1.
     */
    private Command okCommand = new Command(this.localizer.getString("OK"), 8, 1);
    private Command backCommand = new Command(this.localizer.getString("BACK"), 2, 1);
    private Command viewAllCommand = new Command(this.localizer.getString("VIEW_ALL"), 8, 1);
    /**
     * Placeholder widget handed to refreshList; the OK command does nothing while it is in the
     * search list.
     */
    private final BaseWidget noResultsItem = new BaseWidget(this.localizer.getString("NO_RESULTS"));
    private ListComponent countryList = null;
    private Country selectedCountry = null;
    /**
     * Full country list, loaded in the constructor and shown again whenever the unfiltered list is
     * restored.
     */
    private Vector countries = null;
    /**
     * Result buffer for searchCountries: the same Vector is cleared, refilled and returned on each
     * call, so a result a caller still holds changes with the next search.
     */
    private Vector height = new Vector();
    private FixCallback fixCallback = null;
    private Container searchList;
    private NameInputListener searchField = null;
    /**
     * Container that takes the search field's place on screen while search is hidden.
     */
    private Container searchCommandsForm = new Container();
    private boolean searchRequested = false;
    /**
     * Must match whether the search field is really showing, because setSearchVisible uses it to
     * skip a toggle to the current state.
     */
    private boolean searchVisible = true;
    /**
     * Fixed at construction; chooses the touch layout (search hidden, Back plus a search icon,
     * list taps select) or the key layout (search shown, with OK, View all and Back).
     */
    private boolean touchMode = Viber.isFullTouchDevice();
    private Command searchIconCommand = null;

    public ChooseCountryScreen(ScreenCanvas scr, FixCallback cb) {
        super();
        Logger.log("INFO", "== ChooseCountryScreen entered");
        this.setTopOffset(0);
        this.backScreen = scr;
        this.fixCallback = cb;
        this.setTitle(this.localizer.getString("SELECT_COUNTRY"));
        this.noResultsItem.getStyle().backgroundColor = 10272974;
        this.noResultsItem.getStyle().caretColor = (byte) 200;
        this.noResultsItem.getStyle().align = 5;
        if (this.countries == null) {
            this.countries = CountryHelper.getCountryList();
        }
        if (this.touchMode) {
            this.searchVisible = false;
            this.setCommand(this.backCommand);
        } else {
            this.searchVisible = true;
            this.addCommand(this.okCommand);
            this.addCommand(this.viewAllCommand);
            this.addCommand(this.backCommand);
        }
        this.searchField = new NameInputListener(this);
        this.searchField.setConstraints(524288);
        this.searchList = new Container(0);
        this.searchList.setStretch(false);
        this.setPaused(false);
        this.countryList = new ListComponent(this.countries);
        this.countryList.getStyle().caretColor = 0;
        this.countryList.setCellFactory(new DetailsItemStyle(this));
        this.countryList.setLayout(0);
        this.countryList.selectFirst();
        this.countryList.setStretch(true);
        if (this.touchMode) {
            // Only touch mode listens to the list; onAction turns an event whose source is the
            // list into a selection.
            this.countryList.addActionListener(this);
        }
        this.searchList.addChild(this.countryList);
        this.addGestureListener(this.searchList);
        if (!this.touchMode) {
            this.addGestureListener((Component)this.searchField);
            // The list's preferred height is the screen height minus the field's preferred height,
            // so together they fill the screen.
            this.searchList.preferredHeight = ScreenUtils.getScreenHeight(this) - this.searchField.prefHeight();
        }
        this.setListener(this);
        this.setFocusedItem(this.searchField);
        if (this.touchMode) {
            try {
                // If the icon fails to load, the error is printed and searchIconCommand stays
                // null, so no search command is added.
                Image commandImage = Image.createImage("/img/full_touch/full_touch_search_icon.png");
                // Type 4 is the MIDP OK command type; the label is empty, so only the image
                // identifies the command.
                this.searchIconCommand = new IconLabeledCommand("", commandImage, 4, 1);
                this.addCommand(this.searchIconCommand);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        this.disableCategoryBar();
    }

    public final void keyReleased(int keyCode) {
        // Codes 32 to 126 are printable ASCII characters: such a key opens a hidden search, or
        // otherwise refocuses the field and calls its onShow; every other key goes to the base
        // handling.
        if (keyCode >= 32 && keyCode <= 126) {
            if (!this.searchVisible) {
                this.setSearchVisible(true);
            } else if (this.searchField != null) {
                this.setFocusedItem(this.searchField);
                this.searchField.onShow();
            }
        } else {
            super.keyReleased(keyCode);
        }
    }

    public final void onAction(ActionEvent e) {
        if (e.getCommand() == this.backCommand) {
            // Back first closes an open search and restores the full list; only a Back with search
            // already hidden leaves the screen.
            if (this.searchVisible) {
                this.setFocusedItem(null);
                this.refreshList(this.countries);
                this.setSearchVisible(false);
            } else {
                this.backScreen.disableCategoryBar();
                this.close();
            }
        } else if (e.getCommand() == this.okCommand) {
            // Stops a selection while the list holds only the no-results placeholder.
            if (!this.searchList.contains(this.noResultsItem)) {
                this.selectCountry();
            }
        } else if (e.getCommand() == this.viewAllCommand) {
            this.setFocusedItem(null);
            // View all clears the query, hides the field and shows every country again.
            this.searchField.setEditorContent("");
            this.setSearchVisible(false);
            this.refreshList(this.countries);
        } else if (e.getCommand() == this.searchIconCommand) {
            this.setSearchVisible(true);
        }
        // Checked after the command branches and independent of them: on touchscreen devices an
        // event coming from the country list picks the selected row.
        if (Viber.isTouchScreenDevice() && e.getSource() != null && e.getSource() == this.countryList) {
            this.selectCountry();
        }
    }

    private void setSearchVisible(boolean value) {
        // A call with the current state returns at once, so each state change runs its add and
        // remove steps once.
        if (this.searchVisible == value) {
            return;
        }
        this.searchVisible = value;
        if (value) {
            Logger.log("INFO", "opening search");
            // To show search, the commands form is taken out and the search list removed, then
            // list and field are registered again: touch mode registers the field first, key mode
            // the list first.
            if (this.containsItem(this.searchCommandsForm)) {
                this.removeItem(this.searchCommandsForm);
            }
            this.removeItem(this.searchList);
            if (this.touchMode) {
                this.addGestureListener((Component)this.searchField);
                this.addGestureListener(this.searchList);
            } else {
                this.addGestureListener(this.searchList);
                this.addGestureListener((Component)this.searchField);
                // Same height split as in the constructor: screen height minus the field's
                // preferred height.
                this.searchList.preferredHeight = ScreenUtils.getScreenHeight(this) - this.searchField.prefHeight();
            }
            if (!this.touchMode) {
                this.addCommand(this.viewAllCommand);
                this.searchField.scrollToBottom();
            }
            this.searchField.onShow();
            this.layoutItems();
        } else if (this.containsItem((Component)this.searchField)) {
            Logger.log("INFO", "closing search");
            this.replaceItem(this.searchField, this.searchCommandsForm, null);
            if (this.touchMode) {
                // Touch mode sizes the list to the root container's preferred height, and key mode
                // to the whole screen height.
                this.searchList.preferredHeight = this.root.prefHeight();
            } else {
                this.searchList.preferredHeight = ScreenUtils.getScreenHeight(this);
            }
            if (!this.touchMode) {
                this.removeCommand(this.viewAllCommand);
            }
            this.layoutItems();
            // The field's text box is closed only after the new layout has been applied.
            this.searchField.closeTextBox();
        }
    }

    private void selectCountry() {
        // With no row selected nothing happens and the screen stays open.
        this.selectedCountry = (Country)this.countryList.getSelectedItem();
        if (this.selectedCountry != null) {
            // The field is cleared and released before the callback receives the country; then the
            // back screen's bar is disabled and this screen closes.
            this.searchField.setEditorContent("");
            this.setFocusedItem(null);
            this.searchField = null;
            this.fixCallback.onFix(this.selectedCountry);
            this.backScreen.disableCategoryBar();
            this.close();
        }
    }

    public final void close() {
        // The base close runs first. Then the list listener and commands (touch mode only), the
        // command listener and both containers are cleared, and the references are nulled. Methods
        // that use them must not be called afterwards.
        super.close();
        if (this.touchMode) {
            this.countryList.removeActionListener(this);
            this.clearCommands();
        }
        this.clearCommandListener();
        this.searchList.clear();
        this.root.clear();
        this.searchCommandsForm = null;
        this.countryList = null;
        this.searchList = null;
        this.height = null;
        this.backScreen = null;
    }

    /**
     * Synchronized so refreshes from different threads do not interleave; ScreenUtils.refreshItems
     * gets the no-results widget along with the new items, and a relayout follows.
     */
    public final synchronized void refreshList(Vector items) {
        Logger.log("INFO", "refresh list " + items);
        ScreenUtils.refreshItems(this.searchList, this.countryList, items, this.noResultsItem);
        this.layoutItems();
    }

    public final Vector searchCountries(String query) {
        Country c;
        boolean match;
        Logger.log("INFO", "search " + query);
        // Case-insensitive prefix match on country names; a null or empty query keeps every entry.
        // For example, "ge" keeps "Germany" and "Georgia" but not "Nigeria", which contains the
        // text only in the middle.
        if (this.countries != null) {
            this.height.removeAllElements();
            for (int i = 0; i < this.countries.size(); ++i) {
                match = false;
                c = (Country)this.countries.elementAt(i);
                if (query != null && query.length() != 0) {
                    if (c != null) {
                        match = c.getCountryName().toLowerCase().startsWith(query.toLowerCase());
                    }
                } else {
                    match = true;
                }
                if (!match) continue;
                this.height.addElement(c);
            }
        }
        return this.height;
    }

    /**
     * Both visibility callbacks lay out the items again after the base handling.
     */
    public final void hideNotify() {
        super.hideNotify();
        this.layoutItems();
    }

    public final void showNotify() {
        super.showNotify();
        this.layoutItems();
    }

    /**
     * Package-level accessors for this screen's private state; neverSearchable returns false for
     * any screen passed to it.
     */
    static boolean isTouchMode(ChooseCountryScreen screen) {
        return screen.touchMode;
    }

    static boolean neverSearchable(ChooseCountryScreen screen) {
        return false;
    }

    static BaseWidget getNoResultsItem(ChooseCountryScreen screen) {
        return screen.noResultsItem;
    }

    static Container getSearchList(ChooseCountryScreen screen) {
        return screen.searchList;
    }
}
