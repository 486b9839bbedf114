package com.jalreren.s40.chat;

import java.util.Vector;

import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.MessageField;

/**
 * View operations the conversation presenter drives. Calls may arrive from background tasks and
 * listener threads, and the screen object doubles as a lock.
 */
public interface PresenterView {
	void loadMessages(Message[] messages, Vector views, int position);
	void addMessage(Message message);
	void updateMessageField(Message message);
	void setTitle(String title);
	void scrollToBottom();
	boolean isShowing();
	ScreenCanvas getScreen();
	void setFocusedMessage(MessageField field);
	
	void refreshLayout();
	void close();
	void showBackDialog(String title, String message);
	void addNotification(GroupNotification notification);
	CommandScreen getCommandScreen(String title);
	void showAlert(String title, String message);
    void restoreCommands(boolean isAddContactExcluded);	
    boolean isLocationOn();
    void setGroupBanner(int state, boolean flag);
    Message getLatestMessage();
    void addMessages(MessageField[] fields); 
    void removeMessage(MessageField view);  
    void startAddContact();
}
