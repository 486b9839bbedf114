/*
 * Queues debug-mode log messages and has one LogWriterThread at a time drain them to the log file
 * named by ViberSettings. log appends under the pending lock and starts a writer whenever none is
 * marked writing or the last one has died. drainQueue clears that flag under the same lock once
 * the queue is empty, so a later log starts a new writer. File writes in drainQueue, describeError
 * and flushLog hold fileLock so they do not interleave.
 */
package com.jalreren.s40.util;

import com.jalreren.s40.settings.ViberSettings;

import java.util.Vector;

public final class Logger {

    private static Vector pending = new Vector();
    private static boolean writing = false;
    private static Thread writerThread = null;
    private static Object fileLock = new Object();

    /**
     * Checks debug mode before calling log, which checks it again.
     */
    public static void info(String message) {
        ViberSettings settings = ViberSettings.getInstance();
        if (settings != null && settings.isDebugMode()) {
            Logger.log("Info", message);
        }
    }

    public static void log(String type, String message) {
        String level = new String();
        // LogEntry normalises this level, so INFO, EXPECTED, ERROR and NETWORK all end up stored
        // as "Info"; other types leave level empty and end up the same.
        if (type.equalsIgnoreCase("INFO") || type.equalsIgnoreCase("EXPECTED")
                || type.equalsIgnoreCase("ERROR")) {
            level = "DEBUG";
        } else if (type.equalsIgnoreCase("NETWORK")) {
            level = "INFO";
        }
        // add to log only if defined in preferences
        if (ViberSettings.getInstance() == null
                || !ViberSettings.getInstance().isDebugMode()) {
            return;
        }

        // Null and empty messages are dropped, after the settings check.
        if (message == null || message.length() <= 0) {
            return;
        }

        synchronized (pending) {
            pending.addElement(new LogEntry(level, message, System.currentTimeMillis(), (byte) 0));

            // A running writer picks up entries queued while it drains, so only one is started.
            if (!writing || writerThread == null || !writerThread.isAlive()) {
                writing = true;
                writerThread = new LogWriterThread();
                writerThread.start();
            }
        }
    }

    public static String describeError(Throwable error) {
        return describeError(error, (ErrorContext) null, (String) null);
    }

    public static String describeError(Throwable error, String component, String operation) {
        return describeError(error, component, operation, null);
    }

    public static String describeError(Throwable error, String component, String operation, String info) {
        return describeError(error,
                new ErrorContext(component, operation), info);
    }

    /**
     * Builds "[\nERROR: comp : oper\nInfo: text\nClassName : message\n]\n"; the context line is
     * omitted only for a null context, so the public three-argument forms print "null : null" for
     * null names.
     */
    private static String describeError(Throwable error, ErrorContext context, String info) {
        StringBuffer buffer = new StringBuffer("[\n");
        buffer.append("ERROR: ");
        if (context != null) {
            buffer.append(context.toString()).append("\n");
        }
        if (info != null) {
            buffer.append("Info: ").append(info).append(
                    "\n");
        }
        buffer.append(error.getClass().getName()).append(
                " : ").append(error.getMessage()).append("\n]\n");
        String report = buffer.toString();

        String saved = null;
        LogEntry lastEntry = null;


        lastEntry = new LogEntry("Error", report, System.currentTimeMillis(), (byte) 0);

        if (lastEntry != null && LogEntry.getMessage(lastEntry) != null && LogEntry.getMessage(lastEntry).length() > 0) {
          // Every report goes to the fixed error file regardless of debug mode, and in debug mode
          // also to the settings log file.
          saved = new StringBuffer().append(Utils.formatDateTime(LogEntry.getTimestamp(lastEntry))).append(' ').append(LogEntry.getLevel(lastEntry)).append(':').append(' ').append(LogEntry.getMessage(lastEntry)).append('\n').toString();
          synchronized ("Errors_NokiaS40_Log.txt"){
            MediaContentHelper.saveLogsToFile("Errors_NokiaS40_Log.txt", saved);
          }

          // Any exception here, including a missing settings instance, only prints a line, and the
          // report is still returned.
          try {
            if(ViberSettings.getInstance().isDebugMode()) {
              synchronized (fileLock) {
                MediaContentHelper.saveLogsToFile(ViberSettings.getInstance().getLogFileName(), saved);
              }
            }
          } catch (Exception e) {
             System.out.println(" problem occurred in potential location 24");
          }

          System.out.print(saved);
        }

        error.printStackTrace();
        return report;
  }

    /**
     * Holds fileLock so it never overlaps a queued write.
     */
    public static void flushLog() {
      synchronized (fileLock) {
        try {
          MediaContentHelper.getFileData2(MediaContentHelper.getLogsFilePath(ViberSettings.getInstance().getLogFileName()));
        } catch (Exception e) {
          System.out.println(" problem occurred in potential location 40");
        }
      }
  }

    /**
     * Takes one entry at a time under the pending lock and writes it outside that lock, so log
     * callers never wait on file I/O.
     */
    static void drainQueue() {
        while (true) {
            LogEntry entry;
            synchronized (pending) {
                if (pending.isEmpty()) {
                    writing = false;
                    return;
                }

                entry = (LogEntry) pending.elementAt(0);
                pending.removeElement(entry);
            }

            if (entry != null) {
                 synchronized (fileLock) {
                    try {
                      MediaContentHelper.saveLogsToFile(ViberSettings.getInstance().getLogFileName(),new StringBuffer().append(
                            Utils.formatDateTime(LogEntry.getTimestamp(entry)))
                            .append(' ')
                            .append(LogEntry.getLevel(entry))
                            .append(':')
                            .append(' ')
                            .append(LogEntry.getMessage(entry))
                            .append('\n')
                            .toString());

                    } catch (Exception e) {
                       System.out.println(" problem occurred in potential location 28");
                    }
                }
            }
        }
    }
}
