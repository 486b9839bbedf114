package com.jalreren.s40.ui.mainscreen;

import com.jalreren.s40.data.contacts.ViberGroupContacts;
import com.jalreren.s40.ui.components.Alert;

import java.util.Vector;

/**
 * The main screen (the list of conversations) as its presenter drives it.
 */
public interface IMainScreenView {

	void initializeEmpty();

	/**
	 * searchResults holds MainScreenPresenter.SearchResult rows, since MainScreenListRenderer
	 * casts each list item to that type.
	 */
	void initializeScreen(Vector searchResults);

	void updateConversationList(Vector searchResults);

	void updateList();

	boolean screenIsEmpty();

	Alert buildDeleteConversationAlert();

	Alert showContactJoinedDialog(String contactName);

	Alert showAddMemberAlert(ViberGroupContacts group, String phone);

	void release();
}
