/*
 * Declares what the conversation screen offers its presenter: loading, adding, updating and
 * removing message fields, titles and banners, dialogs and alerts, command restoration and
 * closing.
 */
package com.jalreren.s40.chat;

import java.util.Vector;

import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.MessageField;

public interface PresenterView {
	void loadMessages(Message[] messages, Vector views, int position);
	void addMessage(Message message);
	void updateMessage(Message message);
	void setConversationTitle(String title);
	void scrollToBottom();
	boolean isScreenActive();
	ScreenCanvas getScreen();
	void saveMessageField(MessageField field);
	
	void revalidateContent();
	void close();
	void showErrorDialog(String title, String message);
	void addGroupNotification(GroupNotification notification);
	CommandScreen createInviteDialog(String phoneNumber);
	void showAlert(String title, String message);
    void restoreCommands(boolean isAddContactExcluded);	
    boolean isLocationOn();
    void setGroupBanner(int state, boolean flag);
    /**
     * ItemListLoader passes the message returned by a method of this name to the settings store,
     * then gives the fields it builds to addEarlierMessages.
     */
    Message getOldestMessage();
    void addEarlierMessages(MessageField[] fields); 
    void removeMessageField(MessageField view);  
    void startAddContact();
}
