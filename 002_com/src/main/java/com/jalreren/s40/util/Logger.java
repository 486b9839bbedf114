/*
 * Queues debug log lines in memory and appends them to a log file on a background thread; nothing
 * is queued unless the settings object exists and debug mode is on. print(type, message) adds a
 * timestamped LogMessage and starts a writer thread if none is running, and printMessages drains
 * the queue until it is empty, then clears inProgress. The messages Vector's lock guards the queue
 * and the thread flags, while the file-name constant serves as the lock for file writes and reads.
 * The other public methods are aliases that funnel into print or describeError.
 */
package com.jalreren.s40.util;

import com.jalreren.s40.data.settings.ViberSettings;

import java.util.Vector;

public final class Logger {
    public static final String INFORMATION = "Info";    
    public static final String ERROR = "Error";

    private static final String LOGS_FILE_NAME = "Logs_NokiaS40_MainScreen.txt";
    
    private static final char COLON = ':';
    private static final char SPACE = ' ';
    private static final char NEW_LINE = '\n';
    
    /**
     * FIFO of LogMessage shared between callers and the writer thread.
     */
    private static Vector messages = new Vector();
    /**
     * inProgress and printingThread are read and written only inside synchronized(messages).
     */
    private static boolean inProgress = false;
    private static Thread printingThread = null;

    private Logger() {
    }
    
    /**
     * Echoes to standard output, then queues the line as INFORMATION.
     */
    public static void print(String message) {
    	ViberSettings settings = ViberSettings.getInstance();
    	if (settings != null && settings.getDebugModeEnabled()) {
    		System.out.println(message);
            print(INFORMATION, message);    		
    	}
    }
    
    /**
     * Like the one-argument form, this logs nothing until the settings exist. Empty or null
     * messages are dropped.
     */
    public static void print(String type, String message) {
        ViberSettings settings = ViberSettings.getInstance();
        if (settings != null && settings.getDebugModeEnabled()){
            if (message != null && message.length() > 0) {
                if (message != null && message.length() > 0) {
                    synchronized (messages) {
                        messages.addElement(new LogMessage(type, message, System.currentTimeMillis()));

                        // Starts a writer when none exists or the previous one exited; since the
                        // writer clears inProgress under this same lock on finding the queue
                        // empty, any line added after that point gets a new thread.
                        if (!inProgress || printingThread == null || !printingThread.isAlive()) {
                            inProgress = true;
                            printingThread = new Thread() {
                                public void run() {
                                    Logger.printMessages();
                                }
                            };
                            printingThread.start();
                        }
                    }
                }
            }    
        }            
    }
    
    public static void info(String message) {
        print(message);
    }

    /**
     * The 001 part's name for print(type, message); its types ("INFO", "NETWORK", ...) are logged
     * as INFORMATION.
     */
    public static void log(String type, String message) {
        print(type, message);
    }

    public static String describeError(Throwable error) {
        return describeError(error, null, null, null);
    }

    public static String describeError(Throwable error, String component, String operation) {
        return describeError(error, component, operation, null);
    }

    /**
     * Logs the error as ERROR with where it happened and returns that report.
     */
    public static String describeError(Throwable error, String component, String operation, String info) {
        // Example: error IOException("reset"), component "Net", operation "send", info null gives
        // "ERROR: Net.send\njava.io.IOException : reset".
        StringBuffer report = new StringBuffer("ERROR: ");
        if (component != null || operation != null) {
            report.append(component).append('.').append(operation).append(NEW_LINE);
        }
        if (info != null) {
            report.append("Info: ").append(info).append(NEW_LINE);
        }
        report.append(error.getClass().getName()).append(" : ").append(error.getMessage());
        // Queued only in debug mode, but the stack trace is always printed to the console.
        print(ERROR, report.toString());
        error.printStackTrace();
        return report.toString();
    }

    /** The 001 part's one-argument log: an INFORMATION line. */
    public static void log(String message) {
        print(message);
    }

    /** The 001 part's names for describeError(error, component, operation). */
    public static String logException(Throwable error, String component, String operation) {
        return describeError(error, component, operation);
    }

    public static String logError(Throwable error, String component, String operation) {
        return describeError(error, component, operation);
    }

    public static String describe(Throwable error, String component, String operation, String info) {
        return describeError(error, component, operation, info);
    }

    /** Writes the queued lines to the log file (the 001 part's writer thread runs this). */
    static void drainQueue() {
        // Runs the drain loop on the calling thread; it can overlap the writer because each entry
        // is removed under the lock.
        printMessages();
    }

    /** Reads the log file under its lock, as sendLogs() does. */
    public static void flushLog() {
        sendLogs();
    }

    /**
     * Takes the head under the messages lock and writes outside it, so producers never wait on
     * file I/O.
     */
    private static void printMessages() {
        LogMessage configMessage;
        
        while (true) {
        	configMessage = null;
        	
            synchronized (messages) {
                if (messages.isEmpty()) {
                    inProgress = false;
                    
                    return;
                }
                
                configMessage = (LogMessage) messages.elementAt(0);
                messages.removeElement(configMessage);
            }
            
            if (configMessage != null) {
                // The String constant is the lock shared with sendLogs so a read never interleaves
                // with a write; each line reads "<date time> <type>: <text>\n".
                synchronized (LOGS_FILE_NAME) {
                	MediaContentHelper.saveLogsToFile(LOGS_FILE_NAME, DateHelper.getDateWithTime(configMessage.time) + SPACE + configMessage.type + COLON + SPACE +
                            configMessage.text + NEW_LINE);
                }
            }
        }
    }

    public static void sendLogs() {
    	byte[] data = null;
    	
    	// Same lock as printMessages' writes.
    	synchronized (LOGS_FILE_NAME) {
    		data = MediaContentHelper.getFileData(MediaContentHelper.getLogsFilePath(LOGS_FILE_NAME));
    	}
    	
    	if (data != null) {
    		
    	}
    }
    
    private static final class LogMessage {
        private String type = INFORMATION;
        private String text = null;
        private long time = 0;

        private LogMessage(String type, String text, long time) {
            // Any type other than "Info" or "Error" is stored as "Info", so labels passed to
            // log(type, message) are replaced.
            if (!INFORMATION.equals(type) && !ERROR.equals(type)) {
                type = INFORMATION;
            }
            
            this.type = type;
            this.text = text;
            this.time = time;
        }
    }
}
