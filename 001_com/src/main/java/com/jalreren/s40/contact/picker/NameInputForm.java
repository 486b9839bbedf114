/*
 * Text field at the top of the contact picker that works in two modes. In search mode, each
 * content change reruns the selector's search and shows the results, and the command list is
 * rebuilt as the text goes from empty to non-empty and back. In edit mode, the text is kept as the
 * name that the save command stores for the selected number. On devices that are not full-touch,
 * the focus and editor callbacks swap the canvas command list and register or remove this field as
 * the canvas listener; on full-touch devices they only toggle the picker's multi-select. The
 * checked and showingAll flags record which extra command is in the list, and ContactScreen reads
 * and resets them through the static helpers.
 */
package com.jalreren.s40.contact.picker;

import com.nokia.mid.ui.TextEditor;
import com.b.a.textfield.ScreenCanvas;
import com.ui.screen.ActionEvent;
import com.jalreren.s40.Viber;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.sync.ViberContact;
import com.jalreren.s40.bubble.CategoryBarManager;
import com.jalreren.s40.bubble.TextEditField;

import java.util.Vector;

import javax.microedition.lcdui.Command;

final class NameInputForm extends TextEditField {

    private final ContactScreen picker;
    /**
     * Last text acted on; changes are detected by comparing new editor content with it, so it
     * starts empty.
     */
    private String query;
    private int mode;
    /**
     * True while the add command is in the command list; see updateMenu.
     */
    private boolean checked;
    /**
     * True while the view-all command is in the command list; see updateCommands.
     */
    private boolean showingAll;
    private Command saveCommand;
    private String hint;
    public static final int MODE_SEARCH = 0;
    public static final int MODE_EDIT = 1;

    public NameInputForm(ContactScreen picker, int mode) {
        this.picker = picker;
        this.query = "";
        this.mode = 0;
        this.checked = false;
        this.showingAll = false;
        this.hint = "Enter name or number";

        // Command type 4 is Command.OK, here with priority 1; onAction recognises the command by
        // identity.
        this.saveCommand = new Command(ContactScreen.getStrings(picker).getString("SAVE"), 4, 1);
        this.mode = mode;
        this.setSubtitle(hint);
    }

    public final int prefHeight() {
        int height = super.prefHeight();
        // Devices that are not full-touch get 5 extra pixels of height.
        if (!Viber.isFullTouchDevice()) {
            height += 5;
        }
        return height;
    }

    /**
     * Bits 1, 2 and 4 are treated as content changes and bit 8 shows the category bar; other bits only
     * reach the superclass.
     */
    public final void inputAction(TextEditor editor, int action) {
        super.inputAction(editor, action);
        if ((action & 1) > 0 || (action & 2) > 0 || (action & 4) > 0) {

            if (mode == MODE_SEARCH) {
                if (getEditorContent() != null) {
                    try {
                        String content;
                        // Unchanged content is ignored, so repeated callbacks for the same text do
                        // not rerun the search.
                        if (!(content = getEditorContent()).equals(query)) {

                            //check if hide or show command list
                            if (query.equalsIgnoreCase("")) {
                                // The text went from empty to non-empty, so the view-all command
                                // is added.
                                updateCommands(true);

                            } else if (content.equalsIgnoreCase("")) {
                                // The text was cleared, so view-all is removed and list focus is
                                // dropped.
                                updateCommands(false);


                                ((ScreenCanvas) picker).setFocusedItem(null);
                            }

                            // The query is stored before searching, so a failing search still
                            // leaves the new text recorded.
                            query = content;

                            Vector results;
                            // Example: typing a and then b calls searchContacts with a and then
                            // with ab, and each call is followed by showList.
                            if ((results = picker.selector.searchContacts(query, picker.screenType)).isEmpty()) {
                                picker.showList(results, true);
                                return;
                            }


                            picker.showList(results, false);

                        }
                    } catch (Exception e) {
                        // Any failure in content access or in the search ends the callback
                        // silently.
                        return;
                    }
                }
            } else if (mode == MODE_EDIT) {
                try {
                    String content;
                    if (!(content = getEditorContent()).equals(query)) {
                        query = content;
                    }
                } catch (Exception e) {
                    return;
                }
            }
        } else if ((action & 8) > 0 && getScreen() != null) {
            CategoryBarManager.show(picker);
        }
    }

    protected final void onFocusGainedDeferred() {
        if (Viber.isFullTouchDevice()) {
            // Full-touch devices skip command handling and only switch the picker to multi-select.
            ContactScreen.setMultiSelect(picker, true);
        } else {
            ScreenCanvas canvas;
            if ((canvas = getScreen()) != null) {
                Vector commands = new Vector();

                // The canvas's original commands are captured once, on the first focus, into the
                // inherited commands array.
                if (this.commands == null) {
                    this.commands = new Command[canvas.getCommandCount()];
                    for (int i = 0; i < this.commands.length; i++) {
                        this.commands[i] = canvas.getCommandAt(i);
                    }
                }


                // Search mode takes the picker's own command list, while edit mode offers only the
                // save command.
                if (mode == MODE_SEARCH) {
                    (canvas).addCommandListener(this);
                    ContactScreen.addCommandList(picker, commands);
                } else if (this.mode == NameInputForm.MODE_EDIT) {

                    (canvas).addCommandListener(this);
                    commands.addElement(saveCommand);
                }
                canvas.setCommandList(commands);
            }
        }
    }

    /**
     * Undoes the focus setup. On full-touch devices it turns multi-select off. Otherwise edit mode
     * stops listening and returns the picker to default mode 2, and search mode restores the
     * picker's command list.
     */
    protected final void showEditor() {
        if (Viber.isFullTouchDevice()) {
            ContactScreen.setMultiSelect(picker, false);
        } else {

            Vector commands = new Vector();

            ScreenCanvas canvas;
            if ((canvas = getScreen()) == null) {
                return;
            }

            if (this.mode == NameInputForm.MODE_EDIT) {

                (canvas).removeCommandListener(this);

                ContactScreen.addCommandList(picker, commands);
                ContactScreen.setDefaultMode(picker, 2, false);

            } else {
                ContactScreen.addCommandList(picker, commands);
                canvas.setCommandList(commands);
            }
        }
    }

    /**
     * Rebuilds the command list around view-all, and only when isTouchScreenDevice is true and
     * isFullTouchDevice is false. With includeAll, view-all goes first and every current command
     * except select follows it; without it, every current command except view-all is kept.
     */
    private void updateCommands(boolean includeAll) {
        if ((!Viber.isFullTouchDevice())
                && Viber.isTouchScreenDevice()) {
            ScreenCanvas canvas;
            if ((canvas = getScreen()) != null) {
                Vector commands = new Vector();

                if (includeAll) {
                    commands.addElement(ContactScreen.getViewAllCommand(picker));
                    for (int i = 0; i < canvas.getCommandCount(); i++) {
                        Command command;
                        if ((command = canvas.getCommandAt(i)) != ContactScreen.getSelectCommand(picker)) {
                            commands.addElement(command);
                        }
                    }
                    this.showingAll = true;
                    ContactScreen.logInfo(picker, commands.toString());
                } else {
                    if (!Viber.isTouchScreenDevice()) {
                        commands.addElement(ContactScreen.getSelectCommand(picker));
                    }

                    for (int i = 0; i < canvas.getCommandCount(); i++) {
                        Command command;
                        if ((command = canvas.getCommandAt(i)) != ContactScreen.getViewAllCommand(picker)) {
                            commands.addElement(command);
                        }
                    }
                    showingAll = false;
                    ContactScreen.logInfo(picker, commands.toString());
                }

                canvas.setCommandList(commands);
            }
        }
    }

    /**
     * In edit mode any command ends editing; in search mode only the add command acts.
     */
    public final void onAction(ActionEvent evt) {
        if (mode == MODE_EDIT) {
            if (evt.getCommand() != null) {
                if (evt.getCommand() == this.saveCommand) {
                    // Saving needs a selected number, and the editor text is passed with it to
                    // addToContacts.
                    if (ContactScreen.getSelectedNumber(picker) != null) {
                        String data;
                        data = getEditorContent();
                        ContactManager.getInstance().addToContacts(ContactScreen.getSelectedNumber(picker), data);

                        // The list row is replaced with the contact now returned for that number,
                        // and then the list redraws.
                        SelectionModel model;
                        (model = (SelectionModel) ContactScreen.getListComponent(picker).getModel()).setItem(model.getSelectedIndex(), (ViberContact) ContactManager.getInstance().getContact(ContactScreen.getSelectedNumber(picker)));
                        ContactScreen.getListComponent(picker).refreshContent();

                    }
                }
            }

            // Reached for any command, not only save, so the field always leaves edit mode: the
            // listener is removed, commands are refreshed and default mode 2 is restored.
            ScreenCanvas canvas;
            if ((canvas = getScreen()) != null) {
                canvas.removeCommandListener(this);
            }

            ContactScreen.refreshCommands(picker);
            ContactScreen.setDefaultMode(picker, 2, false);

        } else if (mode == MODE_SEARCH && evt.getCommand() != null && evt.getCommand() == ContactScreen.getAddCommand(picker)) {
            SelectionModel model;
            // The contact acted on is the one under the list's current selection.
            Contact contact = (Contact) (model = (SelectionModel) ContactScreen.getListComponent(picker).getModel()).getItem(ContactScreen.getListComponent(picker).getSelectedIndex());
            // An unknown contact that is not yet selected must first pass checkNumber on its first
            // phone number; if the check fails, nothing changes.
            if (picker.selector.isUnknownContact(contact) && !model.isSelected(contact)) {
                if (picker.selector.checkNumber(contact.getPhoneNumbers()[0])) {
                    // The contact moves from the unknown set to the selected set, and the full
                    // contact list replaces the search results.
                    picker.selector.removeUnknownContact(contact);
                    picker.selector.addSelectedContact(contact);
                    picker.showList(picker.selector.getContacts(picker.screenType), false);

                    SelectionModel model2;
                    (model2 = (SelectionModel) ContactScreen.getListComponent(picker).getModel()).toggle(contact);
                    ContactScreen.toggleSelectedStatic(picker, contact, model2.isSelected(contact));
                    // The search field is emptied and both command flags are cleared, so the next
                    // typed character adds view-all again.
                    ContactScreen.getSearchField(picker).setEditorContent("");
                    ContactScreen.getSearchField(picker).query = "";
                    ContactScreen.getSearchField(picker).checked = false;
                    ContactScreen.getSearchField(picker).showingAll = false;

                    ContactScreen.refreshCommands(picker);
                }
            } else {
                // Known or already-selected contacts are simply toggled, and the picker is told
                // their new state.
                SelectionModel model2;
                (model2 = (SelectionModel) ContactScreen.getListComponent(picker).getModel()).toggle(contact);
                ContactScreen.toggleSelectedStatic(picker, contact, model2.isSelected(contact));
            }
        }
    }

    /**
     * Sets edit mode whatever value is passed.
     */
    public final void setEditMode(int editMode) {
        mode = MODE_EDIT;
    }

    public final int getMode() {
        return mode;
    }

    /**
     * Swaps between the add and select commands when the checked state changes; a call with the
     * current state does nothing. When checked, add goes first and select is dropped. When
     * unchecked, add is dropped, and on non-touch devices select goes first.
     */
    static void updateMenu(NameInputForm instance, boolean checked) {
        if (checked != instance.checked) {
            ScreenCanvas canvas;
            if ((canvas = instance.getScreen()) != null) {
                Vector commands = new Vector();
                if (checked) {
                    commands.addElement(ContactScreen.getAddCommand(instance.picker));
                    for (int i = 0; i < canvas.getCommandCount(); i++) {
                        Command command;
                        if ((command = canvas.getCommandAt(i)) != ContactScreen.getSelectCommand(instance.picker)) {
                            commands.addElement(command);
                        }
                    }
                    instance.checked = true;
                    ContactScreen.logInfo(instance.picker, commands.toString());
                } else {
                    if (!Viber.isTouchScreenDevice()) {
                        commands.addElement(ContactScreen.getSelectCommand(instance.picker));
                    }

                    for (int i = 0; i < canvas.getCommandCount(); i++) {
                        Command command;
                        if ((command = canvas.getCommandAt(i)) != ContactScreen.getAddCommand(instance.picker)) {
                            commands.addElement(command);
                        }
                    }
                    instance.checked = false;
                    ContactScreen.logInfo(instance.picker, commands.toString());
                }

                canvas.setCommandList(commands);
            }
        }
    }

    static boolean isChecked(NameInputForm instance) {
        return instance.checked;
    }

    static boolean isShowingAll(NameInputForm instance) {
        return instance.showingAll;
    }

    static String setQuery(NameInputForm instance, String query) {
        instance.query = query;
        return query;
    }

    /**
     * Always clears the flag and returns false, without reading the argument; clearShowingAll
     * follows the same pattern.
     */
    static boolean clearChecked(NameInputForm instance, boolean checked) {
        instance.checked = false;
        return false;
    }

    static boolean clearShowingAll(NameInputForm instance, boolean showingAll) {
        instance.showingAll = false;
        return false;
    }
}
