/*
 * Writes timestamped log lines to up to three PrintStreams held in a static array, skipping empty
 * slots; trace is the public entry and writes a line at TRACE level.
 */
package com.util.connection;

import com.norvedex.geo.LogWriter;

import java.io.PrintStream;
import java.util.Calendar;

public final class Logger {

	// - Private data ----------------------------------------------

	/** output destinations */
	private static PrintStream[] outputs = new PrintStream[3];

	private static LogWriter logWriter =  null;

	/**
	 * Pads values below 10 with a leading zero, so 7 prints as 07.
	 */
	private static final void writeTwoDigits(PrintStream out, int twoDigits) {
		if (twoDigits < 10) {
			out.print('0');
		}
		out.print(twoDigits);
	}

	/**
	 * The method is synchronized, so lines from concurrent callers do not interleave. For example,
	 * key "net" with value null at 09:05:07 prints "090507 TRACE net: NULL"; a null key prints as
	 * empty.
	 */
	private static synchronized void writeLine(boolean writeValue, String key, Object value, String caption, String logLevel) {
		String valueStr = 	(value == null) ? "NULL" : value.toString();
		String keyStr = (key == null) ? "" : key;
		for (int i = 0; i < outputs.length; i++) {
			PrintStream out = outputs[i];
			if (out != null) {
				// The time is read separately for each output, so two outputs can show different
				// seconds for the same line.
				Calendar locTime = Calendar.getInstance();
				writeTwoDigits(out, locTime.get(Calendar.HOUR_OF_DAY));
				writeTwoDigits(out, locTime.get(Calendar.MINUTE));
				writeTwoDigits(out, locTime.get(Calendar.SECOND));
				
				out.print(' ');
				out.print(logLevel);
				out.print(' ');

				out.print(keyStr);
				if (writeValue) {
					out.print(": ");
					out.print(valueStr);
				}
				out.println();
				out.flush();
			}
		}
	}

	public static void trace(String key, Object value) {
		writeLine(true, key, value, null, "TRACE");
	}
}
