/*
 * Immutable log record of level, message and timestamp that Logger reads through static accessors.
 * The level is kept only if it is exactly "Info" or "Error"; anything else, such as the "DEBUG"
 * Logger.log passes, becomes "Info".
 */
package com.jalreren.s40.util;

final class LogEntry {
    private String level = "Info";
    private String message = null;
    private long timestamp = 0L;

    private LogEntry(String aLevel, String someMessage, long aTimestamp) {
        if (!"Info".equals(aLevel) && !"Error".equals(aLevel)) {
            this.level = "Info";
        } else {
            this.level = aLevel;
        }

        this.message = someMessage;
        this.timestamp = aTimestamp;
    }

    LogEntry(String aLevel, String someMessage, long aTimestamp, byte unused) {
        this(aLevel, someMessage, aTimestamp);
    }

    static String getMessage(LogEntry aThis) {
        return aThis.message;
    }

    static String getLevel(LogEntry aThis) {
        return aThis.level;
    }

    static long getTimestamp(LogEntry aThis) {
        return aThis.timestamp;
    }
}
