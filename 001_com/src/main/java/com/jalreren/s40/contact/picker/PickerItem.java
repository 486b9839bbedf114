/*
 * Row renderer for the contact picker's list: a single instance serves as the cell factory, and
 * createCell reconfigures the same child widgets for each item and returns itself. A row holds a
 * text group with name and number fields, an avatar container whose background image is the photo
 * and, on some screen types, a selection status icon. The photo is taken from the first source
 * that yields one, in this order: the settings image for the user's own entry, the picker's
 * name-keyed loader, the group icon, the contact's photo URL, then the default avatar. Selection
 * state comes from the shared SelectionModel.
 */
package com.jalreren.s40.contact.picker;

import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.Component;
import com.b.a.textfield.Container;
import com.b.a.textfield.IconLabeledCommand;
import com.b.a.textfield.ListComponent;
import com.ui.screen.CellFactory;
import com.jalreren.s40.Viber;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactGroup;
import com.jalreren.s40.sync.ViberContact;
import com.jalreren.s40.settings.ViberSettings;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class PickerItem extends Container implements CellFactory {

    private final ContactScreen owner;
    /**
     * Avatar holder; its background image is the row's photo and its height is fixed at 24.
     */
    private Container rowGroup;
    /**
     * Returned as the default cell and styled with the screen background colour.
     */
    private Container trailingGroup;
    private BaseWidget nameField;
    private BaseWidget numberField;
    private BaseWidget statusField;
    /**
     * Shared with the list, so the status icon reflects the same selection that toggling changes.
     */
    private SelectionModel selection;

    public PickerItem(ContactScreen owner, SelectionModel selection) {
        this.owner = owner;

        this.nameField = new BaseWidget("");
        this.numberField = new BaseWidget("");
        this.statusField = new BaseWidget();
        this.rowGroup = null;
        this.trailingGroup = new Container();
        this.selection = selection;

        setLayout(2);
        nameField.getStyle().caretColor = 0;
        nameField.getStyle().foregroundColor = 0x545454;
        numberField.getStyle().caretColor = 0;
        numberField.getStyle().font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        statusField.getStyle().caretColor = 0;

        if (!Viber.isFullTouchDevice()) {
            statusField.getStyle().align = 1;
        }

        // The number field starts with the badge; createCell replaces it with a text label for
        // unknown contacts.
        numberField.image = ContactScreen.getViberBadge(owner);

        this.rowGroup = new Container();
        rowGroup.getStyle().fixedHeight = 24;

        Container textGroup = new Container(0);
        textGroup.addChild(nameField);
        textGroup.addChild(numberField);

        insertChild(3, rowGroup);
        insertChild(0, textGroup);

        // screen types 1, 2, 6, 7 and 8 show no selection status
        if (owner.screenType != 2
                && owner.screenType != 1
                && owner.screenType != 6
                && owner.screenType != 7
                && owner.screenType != 8
                && !owner.participantMode) {
            insertChild(4, statusField);
        }

        trailingGroup.getStyle().backgroundColor = ContactScreen.getBackgroundColor();
        // The cast (byte) 200 stores -56.
        trailingGroup.getStyle().caretColor = (byte) 200;
    }

    /**
     * Because the same widgets are reused, each field shown here is assigned on every call, so no
     * value carries over from the previous row.
     */
    public final Component createCell(ListComponent list, Object obj, int pos, boolean selected) {

        boolean isUser = false;

        Contact contact = null;
        String data = "";
        ContactGroup group = null;

        Image photo;

        if (obj instanceof Contact) {
            contact = ((Contact) obj);
        } else if (obj instanceof ContactGroup) {
            group = ((ContactGroup) obj);
        }

        if (contact != null) {
            data = contact.getName();
            if (contact instanceof ViberContact) {
                if (((ViberContact) contact).getPhoneNumbers() != null) {
                    // the registered user's own entry gets the user's image
                    for (int i = 0; i < ((ViberContact) contact).getPhoneNumbers().length; i++) {
                        if (((ViberContact) contact).getPhoneNumbers()[i] != null) {
                            if (((ViberContact) contact).getPhoneNumbers()[i].length() > 0) {
                                // A match is counted when either string contains the other, so
                                // 0044123 matches a registered 44123.
                                if (((ViberContact) contact).getPhoneNumbers()[i].indexOf(ViberSettings.getInstance().getRegisteredPhoneNumber()) >= 0 || ViberSettings.getInstance().getRegisteredPhoneNumber().indexOf(((ViberContact) contact).getPhoneNumbers()[i]) >= 0) {
                                    isUser = true;
                                    System.out.println("Found our user");
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } else if (group != null) {
            data = group.getName();
        }

        // Everyone else gets a lookup keyed by display name at the default avatar's size, with
        // rowGroup as the target container.
        if (!isUser) {
            photo = ContactScreen.loadContactPhoto(owner, rowGroup, data, ContactScreen.getDefaultAvatar(owner).getWidth(), ContactScreen.getDefaultAvatar(owner).getHeight());
        } else {
            photo = ViberSettings.image;
        }

        // Fallback order: the loaded photo, the group icon on screen type 8, the image from the
        // contact's photo URL, then the default avatar.
        if (photo != null) {
            rowGroup.getStyle().backgroundImage = photo;
        } else if (owner.screenType == 8) {
            rowGroup.getStyle().backgroundImage = ContactScreen.getGroupIcon(owner);
        } else if (contact != null && contact instanceof ViberContact && ((ViberContact) contact).getPhotoUrl() != null) {

            if ((photo = ContactScreen.loadImage(owner, rowGroup, ((ViberContact) contact).getPhotoUrl(), ContactScreen.getDefaultAvatar(owner).getWidth(), ContactScreen.getDefaultAvatar(owner).getHeight())) != null) {
                rowGroup.getStyle().backgroundImage = photo;
            } else {
                rowGroup.getStyle().backgroundImage = ContactScreen.getDefaultAvatar(owner);
            }
        } else {
            rowGroup.getStyle().backgroundImage = ContactScreen.getDefaultAvatar(owner);
        }

        nameField.setText(data);
        // Unknown contacts lose the badge and show the localized ADD_THIS_NUMBER text instead.
        if (owner.selector != null && owner.selector.isUnknownContact(contact)) {
            numberField.image = null;
            numberField.setText(ContactScreen.getStrings(owner).getString("ADD_THIS_NUMBER"));
        } else {
            numberField.image = ContactScreen.getViberBadge(owner);
            numberField.setText("");
        }

        // Takes this container's preferred height before the row height is set to 55 below.
        rowGroup.preferredHeight = prefHeight();
        // The number is focusable only for a contact with at least one registered number, and only
        // when a selector is present.
        numberField.setFocusable(contact.getRegisteredNumbers() != null && contact.getRegisteredNumbers().size() != 0 && owner.selector != null);

        // Same screen-type exclusion as in the constructor, and a selector is also required.
        if (owner.screenType != 2
                && owner.screenType != 1
                && owner.screenType != 6
                && owner.screenType != 7
                && owner.screenType != 8
                && owner.selector != null) {

            // Locked contacts count as selected through SelectionModel.isSelected, and unknown
            // contacts always show the unselected icon.
            if (!owner.selector.isUnknownContact(contact)) {
                if (selection.isSelected(obj)) {

                    if (Viber.isFullTouchDevice()) {
                        statusField.image = ContactScreen.getFullTouchSelectedIcon();
                    } else {
                        statusField.image = ContactScreen.getSelectedIcon();
                    }
                } else if (Viber.isFullTouchDevice()) {
                    statusField.image = ContactScreen.getFullTouchUnselectedIcon();
                } else {
                    statusField.image = ContactScreen.getUnselectedIcon();
                }
            } else {
                statusField.image = ContactScreen.getUnselectedIcon();
            }

            // Highlighted rows use the screen background colour; other rows use 0 on full-touch
            // devices and 0xf8f8f8 otherwise.
            if (selected) {

                if (Viber.isFullTouchDevice()) {

                    getStyle().backgroundColor = ContactScreen.getBackgroundColor();
                    getStyle().caretColor = (byte) 200;
                } else {
                    getStyle().backgroundColor = ContactScreen.getBackgroundColor();
                    getStyle().caretColor = (byte) 200;
                }
            } else if (Viber.isFullTouchDevice()) {
                getStyle().backgroundColor = 0;
                getStyle().caretColor = 0;
            } else {
                getStyle().backgroundColor = 0x00f8f8f8;
                getStyle().caretColor = 0;
            }
        }

        // On screen type 6, the message command's label becomes the message title, a space and
        // this row's name.
        if (owner.screenType == 6) {
            if (null != ContactScreen.getMessageTitle(owner)) {
                ContactScreen.setMessageCommand(owner, IconLabeledCommand.replaceLabel(ContactScreen.getMessageCommand(owner), ContactScreen.getMessageTitle(owner) + " " + data, owner));
            }
            // Commands are refreshed only on devices that are not full-touch, and only when no
            // search field exists or it is unfocused and not in edit mode.
            if ((!Viber.isFullTouchDevice())
                    && (ContactScreen.getSearchField(owner) == null || (!(ContactScreen.getSearchField(owner)).focused && ContactScreen.getSearchField(owner).getMode() != NameInputForm.MODE_EDIT))) {
                ContactScreen.refreshCommands(owner);
            }
        }

        // Every row reports a preferred height of 55.
        preferredHeight = 55;
        return this;
    }

    /**
     * The default cell is the separately styled trailing container, not this row.
     */
    public final Component getDefaultCell() {
        return trailingGroup;
    }
}
