/*
 * Implements the client side of a messaging API as HTTPS requests, with XML bodies and XML
 * replies, behind one lazily created shared instance. The constructor looks up the shared helpers
 * once: device key, access token, streaming handler, message sender, content loader, notification
 * queue and streaming processor. Calls that must answer at once send their request on the calling
 * thread and then return or throw. Message sends, confirmations, typing events and uploads are
 * wrapped in inner request objects and handed to MessageSender or ContentLoader, and those objects
 * report their outcome later by adding events to the notification queue. Incoming messages, system
 * messages and delivery reports fetched by getRecentMessages are parsed and queued the same way,
 * while photo download ids found by shareAddressBook wait in a table until checkForContactDetails
 * drains it.
 */
package com.jalreren.s40.viberapi;

import com.jalreren.s40.data.ContactLeaveNotification;
import com.jalreren.s40.data.DataManagerFactory;
import com.jalreren.s40.data.IncomingPictureMessage;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.OutgoingPictureMessage;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.contacts.ContactPhoneNumber;
import com.jalreren.s40.data.contacts.IViberContact;
import com.jalreren.s40.data.settings.ViberSettings;
import com.jalreren.s40.codec.HexCodec;
import com.jalreren.s40.util.BooleanUtil;
import com.jalreren.s40.util.Country;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.NetworkHelper;
import com.jalreren.s40.xml.tree.Element;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ViberAPIImplementation implements IViberAPI {
	private DeviceKey deviceKey = null;
	private AppToken appToken = null;
	private StreamingHandler streamingHandler = null;
	private MessageSender messageSender = null;
	private ViberNotificationQueue notificationQueue = null;
	private StreamingMessagesProcessor streamingProcessor = null;
	private ContentLoader contentLoader = null;

	/**
	 * Maps a canonized phone number to its photo download id. shareAddressBook creates it on first
	 * need and fills it, and checkForContactDetails hands back a copy and resets it to null, so
	 * null means nothing is pending.
	 */
	private Hashtable contactDetails = null;

	private static final String PLUS = "+";
	/**
	 * Declared volatile so that a thread reading a non-null value in getInstance also sees the
	 * fully constructed object.
	 */
	private static volatile ViberAPIImplementation instance = null;
	
    
	/**
	 * Private so that getInstance is the only way to build one. Each helper is fetched once here,
	 * and no shown code reassigns these fields afterwards.
	 */
	private ViberAPIImplementation() {
		deviceKey = DeviceKey.getInstance();
		appToken = AppToken.getInstance();
		streamingHandler = StreamingHandler.getInstance();
		contentLoader = ContentLoader.getInstance();
		messageSender = MessageSender.getInstance();
		notificationQueue = ViberNotificationQueue.getInstance();
		streamingProcessor = StreamingMessagesProcessor.getInstance();
	}

	/**
	 * Double-checked locking. The outer check skips the lock once the instance exists. The inner
	 * check stops two threads that both saw null from each building an instance.
	 */
	public static ViberAPIImplementation getInstance() {
	      if (instance == null) {
	          synchronized (ViberAPIImplementation.class) {
	              if (instance == null) {
	                  instance = new ViberAPIImplementation();
	              }
	          }
	      }
	      return instance;
	 }
	
	   
	/**
	 * Makes one GET request and reads four sections of Item nodes from the reply. Items in
	 * messages and group_messages go through parseNewMessage, items in sysmessages go through
	 * parseNewSysmessage, and both kinds are queued as message events with code 3. Items in
	 * delivered become delivery events as parseDeliveredNotification returns them. Each parser
	 * catches its own errors and returns null, so a bad item skips only itself. A failed request,
	 * or a failure while walking the reply, is logged and stops the remaining sections, but events
	 * already queued stay queued.
	 */
	public void getRecentMessages() {
		HttpsRequest request = new HttpsRequest(
				ApiConstants.VIBER_HTTPREQUEST_GET_MESSAGES);
		request.addParameter("udid", GeneralInfoHelper
				.getUDID());
		request.addParameter("format",
				"xml");
		request.addParameter("access_token", appToken
				.getAccessToken());

		try {
			XMLParser response = new XMLParser(request.sendRequest("GET"));
			
			// A section that yields a null array is skipped, and the following sections are still
			// read.
			Element[] xmlMessages = XMLParser.getArrayNodes(response.getSingleNode(
					"messages"),
					"Item");
			
			if (xmlMessages != null) {
				for (int i = 0; i < xmlMessages.length; i++) {
					Message message = parseNewMessage(xmlMessages[i]);
					if (message != null) {
						ViberNotificationQueue.NotificationEvent notification = 
							ViberNotificationQueue.NotificationEvent.createMessageEvent(
									3, message);
						if (notification != null) {
							notificationQueue.addToQueue(notification);
						}
					}
				}
			}
			
			// Group messages are parsed exactly like direct messages; what sets them apart is the
			// group_id node, which parseNewMessage inspects.
			Element[] xmlGroupMessages = XMLParser.getArrayNodes(response
					.getSingleNode("group_messages"),
					"Item");
			
			if (xmlGroupMessages != null) {
				for (int i = 0; i < xmlGroupMessages.length; i++) {
					Message message = parseNewMessage(xmlGroupMessages[i]);
					if (message != null) {
						ViberNotificationQueue.NotificationEvent notification = 
							ViberNotificationQueue.NotificationEvent.createMessageEvent(
									3, message);
						if (notification != null) {
							notificationQueue.addToQueue(notification);
						}
					}
				}
			}
			
			Element[] xmlSysmessages = XMLParser.getArrayNodes(response
					.getSingleNode("sysmessages"),
					"Item");
			if (xmlSysmessages != null) {
				for (int i = 0; i < xmlSysmessages.length; i++) {
					Message message = parseNewSysmessage(xmlSysmessages[i]);
					if (message != null) {
						ViberNotificationQueue.NotificationEvent notification = 
							ViberNotificationQueue.NotificationEvent.createMessageEvent(
									3, message);
						if (notification != null) {
							notificationQueue.addToQueue(notification);
						}
					}
				}
			}
			
			// A delivered item produces a ready-made event rather than a Message, so it skips the
			// createMessageEvent step used by the other three sections.
			Element[] xmlDelivered = XMLParser.getArrayNodes(response
					.getSingleNode("delivered"),
					"Item");
			if (xmlDelivered != null) {
				for (int i = 0; i < xmlDelivered.length; i++) {
					ViberNotificationQueue.NotificationEvent notification = 
						parseDeliveredNotification(xmlDelivered[i]);
					if (notification != null) {
						notificationQueue.addToQueue(notification);
					}
				}
			}
		} catch (Exception e) {
			Logger
					.print(new StringBuffer(
							"ViberAPI: failed to get recent messages: ")
							.append(e).toString());
		}	
	}

	
	/**
	 * Turns one Item into a text message (message_type 0) or a picture message (message_type 1).
	 * Any other type leaves the message null and returns null. A missing or non-numeric type
	 * throws, is caught and logged, and also yields null. The same happens when any later required
	 * value fails to parse (flags, message_seq, lat or lon), so a half-filled message is never
	 * returned.
	 */
	private Message parseNewMessage(Element xmlMessage) {
		Message newMessage = null;
		if (xmlMessage != null) {
			try {
				Message incomingMessageType = null;
				String type = 
					XMLParser.getSingleNodeValue(xmlMessage, "message_type");
				switch (Integer.parseInt(type)) {
				case 0:
					incomingMessageType = 
						DataManagerFactory.getDataManager().createIncomingTxtMessage(
								XMLParser.getSingleNodeValue(xmlMessage,
										"text"));
					break;
				case 1:
					incomingMessageType = 
						DataManagerFactory.getDataManager().createIncomingPicMessage(
								XMLParser.getSingleNodeValue(xmlMessage, 
										"bucket_name"),
								XMLParser.getSingleNodeValue(xmlMessage, 
										"download_id")
								);
					break;
				}

				// Only a recognised type reaches this point. The token is copied as given, even
				// when it is null.
				if (incomingMessageType != null) {
					incomingMessageType.setToken(XMLParser.getSingleNodeValue(xmlMessage,
							"message_token"));

					String phoneNumber = 
						XMLParser.getSingleNodeValue(xmlMessage, 
								"phone_number");
					// A non-empty number gets a leading plus and group type 0. For example, "123"
					// becomes "+123". An empty or missing number leaves both the number and the
					// group type unset.
					if (phoneNumber != null && phoneNumber.length() > 0) {
						incomingMessageType.setPhoneNumber(new StringBuffer(String
								.valueOf(PLUS)).append(phoneNumber).toString());
						incomingMessageType.setGroupType(0);
					}

					// The group_id value always becomes the message ID. Any value other than "0"
					// switches the group type to 1 and overrides the 0 set above, so a message
					// carrying both a phone number and group id "7" is treated as a group message
					// with ID "7".
					if (XMLParser.isNodeExists(xmlMessage,
							"group_id")) {
						String gid = 
							XMLParser.getSingleNodeValue(xmlMessage,
									"group_id");
						incomingMessageType.setID(gid);
						if (!gid.equalsIgnoreCase("0")) {
							incomingMessageType
									.setGroupType(1);
						}
					} else {
						out("---ERR---------XML_NODE_GROUP_ID not exist");
					}

					// flags and message_seq must both be present and numeric. Otherwise parseInt
					// or parseLong throws and the message is dropped.
					incomingMessageType
							.setFlags(Integer
									.parseInt(XMLParser
											.getSingleNodeValue(xmlMessage,
													"flags")));
					incomingMessageType
							.setSequence(Long
									.parseLong(XMLParser
											.getSingleNodeValue(xmlMessage,
													"message_seq")));

					// seconds with an optional fraction, converted to milliseconds
					String time = 
						XMLParser.getSingleNodeValue(xmlMessage, 
								"time_sent");
					// When time_sent is absent, the send time is left as the message object's
					// default.
					if (time != null) {
						int point = time.indexOf('.');
						long timeSent = 0;
						if (point != -1) {
							// Whole seconds and the fraction, padded or cut to three digits, are
							// joined into one number of milliseconds.
							// Example: "1234.5678" gives "1234" + "567" = 1234567.
							timeSent = Long
									.parseLong(new StringBuffer(
											String.valueOf(time
													.substring(0, point)))
											.append(
													(time.substring(point + 1) + "000")
															.substring(0, 3))
											.toString());
						} else {
							// Without a fraction, three zeros turn seconds into milliseconds. For
							// example, "1234" becomes 1234000.
							timeSent = Long.parseLong(new StringBuffer(
									String.valueOf(time)).append("000")
									.toString());
						}
						// The value from StreamingHandler.getDelay is added to every parsed send
						// time, here and in parseNewSysmessage.
						incomingMessageType.setTimeSent(timeSent
								+ StreamingHandler.getDelay());
					}

					// Latitude and longitude are read from a nested location node. A value that
					// does not parse as a float throws, and the whole message is dropped.
					Element location = 
						XMLParser.getSingleNode(xmlMessage, 
								"location");
					incomingMessageType
							.setLatitude(Float.parseFloat(XMLParser
									.getSingleNodeValue(location,
											"lat")));
					incomingMessageType
							.setLongitude(Float.parseFloat(XMLParser
									.getSingleNodeValue(location,
											"lon")));

					// Silent and Self go through BooleanUtil.strToBool, so the server's string
					// form is interpreted in one place.
					incomingMessageType
							.setSilent(BooleanUtil.strToBool(XMLParser
									.getSingleNodeValue(xmlMessage,
											"Silent")));
					incomingMessageType
							.setSelf(BooleanUtil.strToBool(XMLParser
									.getSingleNodeValue(xmlMessage,
											"Self")));

					// Picture messages carry a hex thumbnail. It is decoded to bytes and saved as
					// a jpg named "thumb_" plus the name generated from the message ID, and the
					// saved path is stored on the message. The cast relies on type 1 messages
					// being the IncomingPictureMessage made by createIncomingPicMessage above.
					if (incomingMessageType.getMessageType() == 1) {
						byte[] data = 
							HexCodec.getInstance().hexToBytes(
									XMLParser.getSingleNodeValue(xmlMessage,
											"thumbnail"));
						String thumbnail = 
							MediaContentHelper
								.saveImage(
										data,
										new StringBuffer("thumb_")
												.append(
														MediaContentHelper
																.generateFileName(incomingMessageType
																		.getID()))
												.toString(),
										"jpg");
						((IncomingPictureMessage) incomingMessageType).setThumbnailURL(thumbnail);
					}
					// Assigned only after every step has succeeded, so an exception anywhere above
					// leaves the result null.
					newMessage = incomingMessageType;
				}
			} catch (Exception e) {
				Logger.print(new StringBuffer(
						"ViberAPI: failed to parse new message: ").append(e)
						.toString());
			}
		}
		return newMessage;
	}

	
	/**
	 * Builds a text message flagged as a system message. Unlike parseNewMessage, it takes the
	 * sender from the from node as is, with no plus prefix, and it sets no group type, flags,
	 * location or silent/self values. message_seq is still required, and a value that does not
	 * parse drops the message.
	 */
	private Message parseNewSysmessage(Element xmlMessage) {
		Message newMessage = null;
		if (xmlMessage != null) {
			try {
				Message incomingMessage = 
					DataManagerFactory.getDataManager()
							.createIncomingTxtMessage(
									XMLParser.getSingleNodeValue(xmlMessage, 
											"text"));
				if (incomingMessage != null) {
					incomingMessage.setIsSystem(true);
					incomingMessage.setToken(XMLParser.getSingleNodeValue(xmlMessage,
							"message_token"));
					incomingMessage.setPhoneNumber(XMLParser.getSingleNodeValue(
							xmlMessage, "from"));

					incomingMessage
							.setSequence(Long
									.parseLong(XMLParser
											.getSingleNodeValue(xmlMessage, 
													"message_seq")));

					// Same seconds-to-milliseconds conversion and delay adjustment as in
					// parseNewMessage. For example, "10.2" becomes "10" + "200", which is 10200,
					// before the delay is added.
					String time = 
						XMLParser.getSingleNodeValue(xmlMessage, 
								"time_sent");
					if (time != null) {
						int point = time.indexOf('.');
						long timeSent = 0;
						if (point != -1) {
							timeSent = Long
									.parseLong(new StringBuffer(
											String.valueOf(time
													.substring(0, point)))
											.append(
													(time.substring(point + 1) + "000")
															.substring(0, 3))
											.toString());
						} else {
							timeSent = Long.parseLong(new StringBuffer(
									String.valueOf(time)).append("000")
									.toString());
						}
						incomingMessage.setTimeSent(timeSent
								+ StreamingHandler.getDelay());
					}
					newMessage = incomingMessage;
				}
			} catch (Exception e) {
				System.out.println(new StringBuffer(
						"ViberAPI: failed to parse new system message: ")
						.append(e).toString());
			}
		}
		return newMessage;
	}

	/**
	 * Pairs a message token with a delivery time for a delivered event. A missing or non-numeric
	 * time_delivered throws, is logged, and yields null, so getRecentMessages skips that item.
	 */
	private ViberNotificationQueue.NotificationEvent parseDeliveredNotification(Element xmlNotification) {
		ViberNotificationQueue.NotificationEvent notification = null;
		if (xmlNotification != null) {
			try {
				String messageToken = 
					XMLParser
						.getSingleNodeValue(xmlNotification, 
								"message_token");
				// time_delivered is in seconds, possibly fractional. Example: "12.5" gives 12500
				// ms.
				long time = (long) (Double.parseDouble(XMLParser
						.getSingleNodeValue(xmlNotification,
								"time_delivered")) * 1000);
				// The cast to long drops any fraction of a millisecond. For example, "12.3456"
				// gives 12345.6, which becomes 12345.
				notification = 
					ViberNotificationQueue.NotificationEvent.createMessageDeliveredEvent(messageToken, time);
			} catch (Exception e) {
				System.out.println(new StringBuffer(
						"ViberAPI: failed to parse delivered notification: ")
						.append(e).toString());
			}
		}
		return notification;
	}
	     
	
	/**
	 * Sends a synchronous GET request with the number to check. An unauthorized reply is rethrown
	 * as ViberRequestFailedException, and I/O failures propagate to the caller. The result is true
	 * only when the status node is exactly "3".
	 */
	public boolean isRegisteredNumber(String number) throws ViberIOException,
			IOException, ViberRequestFailedException {
		HttpsRequest request = new HttpsRequest(
				ApiConstants.VIBER_HTTPREQUEST_IS_REGISTERED_NUMBER);
		request.addParameter("udid", GeneralInfoHelper
				.getUDID());
		request.addParameter("format",
				"xml");
		request.addParameter("access_token", appToken
				.getAccessToken());
		request.addParameter("number", number);

		String response = null;

		try {
			response = request.sendRequest("GET");
		} catch (ViberUnauthorizedException e) {
			throw new ViberRequestFailedException(e.getMessage());
		}

		XMLParser xml = new XMLParser(response);

		return ("3".equals(xml.getSingleNodeValue(
				"status")));
	}

	
	/**
	 * Listeners are kept by the notification queue, which is what delivers every event this class
	 * queues.
	 */
	public void registerNotificationListener(INotificationListener listener) {
		 notificationQueue.registerNotificationListener(listener);
	}

	
	/**
	 * Sends the activation code without an access token, because the device key it returns is
	 * still missing at this point. The call throws unless the status is "1" and a non-empty
	 * device_key is present. The key is stored only after both checks pass, so a failed activation
	 * leaves the previous key in place.
	 */
	public void sendActivateRequest(String code) throws IOException,
			ViberIOException, ViberRequestFailedException {
		HttpsRequest request = new HttpsRequest(
				ApiConstants.VIBER_HTTPREQUEST_ACTIVATE);
		request.addParameter("format",
				"xml");
		request
				.addParameter("udid", GeneralInfoHelper
						.getUDID());
		request.addParameter("activation_code", code);

		String response = null;
		try {
			response = request.sendRequest("GET");
		} catch (ViberUnauthorizedException e) {
			throw new ViberRequestFailedException(e.getMessage());
		}
		XMLParser parser = new XMLParser(response);

		if (!"1".equalsIgnoreCase(parser
				.getSingleNodeValue("status"))) {
			throw new ViberRequestFailedException("Request failed");
		}

		String devKey = 
			parser.getSingleNodeValue("device_key");
		if (devKey == null || devKey.length() == 0) {
			throw new ViberRequestFailedException("Request failed");
		}
		deviceKey.setDeviceKey(devKey);
	}

	
	/**
	 * Rejects a null or empty token at once. The request itself runs later on MessageSender, and
	 * its result reaches listeners as a queued event rather than a return value.
	 */
	public void sendDeliveredConfirmation(String messageToken, long time)
			throws IllegalArgumentException {
		if (messageToken == null || messageToken.length() == 0) {
			throw new IllegalArgumentException();
		}
		messageSender.sendMessage(new DeliveredConfirmationRequest(messageToken,
				time));
	}

	/**
	 * Confirms delivery of one message. On success, send queues a confirmation event with code 4.
	 * When sendConfirmation returns false, it queues a failed-confirmation event with code 5 that
	 * keeps the original time. cancel queues the same failed event.
	 */
	final class DeliveredConfirmationRequest implements MessageSender.IMessage {
		private String messageToken = null;
		private long time = 0;

		protected DeliveredConfirmationRequest(String messageToken, long time) {
			this.messageToken = messageToken;
			this.time = time;
		}

		public void send() {
			if (sendConfirmation(ApiConstants.VIBER_HTTPREQUEST_MESSAGE_DELIVERED,
					messageToken)) {
				notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent
						.createConfirmationEvent(
								4,
								messageToken));
			} else {
				notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent
						.createFailedConfirmationEvent(
								5,
								messageToken, time));
			}
		}

		public void cancel() {
			notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent
					.createFailedConfirmationEvent(
							5,
							messageToken, time));
		}

		/**
		 * Two requests are equal when they carry the same token; the time is ignored. A request
		 * whose token is null equals nothing.
		 */
		public boolean equals(Object object) {
			boolean equals = false;
			if (object != null
					&& object instanceof DeliveredConfirmationRequest) {
				DeliveredConfirmationRequest request = 
					(DeliveredConfirmationRequest) object;
				if (request.messageToken != null) {
					equals = request.messageToken.equals(messageToken);
				}
			}
			return equals;
		}

	}

	/**
	 * Same validation and hand-off as sendDeliveredConfirmation, but wraps the token in a
	 * ReceivedConfirmationRequest.
	 */
	public void sendReceivedConfirmation(String messageToken, long time)
			throws IllegalArgumentException {
		if (messageToken == null || messageToken.length() == 0) {
			throw new IllegalArgumentException();
		}
		messageSender.sendMessage(new ReceivedConfirmationRequest(messageToken,
				time));
	}

	/**
	 * Confirms receipt of one message. On success, send queues code 6. When sendConfirmation
	 * fails, it queues a failed-confirmation event with code 7 that carries the token and time.
	 */
	final class ReceivedConfirmationRequest implements MessageSender.IMessage {
		private String messageToken = null;
		private long time = 0;

		protected ReceivedConfirmationRequest(String messageToken, long time) {
			this.messageToken = messageToken;
			this.time = time;
		}

		public void send() {
			if (sendConfirmation(ApiConstants.VIBER_HTTPREQUEST_MESSAGE_RECEIVED,
					messageToken)) {
				notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent
						.createConfirmationEvent(
								6,
								messageToken));
			} else {
				notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent
						.createFailedConfirmationEvent(
								7,
								messageToken, time));
			}
		}

		public void cancel() {
			notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent
					.createFailedConfirmationEvent(
							5,
							messageToken, time));
		}

		/**
		 * Equality depends on the token alone, as in DeliveredConfirmationRequest.
		 */
		public boolean equals(Object object) {
			boolean equals = false;
			if (object != null && object instanceof ReceivedConfirmationRequest) {
				ReceivedConfirmationRequest request = 
					(ReceivedConfirmationRequest) object;
				if (request.messageToken != null) {
					equals = request.messageToken.equals(messageToken);
				}
			}
			return equals;
		}
	}

	
	/**
	 * Same validation and hand-off as the other confirmations, wrapping the token in a
	 * ReadMessageRequest.
	 */
	public void sendReadMessage(String messageToken, long time)
			throws IllegalArgumentException {
		if (messageToken == null || messageToken.length() == 0) {
			throw new IllegalArgumentException();
		}
		messageSender.sendMessage(new ReadMessageRequest(messageToken, time));
	}

	/**
	 * Reports that a message was read. Success queues code 16. Failure and cancellation both queue
	 * a failed-confirmation event with code 15.
	 */
	final class ReadMessageRequest implements MessageSender.IMessage {
		private String messageToken = null;
		private long time = 0;

		protected ReadMessageRequest(String messageToken, long time) {
			this.messageToken = messageToken;
			this.time = time;
		}

		public void send() {
			if (sendConfirmation(ApiConstants.VIBER_HTTPREQUEST_MESSAGE_READ,
					messageToken)) {
				notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent
						.createConfirmationEvent(
								16,
								messageToken));
			} else {
				notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent
						.createFailedConfirmationEvent(
								15,
								messageToken, time));
			}
		}

		public void cancel() {
			notificationQueue
					.addToQueue(ViberNotificationQueue.NotificationEvent
							.createFailedConfirmationEvent(
									15,
									messageToken, time));
		}

		public boolean equals(Object object) {
			boolean equals = false;
			if (object != null && object instanceof ReadMessageRequest) {
				ReadMessageRequest request = (ReadMessageRequest) object;
				if (request.messageToken != null) {
					equals = request.messageToken.equals(messageToken);
				}
			}
			return equals;
		}
	}

	/**
	 * Shared by the three confirmation request types. An empty URL or token returns false without
	 * sending anything. The result is true when the reply status is "1" or "0". Any other status,
	 * a missing status, or an exception during the request or parsing returns false, and
	 * exceptions are logged.
	 */
	private boolean sendConfirmation(String requestURL, String messageToken) {
		boolean isResponseReceived = false;
		if (requestURL != null && requestURL.length() > 0 && messageToken != null
				&& messageToken.length() > 0) {
			HttpsRequest request = new HttpsRequest(requestURL);
			request.addParameter("udid",
					GeneralInfoHelper.getUDID());
			request.addParameter("format",
					"xml");
			request.addParameter("access_token", appToken
					.getAccessToken());
			request.addParameter("message_token",
					messageToken);

			try {
				XMLParser parser = new XMLParser(request.sendRequest("GET"));
				String status = parser
						.getSingleNodeValue("status");
				if ("1".equalsIgnoreCase(status)
						|| "0".equalsIgnoreCase(status)) {
					isResponseReceived = true;
				}
			} catch (Exception e) {
				Logger.print(new StringBuffer(
						"ViberAPI: failed to send confirmation: ").append(e)
						.toString());
			}
		}
		return isResponseReceived;
	}

	
	/**
	 * Registers this device and phone number. Device details come from GeneralInfoHelper, and the
	 * push token is sent as hex of its bytes in the default charset, so a null pushToken throws
	 * before any request is made. Status "1" returns normally. Status "200" with a non-empty
	 * error_message throws ViberCustomErrorException carrying that text. Every other case throws a
	 * generic ViberRequestFailedException.
	 */
	public void sendRegisterRequest(String countryCode,
			String CountryISOCode, String number, String pushToken)
			throws IOException, ViberIOException, ViberRequestFailedException {
		HttpsRequest request = new HttpsRequest(
				ApiConstants.VIBER_HTTPREQUEST_REGISTER);

		request.addParameter("udid", GeneralInfoHelper
				.getUDID());
		request.addParameter("format",
				"xml");
		request.addParameter("developer_id",
				GeneralInfoHelper.getDeveloperID());
		request.addParameter("phone_number", number);
		request.addParameter("country_idd_code",
				countryCode);
		request.addParameter("device_type",
				GeneralInfoHelper.getDeviceName());
		request.addParameter("system_version",
				GeneralInfoHelper.getSoftwareVersion());
		request.addParameter("viber_version",
				GeneralInfoHelper.getApplicationVersion());

		GeneralInfoHelper.MobileIdentificator mobileId = 
			GeneralInfoHelper.getMobileIdentificator();
		request.addParameter("mcc", mobileId.mcc);
		request.addParameter("mnc", mobileId.mnc);
		request.addParameter("cc", CountryISOCode);
		request.addParameter("push_token", HexCodec
				.getInstance().bytesToHex(pushToken.getBytes()));

		String response = null;
		try {
			response = request.sendRequest("GET");
		} catch (ViberUnauthorizedException e) {
			throw new ViberRequestFailedException(e.getMessage());
		}

		XMLParser parser = new XMLParser(response);
		String status = parser.getSingleNodeValue("status");
		if (!"1".equalsIgnoreCase(status)) {
			ViberRequestFailedException exception = null;
			if ("200".equalsIgnoreCase(status)) {
				String error = 
					parser.getSingleNodeValue("error_message");
				if (error != null && error.length() > 0) {
					// Assignable to the ViberRequestFailedException variable, so the custom
					// exception is a subtype of it and callers catching the base type also receive
					// server-supplied messages.
					exception = new ViberCustomErrorException(error);
				}
			}
			if (exception == null) {
				exception = new ViberRequestFailedException("Request failed");
			}
			throw exception;
		}
	}

	
	/**
	 * Hands the text message to MessageSender, and the outcome arrives later as a message event.
	 */
	public void sendText(TextMessage message) throws IllegalArgumentException {
		if (message == null) {
			throw new IllegalArgumentException();
		}
		messageSender.sendMessage(new MessageRequest(message));
	}

	/**
	 * Builds a fresh MessageRequest around the same message. Cancellation can match it because
	 * MessageRequest.equals compares the wrapped message by identity, so callers must pass the
	 * very object they sent.
	 */
	public void cancelText(TextMessage message) {
		if (message != null) {
			messageSender.cancelMessage(new MessageRequest(message));
		}
	}

	
	/**
	 * An object id of 0 means the picture has not been uploaded yet, so the request goes to
	 * ContentLoader first. On success, its uploadComplete sets the id and passes the request to
	 * MessageSender. A non-zero id skips the upload.
	 */
	public void sendMedia(OutgoingPictureMessage message)
			throws IllegalArgumentException {
		if (message == null) {
			throw new IllegalArgumentException();
		}
		MessageRequest request = new MessageRequest(message);
		if (message.getObjectId() != 0) {
			messageSender.sendMessage(request);
		} else {
			contentLoader.upload(request);
		}
	}

	/**
	 * Applies the object-id test from sendMedia to choose where to cancel. Once an upload has
	 * completed and set the id, the request is cancelled at MessageSender instead of at the
	 * loader.
	 */
	public void cancelMedia(OutgoingPictureMessage message) {
		if (message != null) {
			MessageRequest request = new MessageRequest(message);
			if (message.getObjectId() != 0) {
				messageSender.cancelMessage(request);
			} else {
				contentLoader.cancelUploading(request);
			}
		}
	}
	

	/**
	 * Serves as both a sender message and upload content, so one object can move from
	 * ContentLoader to MessageSender and still be matched for cancellation by its wrapped message.
	 */
	final class MessageRequest implements MessageSender.IMessage,
			ContentLoader.IUploadContent {
		private Message message = null;

		protected MessageRequest(TextMessage message) {
			this.message = message;
		}

		protected MessageRequest(OutgoingPictureMessage message) {
			this.message = message;
		}

		/**
		 * Picks the endpoint from the message class and group type, builds the XML body, posts it
		 * when the network status is 0, and reports exactly one event. The outcome is a success
		 * event with the token, a contact-leave notification, or a failure event with a reason.
		 */
		public void send() {
			String messageToken = null;
			long timeSent = 0;
			HttpsRequest request = null;
			String status = "";
			// Read once before the body is built. Any non-zero value skips the request entirely
			// and later counts as reason 1.
			int isNetworkEnabled = NetworkHelper.getNetworkStatus();
			int reason = 0;

			if (message instanceof TextMessage) {
				if (message.getGroupType() == 0) {
					request = 
						new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_SEND_TEXT);
				} else {
					request = 
						new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_SEND_TEXT_TO_GROUP);
				}
			} else if (message instanceof OutgoingPictureMessage) {
				if (message.getGroupType() == 0) {
					request = 
						new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_SEND_MEDIA);
				} else {
					request = new HttpsRequest(
							ApiConstants.VIBER_HTTPREQUEST_SEND_MEDIA_TO_GROUP);
				}
			}

			// A message that is neither text nor an outgoing picture leaves request null, and it
			// falls straight through to the failure event.
			if (request != null) {
				request.addParameter("udid",
						GeneralInfoHelper.getUDID());
				request.addParameter("access_token",
						appToken.getAccessToken());
				request.addParameter("format",
						"xml");

				XMLCreator content = new XMLCreator();
				content.addOpenTag("request");
				// Direct messages address the recipient number in CDATA, while group messages put
				// the group id in a plain text element. Both come from getID.
				if (message.getGroupType() == 0) {
					content.addCDATAElement("to_number",
							message.getID());
				} else {
					content.addTextElement("group_id",
							message.getID());
				}

				if (message instanceof TextMessage) {
					content.addCDATAElement("text",
							((TextMessage) message).getText());
				}

				content.addTextElement("seq", String
						.valueOf(message.getSequence()));

				content.addOpenTag("location");
				content.addTextElement("lon", String
						.valueOf(message.getLongitude()));
				content.addTextElement("lat", String
						.valueOf(message.getLatitude()));	
				content.addCloseTag("location");

				// A picture send refers to content already uploaded, through object_id. The text
				// is empty, and the thumbnail is the thumbnail file's bytes as hex, or empty when
				// the hex result is null.
				if (message instanceof OutgoingPictureMessage) {
					content.addTextElement("media_type",
							String.valueOf(1));
					content.addTextElement("object_id",
							String.valueOf(((OutgoingPictureMessage) message)
									.getObjectId()));
					content.addTextElement("text",
							"");
					byte[] data = 
						MediaContentHelper
								.getFileData(((OutgoingPictureMessage) message)
										.getThumbnailURL());
					String thumbnail = 
						HexCodec.getInstance().bytesToHex(data);
					if (thumbnail != null) {
						content
								.addTextElement("thumbnail",
										thumbnail);
					} else {
						content.addTextElement("thumbnail",
								"");
					}
				}

				content.addCloseTag("request");
				request.setContentType("text/xml");
				// Falls back to the platform default charset when UTF-8 is reported as
				// unsupported. The same pattern is used for every XML body in this class.
				try {
					request.setContent(content.getXMLString().getBytes(
							"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					request.setContent(content.getXMLString().getBytes());
				}

				if (isNetworkEnabled == 0) {
					try {
						timeSent = System.currentTimeMillis();
						final String response = request.sendRequest("POST");
						long delay = System.currentTimeMillis() - timeSent;
						// on a slow round trip, estimate the send time as its midpoint
						if (delay > 60000L) {
							// Example: a request started at 1000000 that answers after 70000 ms
							// records 1035000. A 50000 ms round trip keeps 1000000.
							timeSent += delay / 2;
						}

						final XMLParser parser = new XMLParser(response);
						status = 
							parser.getSingleNodeValue("status");
						// Only status "1" yields a token. Any other status leaves it null and is
						// handled after the request.
						if ("1".equalsIgnoreCase(status)) {
							messageToken = 
								parser.getSingleNodeValue("message_token");
						}
					} catch (IOException ioe) {
						out(new StringBuffer(
								"ViberAPI: failed to send message: ioexception ")
								.append(ioe).toString());
						reason = 1;
					} catch (Exception e) {
						out(new StringBuffer(
								"ViberAPI: failed to send message: ").append(e)
								.toString());
					}
				}
			}
			// Outcomes without a token: status "4" is reported as the recipient leaving, through a
			// ContactLeaveNotification for the message ID, instead of as a failure. Otherwise a
			// failure event with code 2 is queued. Its reason is 1 after an I/O error or when the
			// network status was non-zero, and 0 for a server status such as "2".
			if (messageToken == null) {
				if ("4".equalsIgnoreCase(status)) {
					notificationQueue
							.addToQueue(ViberNotificationQueue.NotificationEvent
									.createNotificationReceivedEvent(new ContactLeaveNotification(
											message.getID())));
				} else {
					if (reason == 0
							&& isNetworkEnabled != 0) {
						reason = 1;
					}
					notificationQueue
							.addToQueue(ViberNotificationQueue.NotificationEvent.createMessageEvent(
									2,
									message, reason));
				}
			} else {
				// The token and the locally measured send time are stored on the message before
				// the success event with code 1 is queued, so listeners see both.
				message.setToken(messageToken);
				message.setTimeSent(timeSent);
				notificationQueue
						.addToQueue(ViberNotificationQueue.NotificationEvent.createMessageEvent(
								1,
								message));
			}
		}

		/**
		 * Cancellation queues failure event code 2 without a reason argument.
		 */
		public void cancel() {
			notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent.createMessageEvent(
					2,
					message));
		}

		/**
		 * Identity comparison of the wrapped message, which lets cancelText and cancelMedia find a
		 * request they did not create.
		 */
		public boolean equals(Object obj) {
			boolean equals = false;
			if (obj != null && obj instanceof MessageRequest) {
				if (((MessageRequest) obj).message == message) {
					equals = true;
				}
			}
			return equals;
		}

		/**
		 * Records the server content id and passes this same request to MessageSender, so the
		 * later send writes the new object_id. Non-picture messages are ignored.
		 */
		public void uploadComplete(long contentId) {
			if (message instanceof OutgoingPictureMessage) {
				((OutgoingPictureMessage) message).setObjectId(contentId);
				messageSender.sendMessage(this);
			}
		}

		/**
		 * Only picture messages report an upload failure, queued as message event code 2.
		 */
		public void uploadFailed() {
			if (message instanceof OutgoingPictureMessage) {
				notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent
						.createMessageEvent(
								2,
								message));
			}
		}

		/**
		 * Upload state lives on the message: true only for a picture message whose status is 1.
		 */
		public boolean isUploading() {
			boolean isUploading = false;
			if (message instanceof OutgoingPictureMessage) {
				isUploading = (message.getMessageStatus() == 1);
			}
			return isUploading;
		}

		public long getContentSequence() {
			long sequence = 0;
			if (message instanceof OutgoingPictureMessage) {
				sequence = ((OutgoingPictureMessage) message).getSequence();
			}
			return sequence;
		}

		/**
		 * Progress is read from and written to the message itself, so a progress value stays with
		 * the message rather than with this short-lived request.
		 */
		public int getUploadedContentSize() {
			int parts = 0;
			if (message instanceof OutgoingPictureMessage) {
				parts = ((OutgoingPictureMessage) message)
						.getUploadedSize();
			}
			return parts;
		}

		public void setUploadedContentSize(int size) {
			if (message instanceof OutgoingPictureMessage) {
				((OutgoingPictureMessage) message).setUploadedSize(size);
			}
		}

		public String getContentPath() {
			String path = null;
			if (message instanceof OutgoingPictureMessage) {
				path = ((OutgoingPictureMessage) message).getImageURL();
			}
			return path;
		}

		/**
		 * Replaces the original image with its compressed copy. The old file is removed through
		 * MediaContentHelper.removeFromViberDir before the message points to the new path. A null
		 * or empty path is ignored, and the original stays.
		 */
		public void setCompressedContentPath(String path) {
			if (path != null && path.length() > 0 && message instanceof OutgoingPictureMessage) {
				MediaContentHelper.removeFromViberDir(((OutgoingPictureMessage) message)
						.getImageURL());
				((OutgoingPictureMessage) message).setImageURL(path);
			}
		}

		/**
		 * Returns 1 for pictures and -1 otherwise. FileUploadContent returns 2, so the loader can
		 * tell the two kinds apart.
		 */
		public int getContentType() {
			int type = -1;
			if (message instanceof OutgoingPictureMessage) {
				type = 1;
			}
			return type;
		}

		public Message getMessage() {
			return message;
		}
	}

	/**
	 * Uploads the user's own photo. State is held here rather than on a message: the path, the
	 * uploaded size, and an uploading flag that starts true and turns false on completion or
	 * failure.
	 */
	final class FileUploadContent implements ContentLoader.IUploadContent {
		private String path = null;
		private int uploadedContentSize = 0;
		private boolean isUploading = true;

		protected FileUploadContent(String path) {
			this.path = path;
		}

		/**
		 * After an upload, or when called directly by sendUpdateUserPhoto, this posts the
		 * update-photo request. A content id of 0 sends an empty photo_id. The reply status is
		 * read, and only exceptions are logged, so no event reaches listeners.
		 */
		public void uploadComplete(long contentId) {
			isUploading = false;

			XMLCreator content = new XMLCreator();
			content.addOpenTag("request");

			String photoId = "";
			if (contentId != 0) {
				photoId = String.valueOf(contentId);
			}
			content.addCDATAElement("photo_id", photoId);
			content.addCloseTag("request");

			HttpsRequest request = new HttpsRequest(
					ApiConstants.VIBER_HTTPREQUEST_UPDATE_USER_PHOTO);
			request.addParameter("udid", GeneralInfoHelper
					.getUDID());
			request.addParameter("format",
					"xml");
			request.addParameter("access_token", appToken
					.getAccessToken());
			request.setContentType("text/xml");
			try {
				request.setContent(content.getXMLString().getBytes(
						"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				request.setContent(content.getXMLString().getBytes());
			}

			try {
				XMLParser xml = new XMLParser(request.sendRequest("POST"));
				xml.getSingleNodeValue("status");
			} catch (Exception e) {
				out(new StringBuffer(" updateUserPhoto(): ").append(e).toString());
			}
		}

		public void uploadFailed() {
			isUploading = false;
		}

		public boolean isUploading() {
			return isUploading;
		}

		public long getContentSequence() {
			return 0;
		}

		public int getUploadedContentSize() {
			return uploadedContentSize;
		}

		public void setUploadedContentSize(int parts) {
			uploadedContentSize = parts;
		}

		public String getContentPath() {
			return path;
		}

		/**
		 * Leaves the path unchanged, so this content keeps its original file.
		 */
		public void setCompressedContentPath(String path) {
		}

		public int getContentType() {
			return 2;
		}
	}

	public String getVoiceActivationURL() {
		String URL = null;
		URL = ApiConstants.VIBER_HTTPURL_VOICE_ACTIVATION;
		return URL;
	}

	/**
	 * Rejects a null message. Otherwise the download runs on ContentLoader, and PictureContent
	 * reports the result as queued events.
	 */
	public void downloadMedia(IncomingPictureMessage message)
			throws IllegalArgumentException {
		if (message == null) {
			throw new IllegalArgumentException();
		}
		contentLoader.download(new PictureContent(message));
	}

	/**
	 * Downloads the full image of an incoming picture message, using the bucket name and download
	 * id the message was parsed with.
	 */
	final class PictureContent implements ContentLoader.IDownloadContent {
		private IncomingPictureMessage message = null;

		protected PictureContent(IncomingPictureMessage message) {
			this.message = message;
		}

		/**
		 * An empty or null path counts as a failed download with reason 2. On success, the image
		 * path is stored, a thumbnail is generated from the file only if none was saved during
		 * parsing, and a download-complete event is queued.
		 */
		public void downloadComplete(String filePath) {
			if (filePath != null && filePath.length() > 0) {
				message.setImageURL(filePath);
				if (message.getThumbnailURL() == null) {
					message.setThumbnailURL(MediaContentHelper
							.prepareImageForSendingThumbnail(filePath));
				}
				notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent
						.createDownloadCompleteEvent(message));
			} else {
				notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent
						.createDownloadFailedEvent(message,
								2));
			}
		}

		public void downloadFailed(int reason) {
			// Reason 3 also marks the message as unavailable before the failure event with the
			// same reason is queued.
			if (reason == 3) {
				message.setIsAvailable(false);

			}
			notificationQueue.addToQueue(ViberNotificationQueue.NotificationEvent
					.createDownloadFailedEvent(message, reason));
		}

		public String getBucketName() {
			return message.getBucketName();
		}

		public String getDownloadId() {
			return message.getDownloadId();
		}

		public String getFileType() {
			return "jpg";
		}

		/**
		 * Built with the same generator from the message ID that parseNewMessage uses for the
		 * "thumb_" name, so the image and its thumbnail share a base name.
		 */
		public String getFileName() {
			return MediaContentHelper
					.generateFileName(message.getID());
		}
	}

	
	/**
	 * Uploads the address book and returns which numbers are registered. Each non-null contact
	 * with a non-null number array becomes one Item holding its name and phone list, followed by
	 * the revision as gennum. An unauthorized reply is rethrown as ViberRequestFailedException,
	 * and I/O errors propagate. The result may be empty but is never null.
	 */
	public ContactPhoneNumber[] shareAddressBook(long addrBookRevision,
			IViberContact[] contacts) throws IllegalArgumentException,
			ViberIOException, IOException, ViberRequestFailedException {
		if (contacts == null) {
			throw new IllegalArgumentException();
		}

		XMLCreator content = new XMLCreator();
		content.addOpenTag("request");
		content.addOpenTag("address_book_list");

		for (int i = 0; i < contacts.length; i++) {
			if (contacts[i] != null) {
				String[] numbers = contacts[i].getAllPhoneNumbers();
				if (numbers != null) {
					content.addOpenTag("Item");
					content.addCDATAElement("name",
							contacts[i].getFullName());
					content.addArray("phone_list",
							"Item", numbers);
					content.addCloseTag("Item");
				}
			}
		}
		content.addCloseTag("address_book_list");
		content.addTextElement("gennum", Long
				.toString(addrBookRevision));
		content.addCloseTag("request");

		HttpsRequest request = new HttpsRequest(
				ApiConstants.VIBER_HTTPREQUEST_SHARE_ADDRESSBOOK);
		request.addParameter("udid", GeneralInfoHelper
				.getUDID());
		request.addParameter("format",
				"xml");
		request.addParameter("access_token", appToken
				.getAccessToken());
		request.setContentType("text/xml");
		try {
			request.setContent(content.getXMLString().getBytes(
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			request.setContent(content.getXMLString().getBytes());
		}
		String response = null;
		try {
			response = request.sendRequest("POST");
		} catch (ViberUnauthorizedException e) {
			throw new ViberRequestFailedException(e.getMessage());
		}

		Vector registeredNumbers = new Vector();
		XMLParser xml = new XMLParser(response);
		Element[] xmlNumbers = XMLParser.getArrayNodes(xml
				.getSingleNode("registered_numbers"),
				"Item");
		if (xmlNumbers != null) {
			for (int i = 0; i < xmlNumbers.length; i++) {
				if (xmlNumbers[i] != null) {
					String originalNumber = 
						XMLParser.getSingleNodeValue(xmlNumbers[i],
								"original_number");
                                      
					// Entries without an original number are skipped. The canonized number is
					// copied as given, even when it is missing.
					if (originalNumber != null && originalNumber.length() > 0) {
						String canonizedNumber = 
							XMLParser.getSingleNodeValue(xmlNumbers[i],
									"canonized_number");
						registeredNumbers.addElement(new ContactPhoneNumber(
								originalNumber, canonizedNumber));
		
						String downloadId = 
							 XMLParser.getSingleNodeValue(xmlNumbers[i],
										"download_id");
						// A non-empty download id is recorded under the canonized number, and a
						// later entry with the same number overwrites an earlier one. The table is
						// created only when the first id arrives.
						if (!downloadId.equals(""))
						{
							if (contactDetails == null)
								contactDetails = new Hashtable();
							contactDetails.put(canonizedNumber, downloadId);	
						}
						
					}
						
				
				}
			}
		}

		// Copies the collected numbers into an array of exactly their count.
		ContactPhoneNumber[] result = 
			new ContactPhoneNumber[registeredNumbers.size()];
		registeredNumbers.copyInto(result);
		return result;
	}

	   
	public void unregisterNotificationListener(INotificationListener listener) {
		notificationQueue.unregisterNotificationListener(listener);
		
	}

	
	/**
	 * Asks the server for the country that matches the SIM's mcc and mnc. A failed request prints
	 * a stack trace and returns null. A reply whose country_idd_code is not an integer is logged
	 * and also returns null.
	 */
	public Country getCountryForDevice() {
		String response = null;
		try {
			HttpsRequest req = 
				new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_GET_COUNTRY);
			req.addParameter("format",
					"xml");
			GeneralInfoHelper.MobileIdentificator mobileId = 
				GeneralInfoHelper.getMobileIdentificator();
			req.addParameter("mcc", mobileId.mcc);
			req.addParameter("mnc", mobileId.mnc);
			response = req.sendRequest("GET");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (response == null) {
			return null;
		}

		Country country = null;
		try {
			XMLParser parser = new XMLParser(response);
			String key = 
				parser
						.getSingleNodeValue("country_code");
			String code = 
				parser.getSingleNodeValue("country_idd_code");
			String name = 
				parser.getSingleNodeValue("country_name");
			country = new Country(key, Integer.parseInt(code), name);
		} catch (Exception e) {
			Logger.print(new StringBuffer("ViberAPI: failed to parse XML response: ")
				.append(e.getMessage()).toString());
		}

		return country;
	}

   
	/**
	 * Delegates to the shared streaming handler. stop uses the same handler.
	 */
	public void startStreaming() {
		streamingHandler.startStreaming();
	}
	
	public void stopStreaming() {
		streamingHandler.stopStreaming();
	}
	
	
	public boolean isStreamingActive() {
		return streamingHandler.isActive();
	}

	
	/**
	 * Reports whether the notification queue is still processing events.
	 */
	public boolean isProcessing() {
		return notificationQueue.isProcessing();
	}

	/**
	 * Stops each helper in turn: first the sender and the loader that produce results, then the
	 * streaming handler, the notification queue and the streaming processor.
	 */
	public void stop() {
		messageSender.stop();
		contentLoader.stop();
		streamingHandler.stopStreaming();
		notificationQueue.stop();
		streamingProcessor.stop();
	}

	/**
	 * Every log line from this class through out carries the same prefix, which makes the lines
	 * easy to filter.
	 */
	private void out(String msg) {
		Logger.print(new StringBuffer("VIBER_API_IMPL: ").append(msg).toString());
	}

	/**
	 * A non-null path is uploaded first, and FileUploadContent.uploadComplete then sends the
	 * update. A null path skips the upload and calls uploadComplete(0) on the calling thread,
	 * which sends an empty photo_id at once.
	 */
	public void sendUpdateUserPhoto(String name) {
		FileUploadContent content = new FileUploadContent(name);
		if (name != null) {
			contentLoader.upload(content);
		} else {
			content.uploadComplete(0);
		}
	}

	/**
	 * Sends the new name as CDATA, or an empty request element when the name is null or empty. The
	 * POST runs on the calling thread. A status other than "1" and any exception are only logged,
	 * so the caller is not told about failures.
	 */
	public void sendUpdateUserName(String name) {
			XMLCreator content = new XMLCreator();
			content.addOpenTag("request");
			if (name != null && name.length() > 0)
				content.addCDATAElement("newname", name);
			content.addCloseTag("request");

			HttpsRequest request = new HttpsRequest(
					ApiConstants.VIBER_HTTPREQUEST_UPDATE_USER_NAME);
			request.addParameter("udid", GeneralInfoHelper
					.getUDID());
			request.addParameter("format",
					"xml");
			request.addParameter("access_token", appToken
					.getAccessToken());
			request.setContentType("text/xml");
			try {
				request.setContent(content.getXMLString().getBytes(
						"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				request.setContent(content.getXMLString().getBytes());
			}

			out(new StringBuffer("updateUserName(): ")
					.append(content.getXMLString()).toString());

			try {
				XMLParser xml = new XMLParser(request.sendRequest("POST"));
				String status = 
					xml.getSingleNodeValue("status");
				if (!status.equalsIgnoreCase("1")) {
					out(new StringBuffer("updateUserName")
							.append(" error: ").append(status).toString());
				}
			} catch (Exception e) {
				out(new StringBuffer("updateUserName(): ")
						.append(e).toString());
			}
		}

	/**
	 * A typing indicator that travels through MessageSender, with time being the moment the event
	 * was created.
	 */
	final class IsTypingRequest implements MessageSender.IMessage{
		private String phoneNumber = null;
		private boolean isTyping = false;
		private long time = 0;
		
		protected IsTypingRequest(String phoneNumber, boolean isTyping, long time){
			this.phoneNumber = phoneNumber;
			this.isTyping = isTyping;
			this.time = time;
		}

		/**
		 * Example: an event created at 5000 and sent at 17000 is 12000 ms old, so it is dropped
		 * without a request. Failures are logged and produce no event.
		 */
		public void send() {
			// typing events older than 10 seconds are dropped
			if ((System.currentTimeMillis() - time < 10000L) 
					&& (phoneNumber != null && phoneNumber.length() > 0)) {
		
				HttpsRequest request = new HttpsRequest(
						ApiConstants.VIBER_HTTPREQUEST_USER_IS_TYPING);
				request.addParameter("udid",
						GeneralInfoHelper.getUDID());
				request.addParameter("format",
						"xml");
				request.addParameter("access_token",
						appToken.getAccessToken());

				request.addParameter("to_number",
						phoneNumber);
				request.addParameter("active", isTyping? "1": "0");

				try {
					request.sendRequest("GET");
				} catch (Exception e) {
					Logger
							.print(new StringBuffer(
									"ViberAPI: failed to send is typing: ")
									.append(e).toString());
				}
			}
		}
		
		/**
		 * Does nothing, so a cancelled typing event is dropped without any event reaching
		 * listeners.
		 */
		public void cancel() {
			
		}

	}

	/**
	 * An empty or null number is ignored silently, without queuing a request.
	 */
	public void sendIsTyping(String phoneNumber, boolean isTyping, long time) {
		if (phoneNumber != null && phoneNumber.length() > 0) {
			messageSender.sendMessage(new IsTypingRequest(phoneNumber, isTyping, time));
		}
	}


	/**
	 * Sends a new push token, as hex of nid's bytes in the default charset, on the calling thread.
	 * The result is true only for status "1". Exceptions are logged and return false.
	 */
	public boolean sendUpdatePhoneRequest(String nid) {
		boolean res = false;
		
		HttpsRequest request = 
			new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_UPDATE_PHONE);
		request.addParameter("format",
				"xml");
		request.addParameter("udid", GeneralInfoHelper
				.getUDID());
		request.addParameter("push_token", HexCodec
				.getInstance().bytesToHex(nid.getBytes()));
		request.addParameter("system_version", GeneralInfoHelper
				.getApplicationVersion());
			
		try {
			XMLParser parser = new XMLParser(request.sendRequest("GET"));
			String status = 
				parser.getSingleNodeValue("status");
			if ("1".equalsIgnoreCase(status)) {
				res = true;
			}
		} catch (Exception e) {
			out(new StringBuffer("registerPushNotifications" + "(): ")
					.append(e).toString());
		}
		
		return res;
	}


	/**
	 * An empty participant list throws ViberCustomErrorException before any request is made. Every
	 * element must be a String, or the cast fails. The status is read with getLastSingleNodeValue.
	 * group_id is returned only for status "1". An unauthorized reply is rethrown, and any other
	 * failure is logged and returns null.
	 */
	public String createGroup(String name, Vector participantsNumbers) throws ViberRequestFailedException {
	
		XMLCreator content = new XMLCreator();
		content.addOpenTag("request");
		if (name != null && name.length() > 0)
			content.addCDATAElement("name", name);
	
		content.addOpenTag("members");
		if (participantsNumbers.size() == 0) {
			throw new ViberCustomErrorException("participants size: 0");
		}
		String number = null;
		for (int i = 0; i < participantsNumbers.size(); i++) {
			number = (String) participantsNumbers.elementAt(i);
			content.addCDATAElement("Item", number);
		}
		content.addCloseTag("members");
		
		content.addCloseTag("request");

		HttpsRequest request = new HttpsRequest(
				ApiConstants.VIBER_HTTPREQUEST_CREATE_GROUP);
		request.addParameter("udid", GeneralInfoHelper
				.getUDID());
		request.addParameter("format",
				"xml");
		request.addParameter("access_token", 
				appToken.getAccessToken());
		request.setContentType("text/xml");
			
		try {
			request.setContent(content.getXMLString().getBytes(
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			request.setContent(content.getXMLString().getBytes());
		}

		String groupID = null;
		out(new StringBuffer("createGroup(): ")
				.append(content.getXMLString()).toString());
			 try {
					String response = request.sendRequest("POST");
					XMLParser xml = new XMLParser(response);
					String status = 
						xml.getLastSingleNodeValue("status");
					out(new StringBuffer("createGroup(): status: ")
					.append(status).toString());
					if (status.equalsIgnoreCase("1")) {
						groupID = xml.getSingleNodeValue("group_id");
						out(new StringBuffer("createGroup(): gid")
								.append(groupID).toString());
					}
					out(new StringBuffer("createGroup(): response: ")
							.append(response).toString());
				} catch (ViberUnauthorizedException e) {
					throw new ViberRequestFailedException(e.getMessage());
				} catch (Exception e) {
					out(new StringBuffer("createGroup(): ")
							.append(e).toString());
				}
		return groupID;
	}

	/**
	 * Uses the stored phone number, country code and device key rather than an access token. It
	 * throws ViberRequestFailedException unless the status is "1", and I/O errors propagate.
	 */
	public void sendDeactivateRequest() throws ViberRequestFailedException,
			ViberIOException, IOException {
			
		HttpsRequest req = 
			new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_DEACTIVATE);
		req.addParameter("format",
				"xml");
		req.addParameter("phone_number", 
				ViberSettings.getInstance().getPhoneNumber());
		req.addParameter("udid", GeneralInfoHelper
				.getUDID());
		req.addParameter("device_key",
				deviceKey.getDeviceKey());
		req.addParameter("country_idd_code",
				ViberSettings.getInstance().getCountryCode());
	
		String response = null;
		try {
			response = req.sendRequest("GET");
		} catch (ViberUnauthorizedException e) {
			throw new ViberRequestFailedException(e.getMessage());
		}
		XMLParser parser = new XMLParser(response);
		if (!"1".equalsIgnoreCase(parser
				.getSingleNodeValue("status"))) {
			throw new ViberRequestFailedException("Request failed");
		}
	}
	
	
	/**
	 * Returns null for an empty id, for a status other than "1", or after any exception, which is
	 * logged. Each member gets a plus prefix on its phone number, and the member's name and photo
	 * download id are stored in an UnsavedContactInfo.
	 */
	public ContactManager.GroupInfo getGroupInfo(String groupID){
		if(groupID==null || groupID.length()==0) 
			return null;
		ContactManager.GroupInfo info=null;
		HttpsRequest request = new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_GET_GROUP_INFO);
		request.addParameter("udid",
				GeneralInfoHelper.getUDID());
		request.addParameter("format",
				"xml");
		request.addParameter("access_token",
				appToken.getAccessToken());
		request.addParameter("group_id", groupID);
		out("getGroupInfo: ");
		try {
			XMLParser response = new XMLParser(request.sendRequest("GET"));
			String status=response.getSingleNodeValue("status");
			if(status.equalsIgnoreCase("1")){
				Element[] xmlMembers = 
					XMLParser.getArrayNodes(response
						.getSingleNode("members"),
							"Item");
				String phoneNum=null, name=null, photoID=null , groupName=null;
				Vector members=new Vector(0);
				groupName = response.getSingleNodeValue(
						"group_name");
				for(int i=0; i<xmlMembers.length; i++){
					phoneNum=new StringBuffer("+").append(XMLParser.getSingleNodeValue(xmlMembers[i],
						"phone_number")).toString();
					
					name = XMLParser.getSingleNodeValue(xmlMembers[i],
							"name");
					photoID = XMLParser.getSingleNodeValue(xmlMembers[i],
							"download_id");
					members.addElement(new ContactManager.UnsavedContactInfo(name, phoneNum, photoID));
				}
				info=new ContactManager.GroupInfo(groupName, groupID, members);
			}
		} catch (Exception e) {
			out(new StringBuffer(
					"getGroupInfo" + "(): ").append(e).toString());
		}
		out("getGroupInfo(): end");
		return info;
	}	
	
	/**
	 * add member to group
	 * @param groupID
	 * @param memberNum 
	 * @return boolean status of operation
	 */
	
	public boolean addMemberToGroup(String groupID, String memberNum){
		// An empty group id returns false without a request. The result is true only for status
		// "1", and exceptions are logged and return false.
		if(groupID==null || groupID.length()==0) 
			return false;
		boolean res=false;
		
		HttpsRequest request = new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_GET_ADD_MEMBER_TO_GROUP);
		request.addParameter("udid",
				GeneralInfoHelper.getUDID());
		request.addParameter("format",
				"xml");
		request.addParameter("access_token",
				appToken.getAccessToken());
		request.addParameter("group_id", groupID);
		request.addParameter("member", memberNum);
		
		try {
			XMLParser response = new XMLParser(request.sendRequest("GET"));
			String status=response.getSingleNodeValue("status");
			if(status.equalsIgnoreCase("1")){
				res = true;
			}
		} catch (Exception e) {
			out(new StringBuffer(
					"addMemberToGroup" + "(): ").append(e).toString());
			}
		
		return res;
	}	
	
	/**
	 * leave the group
	 * @param groupID 
	 * @return boolean status of operation
	 */
	
	public boolean leaveGroup(String groupID){
		// Same checks and result rules as addMemberToGroup, with the group id as the only argument
		// sent.
		if(groupID==null || groupID.length()==0) 
			return false;
		boolean res=false;
		
		HttpsRequest request = new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_LEAVE_GROUP);
		request.addParameter("udid",
				GeneralInfoHelper.getUDID());
		request.addParameter("format",
				"xml");
		request.addParameter("access_token",
				appToken.getAccessToken());
		request.addParameter("group_id", groupID);

		
		try {
			XMLParser response = new XMLParser(request.sendRequest("GET"));
			String status=response.getSingleNodeValue("status");
			if(status.equalsIgnoreCase("1")){
				res = true;
			}
		} catch (Exception e) {
			out(new StringBuffer(
					"leaveGroup" + "(): ").append(e).toString());
			}
		
		return res;
	}	
	
	/**
	 * rename group
	 * @param groupID
	 * @param newName 
	 * @return boolean status of operation
	 */	
	
	public boolean renameGroup(String groupID, String newName){
		// Both values go into a CDATA body sent by POST. The group id is not checked here, unlike
		// leaveGroup. The result is true only for status "1".
		boolean res = false;
		
		XMLCreator content = new XMLCreator();

		content.addOpenTag("request");	
		content.addCDATAElement("group_id", groupID);
		
		content.addCDATAElement("newname", newName);

		content.addCloseTag("request");
		
		HttpsRequest request = new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_RENAME_GROUP);
		request.addParameter("udid",
				GeneralInfoHelper.getUDID());
		request.addParameter("format",
				"xml");
		request.addParameter("access_token",
				appToken.getAccessToken());
		 request.setContentType("text/xml");
			try {
				request.setContent(content.getXMLString().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				request.setContent(content.getXMLString().getBytes());
			}
		
		try {
			XMLParser xml = new XMLParser(request.sendRequest("POST"));
			String status=xml.getSingleNodeValue("status");
			if(status.equalsIgnoreCase("1")){
				res = true;
			}
		} catch (Exception e) {
			out(new StringBuffer(
					"renameGroup" + "(): ").append(e).toString());
			}
		
		return res;
	}	
		
	   /**
	    * The FileDownloadContent constructor throws when no contact has this number. That is
	    * caught here and logged, and nothing is downloaded. A null or empty download id skips the
	    * loader and calls downloadComplete(null) on the calling thread, which passes null to
	    * updateContactPhoto.
	    */
	   public void downloadContactPhoto(String phoneNumber, String downloadId) {
		try {
			ContentLoader.IDownloadContent content = 
				new FileDownloadContent(phoneNumber, downloadId);
			if (downloadId != null && !downloadId.equals(""))// the photo is on the server: download asynchronously
				contentLoader.download(content);
			else
				content.downloadComplete(null);
		} catch (IllegalArgumentException e) {
			Logger.print("DownloadContactPhoto: no such contact");
		}
	}

		   	  /**
		   	   * Returns a copy of the pending download ids and discards the original, so each id
		   	   * found by shareAddressBook is handed out once. Returns null when nothing is
		   	   * pending.
		   	   */
		   	  public Hashtable checkForContactDetails() {
		    if (contactDetails == null || contactDetails.isEmpty())
		    	return null;
	        Hashtable result = new Hashtable(contactDetails.size());
	        for (Enumeration enumeration = contactDetails.keys(); enumeration.hasMoreElements();) {
	            Object key = enumeration.nextElement();
	            result.put(key, contactDetails.get(key));
	        }

		     contactDetails.clear();
	        contactDetails = null;
	        return result;
	    }
		  
	/**
	 * Downloads a contact's photo. The contact is resolved once in the constructor, and a
	 * completed download, whose path may be null, is passed to ContactManager.updateContactPhoto.
	 * A failure is only logged.
	 */
	final class FileDownloadContent implements ContentLoader.IDownloadContent {
		private String downloadId = null;
		private IViberContact contact = null;

		protected FileDownloadContent(String phoneNumber, String downloadId) {
			this.contact = ContactManager.getInstance().findContactByNumber(
					phoneNumber);
			if (this.contact == null) {
				throw new IllegalArgumentException();
			}
			this.downloadId = downloadId;
		}

		public void downloadComplete(String filePath) {
			ContactManager.getInstance().updateContactPhoto(contact, 
					filePath);
		}

		public void downloadFailed(int reason) {
			out("FileDownloadContent: downloadFailed");
		}

		public String getBucketName() {
			return null;
		}

		public String getDownloadId() {
			return downloadId;
		}

		public String getFileType() {
			return "jpg";
		}

		/**
		 * Uses the contact's full name plus "Photo", so "Sam" gives "SamPhoto". String.valueOf
		 * turns a null name into "null".
		 */
		public String getFileName() {
			return new StringBuffer(String.valueOf(contact.getFullName())).append("Photo")
					.toString();
		}
	}
}
