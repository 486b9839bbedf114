/*
 * The contract between the conversation screen and its presenter, seen from the screen side. The
 * presenter builds the screen from a message array and a Vector of group notifications. It then
 * adds or refreshes single message fields, sets the title and shows alerts or dialogs.
 */
package com.jalreren.s40.ui.conversationscreen;

import com.sun.lwuit.Form;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.ui.components.Alert;
import com.jalreren.s40.ui.components.MessageField;
import com.jalreren.s40.ui.components.ViberContainer;

import java.util.Vector;

/**
 * The conversation screen as its presenter drives it.
 */
public interface IConversationScreen {

	/**
	 * The group notifications come as an untyped Vector, unlike the typed message array, so
	 * callers must fill it with GroupNotification objects; conversationStyle is a plain int whose
	 * values this interface leaves open.
	 */
	void initializeScreen(Message[] messagesArray, Vector groupNotifs, int conversationStyle);

	Form getScreen();

	ViberContainer getHistoryContainer();

	void addNewMessageField(Message message);

	void addGroupNotification(GroupNotification notif);

	void updateMessageField(Message message);

	void saveMessageField(MessageField field);

	void updateTitle(String title);

	void updateTitle();

	void changeDefaultCommand(boolean toSelect);

	boolean isConversationVisible();

	boolean isLocationOn();

	void showAlert(String title, String text);

	void showInfoDialog(String title, String info);

	/**
	 * Unlike showAlert and showInfoDialog, this returns the Alert it shows, so the caller can keep
	 * a handle on it.
	 */
	Alert showContactDoesntHaveViberDialog(String contactName);

	void release();
}
