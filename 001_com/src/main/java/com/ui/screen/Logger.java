/*
 * Logging entry point whose log method discards the message.
 */
package com.ui.screen;

public final class Logger {
	private static boolean ENABLED = false;

	public static void log(String message) {
	}
}
