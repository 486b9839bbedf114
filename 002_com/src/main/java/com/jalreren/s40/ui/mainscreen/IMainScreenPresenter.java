package com.jalreren.s40.ui.mainscreen;

import java.util.Vector;

/**
 * What the main screen asks of its presenter: the conversations, search and the jobs of its menu.
 */
public interface IMainScreenPresenter {

	void initializePresenter();

	void updateOnVisible();

	/**
	 * The Vector holds MainScreenPresenter.SearchResult rows, the items MainScreenListRenderer
	 * draws.
	 */
	Vector search(String text);

	void openConversation(int conversationIndex);

	void deleteConversation(int conversationIndex);

	int getViberUnreadCountForTitle(boolean isEmptyScreen);

	void checkForJoinNotifications();

	void release();
}
