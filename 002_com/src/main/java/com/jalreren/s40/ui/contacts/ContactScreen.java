/*
 * A form that lists contacts or groups and, depending on an integer state, lets the user check off
 * participants, invite a contact by SMS, open a chat, forward a message, or save an unsaved number
 * as a contact. The constructor builds the containers and images and then creates a
 * ContactScreenPresenter with this screen. The public entry points initContactList and
 * initEmptyScreen fill and show the form. Typing opens a SearchEditField below the list; its text
 * goes to presenter.search and comes back through refreshList, which swaps between the list, a
 * no-results label and the empty-screen container. The soft-key set is rebuilt from state, search
 * focus and selection by updateCommands, which the row renderer and the search field also call.
 */
package com.jalreren.s40.ui.contacts;

import com.nokia.lwuit.TextEditorProvider;
import com.sun.lwuit.Command;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.List;
import com.sun.lwuit.animations.CommonTransitions;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.events.SelectionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.list.DefaultListModel;
import com.sun.lwuit.list.ListCellRenderer;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.contacts.IViberContact;
import com.jalreren.s40.data.contacts.ViberGroupContacts;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.ui.MoreScreen;
import com.jalreren.s40.ui.SelectList;
import com.jalreren.s40.ui.UIHelper;
import com.jalreren.s40.ui.components.Separator;
import com.jalreren.s40.ui.components.ViberTextEdit;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ViberApplicationManager;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

public class ContactScreen extends Form implements IContactScreen, ActionListener {

	/**
	 * Fetched at field initialisation, so every command label below is built before the
	 * constructor body runs.
	 */
	private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();
	private Command selectCmd = new Command(resBundle.getString("SELECT"), 4, 0);
	private Command inviteCmd = new Command(resBundle.getString("INVITE_BUTTON"), 4, 0);

	private Command commandViewAll = new Command(resBundle.getString("VIEW_ALL"), 8, 0);

	private Command sendCmd = new Command(resBundle.getString("SEND"), 8, 0);
	private Command doneCmd = new Command(resBundle.getString("DONE"), 8, 0);
	private Command moreCmd = new Command(resBundle.getString("MORE"), 8, 0);
	private Command backCmd = new Command(resBundle.getString("BACK"), 7, 1);
	private Command messageToCmd = new Command(resBundle.getString("MESSAGE"), 1, 1);
	private Command addToContactsCmd = new Command(resBundle.getString("ADD_TO_CONTACTS"), 1, 0);
	private Command addParticipantsCmd = new Command(resBundle.getString("ADD"), 1, 0);

	private IContactScreenPresenter presenter;
	private boolean isSearchActive = false;
	/**
	 * Drives the title, the soft keys, whether rows show a check icon, and what a list click does;
	 * initEmptyScreen forces 4 and refreshList moves it between 4 and 0.
	 */
	private int state;

	private Label emptyScreenLabel = new Label(resBundle.getString("NO_VIBER_CONTACTS_YET"));

	private final Label noResults = new Label(resBundle.getString("NO_RESULTS"));
	private final Label noContactsLabel = new Label();
	/**
	 * Current list on screen; null before initContactList, when refreshList receives no contacts,
	 * and after release.
	 */
	private List list 							= null;
	private Image defaultContactItem 			= null;
	private Image defaultGroupImage				= null;
	private Image viberBage 					= null;
	private Image noContacts 					= null;
	/**
	 * Members already in the group; only ever assigned a non-empty vector, so it is either null or
	 * non-empty. The model shows these members as checked and never toggles them.
	 */
	private Vector groupContacts=null;
	
	/**
	 * Static, so the check icons are loaded once and shared by every screen and renderer.
	 */
	private static Image contactSelected = null;
	private static Image contactUnSelected = null;

	private Container emptyScreenContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
	private Container mainContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
	private Container contactContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
	private Container mainContactContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS)); // wrapper for contactContainer

	private SearchEditField searchField = null;
	/**
	 * Placeholder in the bottom slot of mainContainer; it is swapped for the search bar or the
	 * save editor and back.
	 */
	private Container emptySearchField = new Container();
	private Container searchFieldContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
	/**
	 * Starts at the group size and moves by one on each toggle; createTitle shows it against
	 * MAX_PARTICIPANTS.
	 */
	private int selectedParticipantsCount = 0;

	/**
	 * Set when state-6 commands are built; the renderer prefixes it to the row name to relabel
	 * messageToCmd.
	 */
	private String messageCmdText = null;

	/**
	 * First phone number of the contact chosen for saving, or null; the save editor reads it when
	 * Save is pressed.
	 */
	private String curPhoneNumber = null;

	private static final String DEFAULT_ICON = "/img/default_user.png";
	private static final String DEFAULT_GROUP_ICON = "/img/group_default_icon.png";
	private static final String VIBER_BAGE_ICON = "/img/viber_bage.png";
	private static final String NO_CONTACTS_ICON = "/img/no_contacts.png";
	private static final String CONTACT_SELECTED = "/img/contact_selected.png";
	private static final String CONTACT_UNSELECTED = "/img/contact_unselected.png";

	/**
	 * Contact photos are scaled to a 50 x 50 square before being used as the photo background.
	 */
	private static final int ICON_SIZE = 50;
	private static final int FOCUS_COLOR = 0xADD8E6;
	private static final int CONTACT_SCREEN_BG_COLOR = 0xF8F8F8;
	private static final int EMPTY_SCREEN_FG_COLOR = 0xD3D3D3;
	private static final int EMPTY_SCREEN_LABEL_TOP_MARGIN = 10;

	/**
	 * Used only as the denominator in the participants title.
	 */
	private static final int MAX_PARTICIPANTS = 15;

	/**
	 * Control codes for updateBottomControl: the search bar and the name editor used to save a
	 * contact.
	 */
	private static final int UPDATE_SEARCH = 1;
	private static final int UPDATE_NAME_EDITOR = 2;

	/**
	 * Message handed to presenter.forwardMessage in states 7 and 8; null when built through the
	 * shorter constructors.
	 */
	private Message message = null;

	private Label searchIconLbl =null;

	public ContactScreen(int state, Conversation conversation, Message msg) {
		Logger.print("== ContactScreen entered");
		this.state = state;
		this.message = msg;


		addCommandListener(this);

		setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		getStyle().setBgColor(	CONTACT_SCREEN_BG_COLOR);
		setScrollable(false);

		// Loaded only when both shared icons are still null; a load failure is only printed and
		// leaves the icons null.
		if (contactSelected == null && contactUnSelected == null) {
			try {
				contactSelected = Image.createImage(CONTACT_SELECTED);
				contactUnSelected = Image.createImage(CONTACT_UNSELECTED);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// One try covers all four images, so a failure on one skips the ones after it and leaves
		// them null.
		try {
			defaultContactItem = Image.createImage(DEFAULT_ICON);
			defaultGroupImage = Image.createImage(DEFAULT_GROUP_ICON);
			viberBage = Image.createImage(VIBER_BAGE_ICON);
			noContacts = Image.createImage(NO_CONTACTS_ICON);
		} catch (IOException e) {

			e.printStackTrace();
		}
		
		searchIconLbl = new Label();
		try {
			searchIconLbl.setIcon(Image.createImage("/img/search_icon.png"));
		} catch (IOException e) {
			out("ContactScreen: " + e);
		}

		noResults.getStyle().setAlignment(Component.CENTER);
		noResults.getStyle().setBgColor(0xADD8E6);
		emptyScreenLabel.getStyle().setBgTransparency(0);
		emptyScreenLabel.getStyle().setFont(Font.createSystemFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
                                  
		emptyScreenLabel.getStyle().setFgColor(EMPTY_SCREEN_FG_COLOR);
		emptyScreenLabel.getStyle().setAlignment(Component.CENTER);
		emptyScreenLabel.getStyle().setMargin(EMPTY_SCREEN_LABEL_TOP_MARGIN, 0, 0, 0);

		noContactsLabel.setIcon(noContacts);
		noContactsLabel.getStyle().setBgTransparency(0);
		noContactsLabel.getStyle().setAlignment(Component.CENTER);
		// Centers the icon in the space left under the label: with a 320 px screen, a 30 px label
		// and a 100 px icon the top margin is (320 - 30 - 20 - 100) / 2 = 85.
		if (noContacts != null) {
			noContactsLabel.getStyle().setMargin(((UIHelper.getScreenHeight(this) -emptyScreenLabel.getPreferredH() - 20- noContacts.getHeight() ) / 2 ), 0, 0, 0);
		}
		mainContactContainer.setScrollable(false);
		contactContainer.setScrollableY(true);
		// mainContainer holds the list wrapper first and the bottom placeholder second, so the
		// search bar or save editor appears under the list.
		mainContactContainer.addComponent(contactContainer);
		mainContainer.addComponent(mainContactContainer);
		mainContainer.addComponent(emptySearchField);

		emptyScreenContainer.addComponent(emptyScreenLabel);
		emptyScreenContainer.addComponent(noContactsLabel);

		//get contacts
		presenter = new ContactScreenPresenter(this, state, conversation);
	}

	public ContactScreen(int state, Conversation conversation) {
		this(state, conversation, null);
	}

	private void out(String str) {
		Logger.print("ContactScreen: " + str);
	}

	public ContactScreen(int state) {
		this(state, null, null);
	}

	/**
	 * Printable ASCII keys (32 to 126) in any state but 4 open the search bar on the first key;
	 * later keys refocus the existing field's text editor. Other keys get the default form
	 * handling.
	 */
	public void keyReleased(int keyCode) {
		if (keyCode >= 32 && keyCode <= 126) {
			if (state != 4) {
				if (!isSearchActive) {
					updateBottomControl(UPDATE_SEARCH, !isSearchActive);
				} else {
					if (searchField != null) {
						this.setFocused(searchField);
						searchField.ensureTextEditorIsFocused();
					}
				}
			}
		} else {
			super.keyReleased(keyCode);
		}
	}

	/**
	 * Each list gets its own model, so items checked in one model are not carried over to the list
	 * that replaces it.
	 */
	private List createList(Vector contacts) {
		List list = null;
		ContactsListModel listModel = new ContactsListModel(contacts);
		list = new List(listModel);
		list.getStyle().setBgTransparency(0);
		list.setRenderer(new ContactsRenderer(this, listModel));
		list.setOrientation(List.VERTICAL);
		list.setHandlesInput(true);
		list.setPaintFocusBehindList(true);
		list.addActionListener(this);
		// Only in state 6 does moving the selection refresh the add-to-contacts command; a change
		// to the same index is ignored.
		if (state == 6) {
			list.addSelectionListener(new SelectionListener() {
				public void selectionChanged(int oldSelected, int newSelected) {
					if (oldSelected == newSelected) {
						return;
					}
					updateAddToContacts();
				}
			});

		}
		return list;
	}

	/**
	 * Fills a fresh vector and hands it to changeCommands, which replaces the whole soft-key set;
	 * the vector overload is shared with SearchEditField.
	 */
	private void updateCommands() {
		Vector cmds = new Vector();
		updateCommands(cmds);
		changeCommands(cmds);
	}
	private void updateCommands( Vector cmds) {
		switch (state) {
		case 1:
		case 2:
			cmds.addElement(sendCmd);
			// View-all appears only while the search bar is open, focused and in search mode;
			// isSearchActive is set only by paths that also create searchField.
			if (isSearchActive && searchField.hasFocus() && searchField.getMode() == 0) {
				cmds.addElement(commandViewAll);
			}
			break;

		case 6:

			messageCmdText = resBundle.getString("MESSAGE");
			cmds.addElement(addParticipantsCmd);
			// While the search editor is focused, isSearchActive is recomputed and stays true only
			// if the field is in search mode. It is also cleared when no field exists, so the next
			// rebuild takes the per-item branch.
			if (isSearchActive && (searchField == null || searchField.hasFocus())) {

				isSearchActive = false;
				if (searchField != null && searchField.hasFocus() && searchField.getMode() == 0) {
					isSearchActive = true;
				}
				if (isSearchActive) {
					cmds.addElement(commandViewAll);
				}

			} else {

				// Outside search, state 6 adds the per-row message or select command and, for
				// unsaved contacts, add-to-contacts.
				updateCommandsForYouItem(cmds);
				updateAddToContacts(cmds);

			}
			break;

		case 4:
			cmds.addElement(inviteCmd);
			cmds.addElement(moreCmd);
			break;

		// States 0, 3, 5, 7 and 8: Select only on non-touch devices; Done except in the forwarding
		// states 7 and 8.
		default:
			if (!Viber.isTouchScreenDevice()) {
				cmds.addElement(selectCmd);
			}
			if (state != 7 && state != 8) {
				cmds.addElement(doneCmd);

			}
			break;
		
			
	
		}

		// Back is always appended last, whatever the state.
		cmds.addElement(backCmd);	

	}

	public void initContactList(Vector contacts, Vector inGroupContacts) {

		// An empty or null group list leaves groupContacts as it was, so the model treats every
		// row as toggleable.
		if ((inGroupContacts != null) && (inGroupContacts.size() != 0)) {
			groupContacts = new Vector();
			groupContacts = inGroupContacts;
		}


		list = null;
		list = createList(contacts);
		contactContainer.addComponent(list);
		addComponent(mainContainer);

		// The count is set before createTitle runs, so the title starts at the group size, for
		// example "3/15" followed by the participants label.
		if (inGroupContacts != null) {
			selectedParticipantsCount = inGroupContacts.size();
		}
		setNativeTitle(createTitle());
		updateCommands();
		show();
	}

	/**
	 * States 1 and 2 open the search bar as soon as the form has finished showing.
	 */
	protected void onShowCompleted() {
		super.onShowCompleted();
		if (state == 2 || state == 1) {
			updateBottomControl(UPDATE_SEARCH, true);
		}
	}

	public void initEmptyScreen() {

		// Forcing state 4 gives the empty screen the plain title, the Invite/More/Back keys and
		// turns off key-triggered search.
		state = 4;
		setNativeTitle(createTitle());

		addComponent(emptyScreenContainer);
		updateCommands();
		show();
	}

	public int getScreenState(){
		return state;
	}

	public IViberContact getSelectedContact() {
		IViberContact  item = null;
		if (list != null) {
			// The cast assumes list rows are IViberContact; a group row would throw
			// ClassCastException here.
			item = (IViberContact) list.getSelectedItem();

		}
		return item;
	}

	/**
	 * With emptyContacts true, the list is swapped for noResults but the list field is kept. With
	 * contacts, a new list replaces noResults, the old list or the empty screen. With no contacts,
	 * state becomes 4, the search bar closes and the empty screen is shown.
	 */
	public void refreshList(Vector contacts, boolean emptyContacts) {

		List newList;

		if (emptyContacts) {
			if (!contactContainer.contains(noResults)) {
				contactContainer.replace( list,  noResults, CommonTransitions.createEmpty());
			}
		} else {
			newList = null;

			if (!contacts.isEmpty()) {
				newList = createList(contacts);
				// Coming back from the empty screen resets state to 0 and puts mainContainer back
				// in place of emptyScreenContainer.
				if (state == 4) {
					state = 0;
					contactContainer.removeAll();
					contactContainer.addComponent(newList);
					replace(emptyScreenContainer, mainContainer,
							CommonTransitions.createEmpty());
				} else {
					// The new list must replace whichever of noResults or the old list is actually
					// in contactContainer, because replace needs the old component present.
					if(contactContainer.contains(noResults)) {
						contactContainer.replace(
								noResults,  newList,  CommonTransitions.createEmpty());
					}else {
						contactContainer.replace(
								list,  newList,  CommonTransitions.createEmpty());
					}
				}
			}
			else {
				state = 4;
				if (isSearchActive) {
					updateBottomControl(UPDATE_SEARCH, false);
				}
				replace(mainContainer, emptyScreenContainer,
						CommonTransitions.createEmpty());

			}
			// While searching, the soft keys are left to the search field's own command handling.
			if (!isSearchActive) {
				updateCommands();
			}
			// list ends up null when contacts was empty, which the null checks in the command
			// handlers rely on.
			list = null;
			list = newList;
			newList = null;
		}
	}

	/**
	 * States 0 and 5 show selected/maximum, state 6 the row count of list, which must already
	 * exist; any value outside 0 to 8 yields an empty title.
	 */
	public String createTitle() {
		String title = "";

		switch (state) {

		case 0:
		case 5:
			title = new StringBuffer().append(selectedParticipantsCount).append("/").append(MAX_PARTICIPANTS).append(" ").append(resBundle.getString("PARTICIPANTS")).toString();
			break;

		case 6:
			title = new StringBuffer().append(list.size()).append(" ").append(resBundle.getString("PARTICIPANTS")).toString();
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			title = resBundle.getString("VIBER");
			break;
		case 7:
			title = resBundle.getString("SELECT_A_CONTACT");
			break;
		case 8:
			title = resBundle.getString("SELECT_A_GROUP");
			break;
		}
		return title;

	}

	/**
	 * Wraps the given vector without copying it and keeps checked items in a separate vector;
	 * getSize and getItemAt read from that wrapped vector.
	 */
	class ContactsListModel extends DefaultListModel {
		private Vector selected = new Vector();
		private Vector contacts = new Vector();
		private int selection;

		public ContactsListModel(Vector contacts) {
			this.contacts = contacts;
			selected.removeAllElements();
		}

		public void setSelectedIndex(int index) {
			// Only stores the index, which getSelectedIndex returns; the list widget keeps its own
			// selection.
			selection = index;
		}

		public void toggleSelected(Object item) {
			Logger.print("toggleSelected");
			// Since groupContacts is never an empty vector, this toggles any item not already in
			// the group, and the title is recomputed after each change.
			if ((groupContacts != null) && (groupContacts.size() != 0) && !groupContacts.contains(item) || (groupContacts == null)) {
				if (selected.contains(item)) {
					selected.removeElement(item);
					selectedParticipantsCount--;
				} else {
					selected.addElement(item);
					selectedParticipantsCount++;
				}

				setNativeTitle(createTitle());
			}
		}

		public boolean isSelected(Object item) {

			// Group members always report as checked, whatever the selected vector holds.
			if ((groupContacts != null) && (groupContacts.size() != 0) && groupContacts.contains(item)) {
				return true;
			} else {
				return selected.contains(item);
			}
		}

		public int getSize() {
			return contacts.size();
		}

		public int getSelectedIndex() {
			return selection;
		}

		public Vector getSelectedItems() {
			// Returns the live vector, which the Done command passes to presenter.chooseContacts;
			// group members are never in it.
			return selected;
		}

		public Object getItemAt(int index) {
			return contacts.elementAt(index);
		}
	}

	/**
	 * One container is reused to paint every row, so each call resets the name, photo, badge and
	 * check icon before returning itself.
	 */
	static class ContactsRenderer extends Container implements ListCellRenderer {
		// central part with name and (plus optionally "Viber" label)
		private Label name;
		private Label viber;
		private Label checking;
		private Container photoContainer;
		private static final int FOCUS_COLOR = ContactScreen.FOCUS_COLOR;

		final ContactScreen screen;
		private Container focus = new Container();
		private ContactsListModel model;

		public ContactsRenderer(ContactScreen screen, ContactsListModel model) {
			this.screen = screen;
			name = new Label("");
			viber = new Label("");
			checking = new Label(contactUnSelected);

			photoContainer = null;
			this.model = model;
			setLayout(new BorderLayout());

			name.getStyle().setBgTransparency(0);
			viber.getStyle().setBgTransparency(0);
			checking.getStyle().setBgTransparency(0);

			viber.setIcon(screen.viberBage);

			photoContainer = new Container();

			Container contactInfo = new Container(new BoxLayout(BoxLayout.Y_AXIS));
			contactInfo.addComponent(name);
			contactInfo.addComponent(viber);
			addComponent(BorderLayout.WEST, photoContainer);
			addComponent(BorderLayout.CENTER, contactInfo);
			addComponent(BorderLayout.SOUTH, new Separator());

			// The check icon column is added only in states other than 1, 2, 6, 7 and 8, decided
			// once from the screen state when the renderer is built.
			if (screen.state != 2 
				&& screen.state != 1 
				&& screen.state != 6  
				&& screen.state != 7
				&& screen.state != 8	){
				addComponent(BorderLayout.EAST, checking);
			}

			focus.getStyle().setBgColor(FOCUS_COLOR);
			focus.getStyle().setBgTransparency(200);
		}

		public Component getListCellRendererComponent(List list, Object value, int index, boolean isSelected) {
			IViberContact person = null;
			ViberGroupContacts group = null;
			Image personImage = null;
			String contactName = "";
			if (value instanceof IViberContact) {
				person = (IViberContact) value;
			} else if (value instanceof ViberGroupContacts) {
				group = (ViberGroupContacts) value;
			}
			

			if (person != null) {
				contactName = person.getFullName();
				personImage = person.getPhoto();
			} else if (group != null) {
				contactName = group.getFullName();
				personImage = group.getPhoto();
			}
			name.setText(contactName);
			// Sets the photo slot's width to the row's preferred height, so the photo area is
			// square.
			photoContainer.setPreferredW(getPreferredH());

			// Without a photo, state 8 uses the default group icon and every other state the
			// default contact icon.
			if (personImage != null) {
				photoContainer.getStyle().setBgImage(personImage.scaled(ICON_SIZE, ICON_SIZE));
			} else {
				if (screen.state != 8) {
					photoContainer.getStyle().setBgImage(screen.defaultContactItem);
				} else {
					photoContainer.getStyle().setBgImage(screen.defaultGroupImage);
				}
			}
			// The badge shows only when the contact has at least one registered number.
			viber.setVisible(((person.getRegisteredPhoneNumbersWithTypes() != null)
					&& (person.getRegisteredPhoneNumbersWithTypes().size() != 0)));

			if (screen.state != 2 
					&& screen.state != 1
					&& screen.state != 6  
					&& screen.state != 7
					&& screen.state != 8	){
				if (model.isSelected(value)) {
					checking.setIcon(contactSelected);
				} else {
					checking.setIcon(contactUnSelected);
				}
			}

			// In state 6, painting a row relabels messageToCmd as the MESSAGE text plus that row's
			// name. It also rebuilds the soft keys unless the search field is focused or in save
			// mode.
			if(screen.state == 6 ){
				if (screen.messageCmdText != null) {
					screen.messageToCmd.setCommandName(
							new StringBuffer().append(screen.messageCmdText).append(" ").append(contactName).toString());
				}
				if (screen.searchField == null || (!screen.searchField.hasFocus() && !(screen.searchField.getMode() == 1))) {
					screen.updateCommands();
				}

			}
			return this;
		}

		public Component getListFocusComponent(List list) {
			// A translucent light-blue container that the list paints behind the focused row,
			// because the list was set to paint focus behind itself.
			return focus;
		}
	}

	/**
	 * List clicks arrive with a component and are handled by state. Soft-key presses arrive
	 * without one and are matched against each Command field.
	 */
	public void actionPerformed(ActionEvent event) {
		Component cmp = event.getComponent();
		Logger.print("cmp " + cmp);
		if (cmp != null) {
			if (cmp == list) {
				switch (state) {
				case 0:
				// States 0 and 5 check or uncheck the clicked row.
				case 5: {
					ContactsListModel model = (ContactsListModel) list.getModel();
					model.toggleSelected(model.getItemAt(list.getSelectedIndex()));
					model = null;
					break;
				}
				case 1:
					inviteBySms();
				break;
				// State 6: if the selected contact's first registered number matches this phone's
				// (per the presenter) and the list is on screen, settings open. Otherwise a chat
				// opens, but not while the search field is focused.
				case 6: {
					updateAddToContacts();
					if (list != null) {
						if (
								presenter.compareNumberWithRegisteredOnThisPhobeNumber(
										((IViberContact) list.getSelectedItem()).getFirstRegisteredPhone()) 
										&& noResults.getParent() == null) {
							presenter.openSettingsScreen();
						} else {
							if (searchField == null || !searchField.hasFocus()) {
								IViberContact curContact = (IViberContact) list.getSelectedItem();
								if (curContact != null) {
									presenter.sendMessageTo(curContact);
								}
							}
						}
					}
				}
				break;
				// States 7 and 8 forward the stored message to the chosen row, contact or group.
				case 7:
				case 8:
					if (list != null) {
						presenter.forwardMessage(message, list.getSelectedItem());
					}
					break;
				}
			}
		}
		else if (event.getCommand() == selectCmd) {
			// Select does what a list click does, except in states other than 6 it also stores the
			// index in the model and repaints the list.
			if (state != 7 && state != 8) {

				if (state == 6) {
					if (list != null) {
						if (searchField == null || !searchField.hasFocus()) {
							if (
									presenter.compareNumberWithRegisteredOnThisPhobeNumber(
											((IViberContact) list.getSelectedItem()).getFirstRegisteredPhone()) 
											&& noResults.getParent() == null) {
								presenter.openSettingsScreen();
							} else {
								IViberContact curContact = (IViberContact) list.getSelectedItem();
								if (curContact != null) {
									presenter.sendMessageTo(curContact);
								}
							}
						}
					}
				}
				else {
					ContactsListModel clm = (ContactsListModel) list.getModel();
					clm.setSelectedIndex(list.getSelectedIndex());
					clm.toggleSelected(list.getSelectedItem());
					list.repaint();
					clm = null;
				}
			} else {

				if (list != null) {
					presenter.forwardMessage(message, list.getSelectedItem());
				}
			}
		}
		else if (event.getCommand() == backCmd) {
			// While searching, Back clears the text, closes the bar and reloads the full list
			// instead of leaving the screen.
			if (isSearchActive) {
				setFocused(null);
				searchField.setContent("");
				updateBottomControl(UPDATE_SEARCH, false);
				refreshList(presenter.getContacts(state), false);
			} else {
				presenter.closeContactScreen();
			}
		}
		else if (event.getCommand() == sendCmd) {
			if (searchField == null || !searchField.hasFocus()) {
				if (state == 1) {
					inviteBySms();
				}
			}
		}
		else if (event.getCommand() == moreCmd){

			// Builds a MoreScreen without keeping a reference and releases this screen, so it
			// cannot be used afterwards.
			MoreScreen ms = new MoreScreen();
			this.release();

		} else if (event.getCommand() == inviteCmd) {

			// Builds a new screen in state 1 without keeping a reference to it.
			ContactScreen es= new ContactScreen(1);
		}
		else if (event.getCommand() == doneCmd){
			// Done passes the checked contacts on only when at least one is checked and the search
			// field is not focused.
			if (searchField == null || !searchField.hasFocus()) {
				Vector vc = ((ContactsListModel) list.getModel()).getSelectedItems();
				if (vc != null) {
					if (vc.size() != 0) {
						presenter.chooseContacts(vc, this, state);
					}
				}
				vc = null;

			}
		}
		else if (event.getCommand() == messageToCmd){

			IViberContact curContact = (IViberContact) list.getSelectedItem();
			presenter.sendMessageTo(curContact);

		}
		else if (event.getCommand() == addToContactsCmd){
			
			// Records the first number of the selected contact, or null when there is no selection
			// or no number, before opening the save editor.
			if (list.getSelectedIndex() > -1) {
					IViberContact contact = ((IViberContact)list.getSelectedItem());
					if(contact.getAllPhoneNumbers().length > 0){
						curPhoneNumber = contact.getAllPhoneNumbers()[0];
					}else{
						curPhoneNumber = null;
					}
			} else {
				curPhoneNumber = null;
			}
			updateBottomControl(UPDATE_NAME_EDITOR, true);
			
		}
		else if (event.getCommand() == addParticipantsCmd) {
			presenter.addParticipants();
		}
		else if( event.getCommand() == commandViewAll) {
			updateBottomControl(UPDATE_SEARCH, false);
			refreshList(presenter.getContacts(state), false);
		}
	}

	/**
	 * A contact with one number gets the SMS composer straight away. With several numbers, a
	 * SelectList asks which to use and its callback sends the invite, hence the early return.
	 */
	private void inviteBySms() {
		String invitePhoneNumber = null;
		IViberContact curContact = (IViberContact) list.getSelectedItem();
		

		
		if (curContact != null) {
			String[] numbers = curContact.getAllPhoneNumbers();
			Logger.print("numbers count = " + numbers.length);
			if (numbers != null && numbers.length > 0) {
					
				if(numbers.length != 1){
					Vector listItems = new Vector(numbers.length);
					for (int i = 0; i < (numbers.length); i++) {
						listItems.addElement(numbers[i]);
					}

					new SelectList(ContactScreen.this, resBundle.getString("NUMBER_LABEL"), listItems, new SelectList.ISelectItem() {
						public void selectItem(Object newItem) {
							sendInviteSms(newItem.toString());
						}
					});
					return;
				
				} else {
				invitePhoneNumber = (String)numbers[0];
				sendInviteSms(invitePhoneNumber);
				}
			}
	
		}
		
		
	}
	/**
	 * Builds a platformRequest URI for the SMS composer, with the recipient, direct mode and the
	 * invite text as body; a null number does nothing, and a ConnectionNotFoundException is only
	 * printed.
	 */
	private void sendInviteSms(String number){
		if(number!=null){
		String  message = resBundle.getString("INVITE_MESSAGE_TEXT");
		message = convertInviteMessage(message);
		String platformRequestString = "localapp://sms/compose?to=" + number + ";mode=direct" + ";body=" + message;
		try {
			
		((MIDlet)Viber.getInstance()).platformRequest(platformRequestString);
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
		}
		}
	/**
	 * Replaces only spaces with %20 and leaves every other character as it is; for example "Join
	 * me now" becomes "Join%20me%20now".
	 */
	private String convertInviteMessage(String source){
		
		StringBuffer tmp1 = new StringBuffer();
		for (int i=0; i<source.length(); i++) {
			if (source.charAt(i) == ' ') {
				tmp1.append("%20");
			}else {
				tmp1.append(source.charAt(i));
			}
		} 
		String res = tmp1.toString();
		return res;
	}

	/**
	 * Shows or removes the bottom editor and resizes the list wrapper to make room; each replace
	 * assumes the component being swapped out is currently in mainContainer.
	 */
	private void updateBottomControl(int control, boolean mode) {
		switch (control) {
		case UPDATE_SEARCH:
			isSearchActive = mode;
			if (mode) {
				// The field gets the display width minus the icon's width, so field and icon share
				// one row.
				searchField = new SearchEditField(this, SearchEditField.SEARCH_MODE);
				searchField.setW(Display.getInstance().getDisplayWidth() - searchIconLbl.getPreferredW());
				searchFieldContainer.addComponent(searchField);
				searchFieldContainer.addComponent(searchIconLbl);
				mainContainer.replace(emptySearchField, searchFieldContainer, CommonTransitions.createEmpty());
				// Shrinks the list wrapper by the field height: a 320 px screen with a 35 px field
				// (plus 5 from getPreferredH) leaves 280 px.
				mainContactContainer.setPreferredH(UIHelper.getScreenHeight(this) - searchField.getPreferredH());
				this.setFocused(searchField);
				searchField.ensureTextEditorIsFocused();

			} else {
				mainContainer.replace(searchFieldContainer, emptySearchField, CommonTransitions.createEmpty());
				searchFieldContainer.removeAll();
				searchField = null;
				mainContactContainer.setPreferredH(UIHelper.getScreenHeight(this));
			}
			mainContactContainer.revalidate();
			break;

		// Opening the name editor reuses an open search field by switching it to save mode and
		// clearing it, and puts the bare field in place of the container with the icon. Otherwise
		// a new save-mode field replaces the placeholder.
		case UPDATE_NAME_EDITOR:
			if (mode) {
				if (searchField != null && isSearchActive){
					isSearchActive = false;
					searchField.setMode(SearchEditField.SAVE_MODE);
					searchField.setContent("");
					searchFieldContainer.removeAll();
					mainContainer.replace(searchFieldContainer, searchField, CommonTransitions.createEmpty());
				} else {
					searchField = new SearchEditField(this, SearchEditField.SAVE_MODE);
					mainContainer.replace(emptySearchField, searchField, CommonTransitions.createEmpty());
				}
				mainContactContainer.setPreferredH(UIHelper.getScreenHeight(this) - searchField.getPreferredH());
				this.setFocused(searchField);
			} else {
				// Closing the name editor reloads the list from the presenter and rechecks whether
				// add-to-contacts still applies.
				mainContainer.replace(searchField, emptySearchField, CommonTransitions.createEmpty());
				searchField=null;
				mainContactContainer.setPreferredH(UIHelper.getScreenHeight(this));
				refreshList(presenter.getContacts(state), false);
				updateAddToContacts();
			}
			mainContactContainer.revalidate();
			break;
		}
	}
	/**
	 * Detaches the listener, releases the presenter and drops the container references; the form
	 * must not be shown or updated again afterwards.
	 */
	public void release() {
		removeCommandListener(this);
		presenter.release();
		list = null;
		contactContainer = null;
		mainContactContainer = null;
		emptyScreenContainer = null;
		emptySearchField = null;
		emptyScreenLabel = null;
		searchFieldContainer.removeAll();
		searchField = null;
		searchFieldContainer = null;
		mainContainer = null;
	}

	protected boolean onSavePrompt() {
		return true;
	}

	/**
	 * Adds the per-row Message command, but when the selected contact's first registered number is
	 * this phone's (per the presenter), swaps it for Select on non-touch devices.
	 */
	private void updateCommandsForYouItem(Vector cmds) {

		if (!cmds.contains(messageToCmd)) {
			cmds.addElement(messageToCmd);
		}
		if (list != null) {
			if (list.getSelectedIndex() >= 0) {
				if (presenter != null && presenter.compareNumberWithRegisteredOnThisPhobeNumber(
						((IViberContact) list.getSelectedItem()).getFirstRegisteredPhone())) {
					if (cmds.contains(messageToCmd)) {
						cmds.removeElement(messageToCmd);
					}
					if (!Viber.isTouchScreenDevice() && !cmds.contains(selectCmd)) {
						cmds.addElement(selectCmd);
					}
				}
			}
		}
	}

	/**
	 * Works on the form's commands directly. The command is removed first, then added back only
	 * when the selected contact is one of ContactManager's unsaved contacts.
	 */
	private void updateAddToContacts() {

		try{
			removeCommand(addToContactsCmd);
		}catch (Exception e){
			Logger.print("addToContactsCmd already exist");
		}
		if(list != null){
		if(list.getSelectedIndex() >= 0){
			boolean doesExist = true;
			IViberContact curContact = (IViberContact) list.getSelectedItem();

			if (curContact != null && ContactManager.getInstance().getUnsavedContacts() != null
				&& ContactManager.getInstance().getUnsavedContacts().size() > 0) {
				for (int i = 0 ; i <  ContactManager.getInstance().getUnsavedContacts().size(); i++) {
					if (ContactManager.getInstance().getUnsavedContacts().elementAt(i).equals(curContact)) {
						// doesExist turns false when the contact is found among the unsaved
						// contacts, which is when saving is offered.
						doesExist = false;
						break;
					}
				}
			}
			if (!doesExist){
				addCommand(addToContactsCmd);
			}
		}
		}
	}

	/**
	 * Same check as the form version, but edits the vector being built so it can be passed to
	 * changeCommands.
	 */
	private void updateAddToContacts(Vector cmds){

		if (cmds.contains(addToContactsCmd)) {
			cmds.removeElement(addToContactsCmd);
		}
		if(list != null){
		if(list.getSelectedIndex() >= 0){
			boolean doesExist = true;
			IViberContact curContact = (IViberContact)list.getSelectedItem();

			if (curContact != null && ContactManager.getInstance().getUnsavedContacts() != null
				&& ContactManager.getInstance().getUnsavedContacts().size() > 0) {
				for (int i = 0 ; i <  ContactManager.getInstance().getUnsavedContacts().size(); i++) {
					if (ContactManager.getInstance().getUnsavedContacts().elementAt(i).equals(curContact)) {
						doesExist = false;
						break;
					}
				}
			}
			if (!doesExist){
				cmds.addElement(addToContactsCmd);
			}
		}
		}
	}

	/**
	 * Bottom text editor with two modes: search mode filters the list through the presenter, save
	 * mode takes a name for curPhoneNumber. installCommands and restoreCommands replace the form's
	 * command set to suit the mode.
	 */
	private static class SearchEditField extends ViberTextEdit {
		private String prevText;
		private static final int SEARCH_MODE = 0;
		private static final int SAVE_MODE = 1;
		private int mode;
		private Command commandSave;

		final ContactScreen  screen;
		public SearchEditField(ContactScreen screen) {
			super();
			this.screen = screen;
			prevText = "";
			mode = SEARCH_MODE;
			commandSave = new Command(screen.resBundle.getString("SAVE"), 4, 1);
		}
		public SearchEditField(ContactScreen screen,int mode) {
			this(screen);
			this.mode = mode;
		}
		public int getPreferredH() {
			// Five extra pixels, which the screen subtracts from the list wrapper's height along
			// with the editor itself.
			return super.getPreferredH() + 5;
		}

		public void inputAction(TextEditorProvider textEditor, int actions) {
			super.inputAction(textEditor, actions);
			// Action bits 1, 2 and 4 are handled as text changes; bit 8 moves focus up out of the
			// editor.
			if ((actions & 1) > 0 || (actions & 2) > 0
					|| (actions & 4) > 0) {

				if (mode == SEARCH_MODE) {
					if (this.getContent() != null ) {
						// This exact content toggles debug mode and clears the field instead of
						// searching.
						if(this.getContent().equals("75357")) {
							ViberApplicationManager.getInstance().changeDebugMode();
							this.setContent(null);
						}else {

							try {
								String text = this.getContent();
								// Searching only when the text differs from prevText stops
								// repeated events from rebuilding the list; exceptions, for
								// example from null content, are swallowed.
								if (!text.equals(prevText)) {
									prevText = text;
									updateList();
								}
							} catch (Exception e) {
							}
						}

					}
				} else if (mode == SAVE_MODE) {

					try {
						String text = this.getContent();

						if (!text.equals(prevText)) {
							prevText = text;
						}
					} catch (Exception e) {
					}
				}
			} else if ((actions & 8) > 0) {
				Form f = getComponentForm();
				// Focus moves up only when a list is shown, not the no-results label.
				if (f != null &&  !screen.contactContainer.contains(screen.noResults)) {
					f.setFocused(getNextFocusUp());
				}
			}
		}

		protected void installCommands() {
			Logger.print("installCommands");
			Vector cmds = new Vector();
			Form f = getComponentForm();

			if (f==null )
				return;

			// Search mode reuses the screen's own command set; save mode shows only Save. In both
			// modes the field registers as the form's command listener.
			if (mode == SEARCH_MODE) {

				f.addCommandListener(this);
				screen.updateCommands(cmds);
			}
			else if(mode == SAVE_MODE){
				f.addCommandListener(this);
				cmds.addElement(commandSave);

			}
			f.changeCommands(cmds);
		}
		protected void restoreCommands() {
			Vector cmds = new Vector();
			Form f = getComponentForm();
			if (f==null) return;
			// Leaving the editor in save mode closes it and reloads the list; in search mode the
			// screen's commands are rebuilt and put back.
			if (mode == SAVE_MODE) {
				f.setFocused(getNextFocusUp());
				f.setDefaultCommand(null);
				f.removeCommandListener(this);
				screen.updateCommands(cmds);
				screen.updateBottomControl(UPDATE_NAME_EDITOR, false);
			}
			else {
				f.removeCommandListener(this);
				screen.updateCommands(cmds);
				f.changeCommands(cmds);

			}
		}
		public void actionPerformed(ActionEvent event) {
			// Key event value 1 moves focus to the component above.
			if(event.getKeyEvent() == 1){
				Form f = getComponentForm();
				if (f != null) {
					f.setFocused(getNextFocusUp());
				}
			}

			if(mode == SAVE_MODE){

				// Any command closes the save editor. Only Save with a known number calls
				// addToContacts with the typed text as the name.
				if(event.getCommand() != null && event.getCommand() == commandSave){
					if(screen.curPhoneNumber != null)
						ContactManager.getInstance().addToContacts(screen.curPhoneNumber, getContent());
				}

				Form f = getComponentForm();
				if (f != null) {
					f.setFocused(getNextFocusUp());
					f.setDefaultCommand(null);
					f.removeCommandListener(this);
				}

				screen.updateCommands();
				screen.updateBottomControl(UPDATE_NAME_EDITOR, false);
			}
		}

		private void updateList() {
			// An empty result shows noResults and keeps the old list object; any other result
			// replaces the list.
			Vector newList = screen.presenter.search(prevText, screen.state);
			if (newList.isEmpty()) {
				screen.refreshList(newList, true);

			} else {
				screen.refreshList(newList, false);

			}

		}

		public void setMode(int m ){
			mode = m;
		}
		public int getMode(){
			return mode;
		}
	}

	/**
	 * Repaints the current list only when it is visible; no data is reloaded.
	 */
	public void updateList() {
		if (list != null) {
				if(list.isVisible()){
					list.repaint();
				}
		}
	}
}
