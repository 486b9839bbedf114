package com.jalreren.s40.chat;

/**
 * Plain action that can be executed later
 * when needed.
 */
public interface Action {
	/**
	 * Runs the deferred action. It takes no arguments and returns no result.
	 */
	void execute();
}
