package com.jalreren.s40.viberapi;

import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.ViberNotification;
import com.jalreren.s40.data.contacts.ContactPhoneNumber;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

/**
 * This class serves as a queue for Viber events. Events are added to the
 * queue and delivered asynchronously to all registered listeners from a
 * separate thread.
 * 
 * The following events are maintained by this queue: message sent, message
 * failed, message received, delivered/received/read confirmation sent or
 * failed, notification received, message delivered, download complete,
 * download failed, number registered, user is typing, push connected and
 * group changed.
 */
final class ViberNotificationQueue {

	/**
	 * Class that represents a single event reported by queue.
	 */
	static abstract class NotificationEvent {

		/** Indicates unknown type of event. */
		private static final int UNKNOWN_EVENT = 0;

		/** Indicates outgoing message has successfully been sent. */
		protected static final int MESSAGE_SENT_EVENT = 1;

		/** Indicates outgoing message failed to be sent correctly. */
		protected static final int MESSAGE_FAILED_EVENT = 2;

		/**
		 * Indicates incoming message has been successfully received and parsed
		 * into message object.
		 */
		protected static final int MESSAGE_RECEIVED_EVENT = 3;

		/** Indicates a sent confirmation of delivered message. */
		protected static final int DELIVERED_CONFIRMATION_SENT_EVENT = 4;

		/** Indicates a failed confirmation of delivered message. */
		protected static final int DELIVERED_CONFIRMATION_FAILED_EVENT = 5;

		/** Indicates a sent confirmation of received message. */
		protected static final int RECEIVED_CONFIRMATION_SENT_EVENT = 6;

		/** Indicates a failed confirmation of received message. */
		protected static final int RECEIVED_CONFIRMATION_FAILED_EVENT = 7;

		/** Indicates notification is received from Push server. */
		private static final int NOTIFICATION_RECEIVED_EVENT = 8;

		/** Indicates message was delivered to its recipient. */
		private static final int MESSAGE_DELIVERED_EVENT = 9;

		/** Indicates messages downloading process completed successfully. */
		private static final int DOWNLOAD_COMPLETE_EVENT = 10;

		/**
		 * Indicates messages downloading process failed to complete because of
		 * some error.
		 */
		private static final int DOWNLOAD_FAILED_EVENT = 11;

		/**
		 * Indicates phone number now registered in Viber system.
		 */
		private static final int NUMBER_REGISTERED_EVENT = 12;

		/** Indicates other user is typing a message. */
		private static final int IS_TYPING_EVENT = 13;

		/**
		 * Indicates that push is connected.
		 */
		private static final int PUSH_CONNECTED_EVENT = 14;

		/** Indicates a failed confirmation of messages seen by recipient */
		protected static final int MESSAGE_READ_FAILED_EVENT = 15;

		/** Indicates a sent confirmation of recipient having seen messages */
		protected static final int MESSAGE_READ_SENT_EVENT = 16;

		/** Indicates that group was changed */
		protected static final int GROUP_CHANGED_EVENT = 17;

		/** Indicates type of notification that event stores. */
		protected int type = UNKNOWN_EVENT;

		/**
		 * Creates instance of notification event. Serves as event factory
		 * because its implements create event logic.
		 */
		protected static NotificationEvent createMessageEvent(int type,
				Message message) {
			// Delegates with a reason of 0, the same value a MessageEvent holds when no reason is
			// given.
			return createMessageEvent(type, message, 0);
		}

		/**
		 * Creates instance of notification event. Serves as event factory
		 * because its implements create event logic.
		 */
		protected static NotificationEvent createMessageEvent(int type,
				Message message, int reason) {

			// Every factory returns null for missing input or an unhandled type; addToQueue drops
			// null events, so a bad call is silently ignored.
			NotificationEvent event = null;

			if (message == null) {
				return null;
			}

			// Only sent, received and failed types yield an event; any other type code leaves the
			// event null.
			switch (type) {
			case MESSAGE_SENT_EVENT:
			case MESSAGE_RECEIVED_EVENT:
				event = new MessageEvent(message);
				event.type = type;
				break;

			case MESSAGE_FAILED_EVENT:
				// Only the failed event carries a reason; sent and received events keep the
				// default of 0.
				event = new MessageEvent(message, reason);
				event.type = type;
				break;
			}
			return event;
		}

		/**
		 * Creates instance of notification event. Serves as event factory
		 * because its implements create event logic.
		 */
		protected static NotificationEvent createFailedConfirmationEvent(
				int type, String messageToken, long time) {

			// The null returned for an empty token or a non-failure type is discarded by
			// addToQueue.
			NotificationEvent event = null;

			if (messageToken == null || messageToken.length() <= 0) {
				return null;
			}

			// These three types must build a FailedConfirmationEvent, because notifyListeners
			// casts to that class to read the time.
			switch (type) {
			case DELIVERED_CONFIRMATION_FAILED_EVENT:
			case RECEIVED_CONFIRMATION_FAILED_EVENT:
			case MESSAGE_READ_FAILED_EVENT:
				event = new FailedConfirmationEvent(messageToken, time);
				event.type = type;
				break;
			}
			return event;
		}

		/**
		 * Creates instance of notification event. Serves as event factory
		 * because its implements create event logic.
		 */
		protected static NotificationEvent createConfirmationEvent(int type,
				String messageToken) {

			// An empty or null token yields no event.
			NotificationEvent event = null;

			if ((messageToken == null) || (messageToken.length() <= 0)) {
				return null;
			}
			// Read-sent shares ConfirmationEvent with delivered and received confirmations; other
			// types give null.
			switch (type) {
			case DELIVERED_CONFIRMATION_SENT_EVENT:
			case RECEIVED_CONFIRMATION_SENT_EVENT:
			case MESSAGE_READ_SENT_EVENT:
				event = new ConfirmationEvent(messageToken);
				event.type = type;
				break;
			}
			return event;
		}

		/**
		 * Creates instance of notification event. Serves as event factory
		 * because its implements create event logic.
		 */
		protected static NotificationEvent createNotificationReceivedEvent(
				ViberNotification notification) {

			NotificationEvent event = null;

			if (notification == null) {
				return null;
			}
			event = new NotificationReceivedEvent(notification);
			event.type = NOTIFICATION_RECEIVED_EVENT;
			return event;
		}

		/**
		 * Creates instance of notification event. Serves as event factory
		 * because its implements create event logic.
		 */
		protected static NotificationEvent createNumberRegisteredEvent(
				ContactPhoneNumber phoneNumber) {

			NotificationEvent event = null;

			if (phoneNumber == null) {
				return null;
			}
			event = new NumberRegisteredEvent(phoneNumber);
			event.type = NUMBER_REGISTERED_EVENT;
			return event;
		}

		/**
		 * Creates instance of notification event. Serves as event factory
		 * because its implements create event logic.
		 */
		protected static NotificationEvent createMessageDeliveredEvent(
				String messageToken, long time) {

			NotificationEvent event = null;

			if ((messageToken == null) || (messageToken.length() <= 0)) {
				return null;
			}
			event = new MessageDeliveredEvent(messageToken, time);
			event.type = MESSAGE_DELIVERED_EVENT;
			return event;
		}

		/**
		 * Creates instance of group changed notification event.
		 * 
		 * @param groupID
		 *            GroupID
		 * @param action
		 *            action
		 * @param phone
		 *            phone number
		 * @param name
		 *            user name
		 * @param timestamp
		 *            Message's timestamp
		 * @param status
		 *            flags
		 * @return NotificationEvent instance
		 */
		protected static NotificationEvent createGroupChangedEvent(
				String groupID, int action, String phone, String name,
				long timestamp, int status) {
			// No null checks here, unlike the other factories; the type is set by the
			// GroupChangedEvent constructor rather than by this method.
			NotificationEvent event = new GroupChangedEvent(groupID, action,
					phone, name, timestamp, status);
			return event;
		}

		/**
		 * Creates instance of notification event. Serves as event factory
		 * because its implements create event logic.
		 */
		protected static NotificationEvent createDownloadCompleteEvent(
				Message message) {

			NotificationEvent event = null;

			if (message == null) {
				return null;
			}
			event = new DownloadCompleteEvent(message);
			event.type = DOWNLOAD_COMPLETE_EVENT;
			return event;
		}

		/**
		 * Creates instance of notification event. Serves as event factory
		 * because its implements create event logic.
		 */
		protected static NotificationEvent createDownloadFailedEvent(
				Message message, int reason) {

			NotificationEvent event = null;

			if (message == null) {
				return null;
			}
			event = new DownloadFailedEvent(message, reason);
			event.type = DOWNLOAD_FAILED_EVENT;
			return event;
		}

		/**
		 * Creates instance of notification event. Serves as event factory
		 * because its implements create event logic.
		 */
		protected static NotificationEvent createIsTypingEvent(
				String phoneNumber, boolean isTyping) {

			NotificationEvent event = null;

			// An empty phone number yields no event, so listeners never see a typing state without
			// a number.
			if (phoneNumber == null || phoneNumber.length() <= 0) {
				return null;
			}
			event = new IsTypingEvent(phoneNumber, isTyping);
			event.type = IS_TYPING_EVENT;
			return event;
		}

		/**
		 * Always returns an event, because it carries no data that could be missing.
		 */
		protected static NotificationEvent createPushConnectedEvent() {

			NotificationEvent event = null;
			event = new PushConnectedEvent();
			event.type = PUSH_CONNECTED_EVENT;
			return event;
		}

	}

	/**
	 * Data structure that contains information about message-based event.
	 */
	private static class MessageEvent extends NotificationEvent {

		/** Reference to message instance. */
		private Message message = null;

		/** Optional failure reason. */
		private int reason = 0;

		/**
		 * Constructor that accepts message object.
		 * 
		 * @param message
		 *            message object assigned to this event.
		 */
		private MessageEvent(Message message) {
			this.message = message;
		}

		/**
		 * Constructor that accepts message object and failure reason.
		 * 
		 * @param message
		 *            message object assigned to this event.
		 * @param reason
		 *            failure reason code.
		 */
		private MessageEvent(Message message, int reason) {
			this.message = message;
			this.reason = reason;
		}
	}

	/**
	 * Data structure that contains information about a failed confirmation
	 * event.
	 */
	private static class FailedConfirmationEvent extends ConfirmationEvent {

		/** Timestamp of the failure. */
		private long time = 0;

		/**
		 * Constructor that accepts message identifier and event timestamp.
		 * 
		 * @param identifier
		 *            message identifier.
		 * @param time
		 *            timestamp of the failure.
		 */
		private FailedConfirmationEvent(String identifier, long time) {
			// Reuses the token field of ConfirmationEvent, so dispatch can read messageToken
			// through either cast.
			super(identifier);
			this.time = time;
		}
	}

	/**
	 * Data structure that contains information about a confirmation event.
	 */
	private static class ConfirmationEvent extends NotificationEvent {

		/** Message identifier. */
		protected String messageToken = null;

		/**
		 * Constructor that accepts message identifier.
		 * 
		 * @param messageToken
		 *            message identifier.
		 */
		private ConfirmationEvent(String messageToken) {
			this.messageToken = messageToken;
		}
	}

	/**
	 * Data structure that contains information about receiving of a Push
	 * notification event. Contains notification instance.
	 */
	private static class NotificationReceivedEvent extends NotificationEvent {

		/** Received notification instance. */
		private ViberNotification notification = null;

		/**
		 * Constructor with notification instance.
		 * 
		 * @param viberNotification
		 *            received notification instance.
		 */
		private NotificationReceivedEvent(ViberNotification viberNotification) {
			this.notification = viberNotification;
		}
	}

	/**
	 * Data structure with information about newly registered phone number.
	 */
	private static class NumberRegisteredEvent extends NotificationEvent {

		/** Registered phone number. */
		private ContactPhoneNumber phoneNumber = null;

		/**
		 * Constructor that stores phone number.
		 * 
		 * @param phoneNumber
		 *            registered phone number.
		 */
		private NumberRegisteredEvent(ContactPhoneNumber phoneNumber) {
			this.phoneNumber = phoneNumber;
		}
	}

	/**
	 * Data structure that represents message delivered event occurred at
	 * certain time.
	 */
	private static class MessageDeliveredEvent extends NotificationEvent {

		/** Message identifier. */
		private String messageToken = null;

		/** Time of delivery. */
		private long time;

		/**
		 * Constructor which accepts information about event occurrence.
		 * 
		 * @param messageToken
		 *            message identifier.
		 * @param time
		 *            timestamp of delivery.
		 */
		private MessageDeliveredEvent(String messageToken, long time) {
			this.messageToken = messageToken;
			this.time = time;
		}

	}

	/**
	 * Group change event; it sets its own type in the constructor and builds the GroupNotification
	 * eagerly.
	 */
	private static class GroupChangedEvent extends NotificationEvent {
		private GroupNotification gnotification;

		private GroupChangedEvent(String groupID, int action, String phone,
				String name, long timestamp, int status) {
			this.gnotification = new GroupNotification(groupID, action, phone,
					name, timestamp, status);
			type = GROUP_CHANGED_EVENT;
		}

		public GroupNotification getGroupNotification() {
			return this.gnotification;
		}
	}

	/**
	 * Data structure that represents download complete event.
	 */
	private static class DownloadCompleteEvent extends NotificationEvent {

		/** Message reference corresponding to this event. */
		private Message message = null;

		/**
		 * Constructor that accepts the downloaded message.
		 * 
		 * @param message
		 *            message associated with this event.
		 */
		private DownloadCompleteEvent(Message message) {
			this.message = message;
		}
	}

	/**
	 * Data structure that represents event of downloading process failure.
	 */
	private static class DownloadFailedEvent extends NotificationEvent {

		/** Message reference corresponding to this event. */
		private Message message = null;

		/** Failure reason code. */
		private int reason = 0;

		/**
		 * Constructor that accepts message and failure reason code.
		 * 
		 * @param message
		 *            message associated with this event.
		 * @param reason
		 *            failure reason code.
		 */
		private DownloadFailedEvent(Message message, int reason) {
			this.message = message;
			this.reason = reason;
		}
	}

	/**
	 * Data structure that represents Is Typing event at certain moment of time.
	 */
	private static class IsTypingEvent extends NotificationEvent {

		/** Phone Number of user who is typing. */
		private String phoneNumber = null;

		/** true if the user is typing. */
		private boolean isTyping = false;

		/** Time of the moment when this event occured. */
		private long time = 0;

		/**
		 * Instantiate typing event with specified phone number and typing
		 * state; the event time is set to the current time.
		 * 
		 * @param phoneNumber phone number of the user.
		 * @param isTyping true if the user is typing.
		 */
		private IsTypingEvent(String phoneNumber, boolean isTyping) {
			this.phoneNumber = phoneNumber;
			this.isTyping = isTyping;
			// Stamped at creation so dispatch can drop typing events that waited in the queue too
			// long.
			this.time = System.currentTimeMillis();
		}
	}

	/**
	 * Data structure that represents Push connected event
	 */
	private static class PushConnectedEvent extends NotificationEvent {

	}

	/** Instance of queue. */
	private static volatile ViberNotificationQueue instance = null;

	/**
	 * Queue of listeners to be notified about each event. Each listener will be
	 * notified exactly in the same order as it appears within the vector.
	 */
	private Vector listeners = new Vector();

	/** Queue of events that remain not notified. */
	private Vector queue = new Vector();

	/** true if events processing is performed. */
	private boolean inProgress = false;

	/** Reference to thread that is responsible for events notification. */
	private Thread notifyingThread = null;

	/** Class object used as lock for lazy instance creation. */
	private static Class cachedClass;

	/**
	 * Constructor invoked only internally within the class.
	 */
	private ViberNotificationQueue() {

	}

	/**
	 * Returns instance of Viber notification queue.
	 * 
	 * @return ViberNotificationQueue reference to the instance of notification
	 *         queue.
	 */
	public static ViberNotificationQueue getInstance() {

		// Double-checked lazy creation: the volatile field lets later calls skip the lock once the
		// instance exists.
		if (instance == null) {
			// The Class object is looked up by name and cached so it can serve as the lock.
			Class c = cachedClass;
			if (c == null) {
				try {
					c = Class
							.forName("com.jalreren.s40.viberapi.ViberNotificationQueue");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedClass = c;
			}
			// Checked again under the lock so that two racing threads create only one instance.
			synchronized (c) {
				if (instance == null) {
					instance = new ViberNotificationQueue();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns status of queue. If this method returns true, it means there are
	 * unfinished tasks of event processing.
	 * 
	 * @return boolean true if queue is being processed.
	 */
	public boolean isProcessing() {

		boolean isProcessing = false;
		// Read under the queue lock because addToQueue and notifyListeners change inProgress and
		// notifyingThread while holding it.
		synchronized (queue) {
			isProcessing = (inProgress && (notifyingThread != null) && notifyingThread
					.isAlive());
		}
		return isProcessing;
	}

	/**
	 * Stops tasks in queue and clears stored events and listeners.
	 */
	public void stop() {

		// Only pending events are dropped; an event already taken by the worker thread still
		// reaches the listeners it copied.
		synchronized (queue) {
			queue.removeAllElements();
		}
		synchronized (listeners) {
			listeners.removeAllElements();
		}
	}

	/**
	 * Adds a notification to be processed by queue. A new thread is created
	 * if no thread is processing the queue.
	 * 
	 * @param event
	 *            notification event to be added to the queue.
	 */
	public void addToQueue(NotificationEvent event) {

		// Null events, which the factories return for bad input, are ignored.
		if (event == null) {
			return;
		}
		// Enqueuing and the worker check happen under one lock, so the worker cannot see an empty
		// queue and exit between them.
		synchronized (queue) {
			queue.addElement(event);
			// A new thread starts only when none is alive and running; otherwise the running
			// worker picks up this event in its loop.
			if (!(inProgress && (notifyingThread != null) && notifyingThread
					.isAlive())) {
				// if there is no task is progress, then we create
				// and start new task in new thread.
				inProgress = true;
				// At most one worker exists at a time, so events are delivered strictly in the
				// order they were added.
				notifyingThread = new Thread() {
					public void run() {
						notifyListeners();
					}
				};
				notifyingThread.start();
			}
		}
	}

	/**
	 * Outputs text message to log.
	 * 
	 * @param message
	 *            text message to be outputed.
	 */
	private void out(String message) {

		Logger.print("ViberNotificationQueue: " + message);
	}

	/**
	 * The step core of
	 * <code>NotificationQueue</code> facility: processes all created events to
	 * the moment they are all processed (including newly added ones). This
	 * method is invoked from a separated thread to provide all listeners with
	 * events asynchronously.
	 */
	void notifyListeners() {

		for (;;) {

			// grabs next event to process:
			NotificationEvent event = null;
			// inProgress is cleared under the same lock addToQueue uses, so an event added after
			// this check always starts a fresh worker.
			synchronized (queue) {
				if (queue.isEmpty()) {
					inProgress = false;
					return;
				} else {
					// FIFO: the oldest event is taken first.
					event = (NotificationEvent) queue.elementAt(0);
					queue.removeElement(event);
				}
			}

			// it there is a next event to proceed - do it:
			if (event != null) {

				// One failing listener or a bad cast stops delivery of this event to the remaining
				// listeners, but the loop still goes on to the next event.
				try {

					// retrieves event listeners:
					Vector listeners = getListenersCopy();

					// notifies about the given event:
					switch (event.type) {

					case NotificationEvent.MESSAGE_RECEIVED_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onMessageReceived(((MessageEvent) event).message);
						}
						break;

					case NotificationEvent.MESSAGE_SENT_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onMessageSent(((MessageEvent) event).message);
						}
						break;

					case NotificationEvent.MESSAGE_FAILED_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener.onMessageFailed(
									((MessageEvent) event).message,
									((MessageEvent) event).reason);
						}
						break;

					case NotificationEvent.DELIVERED_CONFIRMATION_SENT_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onDeliveredConfirmationSent(((ConfirmationEvent) event).messageToken);
						}
						break;

					case NotificationEvent.DELIVERED_CONFIRMATION_FAILED_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onDeliveredConfirmationFailed(
											((FailedConfirmationEvent) event).messageToken,
											((FailedConfirmationEvent) event).time);
						}
						break;

					case NotificationEvent.RECEIVED_CONFIRMATION_SENT_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onReceivedConfirmationSent(((ConfirmationEvent) event).messageToken);
						}
						break;

					case NotificationEvent.RECEIVED_CONFIRMATION_FAILED_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onReceivedConfirmationFailed(
											((FailedConfirmationEvent) event).messageToken,
											((FailedConfirmationEvent) event).time);
						}
						break;

					case NotificationEvent.NOTIFICATION_RECEIVED_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onNotificationReceived(((NotificationReceivedEvent) event).notification);
						}
						break;

					case NotificationEvent.MESSAGE_DELIVERED_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onMessageDelivered(
											((MessageDeliveredEvent) event).messageToken,
											((MessageDeliveredEvent) event).time);
						}
						break;

					case NotificationEvent.DOWNLOAD_COMPLETE_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onDownloadComplete(((DownloadCompleteEvent) event).message);
						}
						break;

					case NotificationEvent.DOWNLOAD_FAILED_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onDownloadFailed(
											((DownloadFailedEvent) event).message,
											((DownloadFailedEvent) event).reason);
						}
						break;

					case NotificationEvent.NUMBER_REGISTERED_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onNumberRegistered(((NumberRegisteredEvent) event).phoneNumber);
						}
						break;

					// Typing events more than 10000 ms old are dropped, for example when a backlog
					// delayed them, so a stale typing state is never shown.
					case NotificationEvent.IS_TYPING_EVENT:
						// If typing event is older than 10 seconds
						// then
						// do not send onUser is typing event
						if ((System.currentTimeMillis() - ((IsTypingEvent) event).time) < 10000) {
							for (int i = 0; i < listeners.size(); i++) {
								INotificationListener listener = (INotificationListener) listeners
										.elementAt(i);
								listener
										.onUserIsTyping(
												((IsTypingEvent) event).phoneNumber,
												((IsTypingEvent) event).isTyping);
							}
						}
						break;

					case NotificationEvent.PUSH_CONNECTED_EVENT:
						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener.onPushConnected();
						}
						break;

					case NotificationEvent.MESSAGE_READ_FAILED_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onMessageReadFailed(
											((FailedConfirmationEvent) event).messageToken,
											((FailedConfirmationEvent) event).time);
						}
						break;

					case NotificationEvent.MESSAGE_READ_SENT_EVENT:

						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener
									.onMessageReadSent(((ConfirmationEvent) event).messageToken);
						}
						break;

					// The same GroupNotification instance is passed to every listener.
					case NotificationEvent.GROUP_CHANGED_EVENT:
						GroupNotification notification = ((GroupChangedEvent) event)
								.getGroupNotification();
						for (int i = 0; i < listeners.size(); i++) {
							INotificationListener listener = (INotificationListener) listeners
									.elementAt(i);
							listener.onGroupChanged(notification);
						}
						break;
					}
				} catch (Exception e) {
					// Failures are only logged; the worker keeps draining the queue.
					out("notifyListeners(): " + e);
				}
			}
		}
	}

	/**
	 * Registers a new listener of Viber events.
	 * 
	 * @param listener
	 *            listener of Viber events.
	 */
	public void registerNotificationListener(INotificationListener listener) {

		if (listener == null) {
			return;
		}
		// A duplicate registration is ignored, so each listener gets each event once.
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.addElement(listener);
			}
		}
	}

	/**
	 * Removes from notification queue a listener of Viber events.
	 * 
	 * @param listener
	 *            listener of Viber events.
	 */
	public void unregisterNotificationListener(INotificationListener listener) {

		if (listener == null) {
			return;
		}
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	/**
	 * Returns a copy of the event listeners. This method is used by
	 * <code>notifyListeners()</code> method implementation.
	 * 
	 * @return Vector for processing operations.
	 */
	private Vector getListenersCopy() {

		// The copy is taken under the listeners lock; listeners are then called without holding
		// it.
		Vector newVector = new Vector();
		synchronized (listeners) {
			for (int i = 0; i < listeners.size(); i++) {
				newVector.addElement(listeners.elementAt(i));
			}
		}
		return newVector;
	}

}
