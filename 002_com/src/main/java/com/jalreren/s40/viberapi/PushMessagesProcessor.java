/*
 * Collects sender ids from incoming push payloads on a background worker. addPushMessage queues a
 * raw string and starts a worker thread unless one is already running. The worker drains the queue
 * and parses each message into key/value pairs. It keeps a group id (type 1) when ContactManager
 * knows that group, or an origin phone number (type 0) when a message token is present.
 * getPushedIDs hands the collected ids out and starts a new collection.
 */
package com.jalreren.s40.viberapi;

import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.StringUtils;

import java.util.Hashtable;
import java.util.Vector;

public final class PushMessagesProcessor {
	/**
	 * Equality uses the id alone, so the same id with a different groupType counts as a duplicate
	 * in addPushID.
	 */
	public static class PushIDs {
		public String id;
		public int groupType;
		
		public PushIDs(String id, int groupType) {
			super();
			this.id = id;
			this.groupType = groupType;
		}
		
		public boolean equals(Object obj) {
			if (!(obj instanceof PushIDs)) {
				return false;
			}
			
			return id.equals(((PushIDs)obj).id);
		}	
	}	
	private static volatile PushMessagesProcessor instance = null;
	private Vector pushMessages = new Vector();
	private boolean inProgress = false;
	private Thread processingThread = null;
	private Vector numbers = new Vector();

	private PushMessagesProcessor() {
	}
	
	static Class cachedClass;
	/**
	 * Creates the singleton lazily, locking on the class object, which is looked up once and
	 * cached in cachedClass. instance is rechecked inside the lock so only one instance is built.
	 */
	public static PushMessagesProcessor getInstance() {
		if (instance == null) {
            Class clazz;            
            if (null != (clazz = cachedClass)) {                 
            } else {
                try
                {                 
                    cachedClass = clazz = Class.forName("com.jalreren.s40.viberapi.PushMessagesProcessor");                     
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                } 
            }
			synchronized (clazz) {
				if (instance == null) {
					instance = new PushMessagesProcessor();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Null or empty messages are ignored. A new worker starts only when inProgress is false or the
	 * previous thread is no longer alive.
	 */
	public void addPushMessage(String msg) {
		if (msg == null || msg.length() <= 0) {
			return;
		}
		
    	synchronized (pushMessages) {
    		pushMessages.addElement(msg);
    	
    		if (false != inProgress &&  
    				processingThread != null && processingThread.isAlive()) {
    		} else {
                inProgress = true;
                processingThread = new Thread () {
    				public void run() {
    					processMessages();
    				}
    			};
                processingThread.start();
    		}
    	}
	}
	
	/**
	 * Runs until it finds the queue empty. Each message is taken and removed under the lock, then
	 * parsed outside it so adders are not held up. An exception from one message is logged, and
	 * the loop moves on to the next.
	 */
	final void processMessages() {
		out("processMessages()");
		String msg = null;
		Hashtable elems = null;
		
		while (true) {
			synchronized (pushMessages) {
				if (pushMessages.isEmpty()) {
					out("parseMessage(): push messages is empty");
					break;
				}

				msg = (String)pushMessages.firstElement();
				pushMessages.removeElementAt(0);
			}

			try {
				if (msg != null) {
					elems = parseMessage(msg);

					// group_id takes precedence over message_token, and a message with neither key
					// adds nothing.
					if (elems.containsKey("group_id")) {
						String groupID = (String) elems.get("group_id");

						if (ContactManager.getInstance().findGroupByID(groupID) != null) {
							addPushID(new PushIDs(groupID, 1));
						}
					} else if (elems.containsKey("message_token")) {
						addPushID(new PushIDs((String) elems.get("origin_phone_number"), 0));
					}
				}
			} catch (Exception e) {
				out("processMessages(): " + e);
			}
		}
		inProgress = false;
	}

	/**
	 * Skips an id that is already collected, and the literal text "null" in any letter case.
	 */
	private void addPushID(PushIDs newElem) {
		if (numbers.contains(newElem)) {
			return;
		}

		if (newElem.id.equalsIgnoreCase("null")) {
			return;
		}
		numbers.addElement(newElem);
	}

	/**
	 * Returns null when nothing was collected. Afterwards the collected ids are cleared, so later
	 * adds and processing start a new collection.
	 */
	public PushIDs[] getPushedIDs() {
		PushIDs[] res = null;

		// With zero ids res stays null and the loop body never runs.
		if (numbers.size() != 0)
			res = new PushIDs[numbers.size()];

		for (int i = 0; i < numbers.size(); i++)
		{
			res[i] = (PushIDs)numbers.elementAt(i);
			out("getPushedIDs(): " + i + ": " + res[i].id);
		}

		// Also clears inProgress and forgets the worker thread, so the next addPushMessage starts
		// a new worker even if the old one is still running.
		inProgress = false;
		processingThread = null;
		numbers = new Vector();
		return res;
	}

	public boolean isStarted() {
		return inProgress;
	}

	// Splits on single quotes and takes every key with the value two tokens after it.
	private Hashtable parseMessage(String msg) {
		out("parseMessage(): msg: " + msg);
		String[] elems = StringUtils.split(msg, "'");
		Hashtable res = new Hashtable();
		// Example: "{'a':'1','b':'2'}" splits into ["{", a, ":", 1, ",", b, ":", 2, "}"] (split
		// drops empty tokens); keys sit at 1 and 5, values at 3 and 7.
		for (int i = 1; i < elems.length - 1; i+=4) {
			res.put(elems[i], elems[i + 2]);
		}
		return res;
	}
	
	private void out(String str) {
		Logger.print("PushMessagesProcessor: " + str);
		Logger.print("PushMessagesProcessor: " + str);
	}
}
