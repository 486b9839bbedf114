/*
 * Talks to the local message service at the call-handling URI: the constructor connects, offers
 * protocol version 2.0 and starts a reader thread that polls for messages. When the base class
 * decodes the version reply it calls onVersionReceived, which sends a call-status subscription
 * stamped with a transaction id. Replies are dispatched by method name and acted on only when
 * their id matches the stored one, and status notifications go to each registered CallListener on
 * the reader thread.
 */
package com.jalreren.s40.service;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.jalreren.s40.util.Logger;

import java.io.IOException;
import java.util.Vector;

public final class CallingServiceApi extends ServiceBaseApi implements VersionListener {
	
	private Vector callbacks = new Vector();

	/**
	 * One 2048-byte receive buffer reused for each incoming message, so a message must be fully
	 * decoded before the next receive.
	 */
	private final byte[] buffer = new byte[2048];

	private int callId = 0;
	
	/**
	 * Set by each subscription request and compared with the id in every reply.
	 */
	private short transactionId = 0;
	
	/**
	 * Indexed by status minus one, so valid codes run from 1 to 6.
	 */
	private final String[] statusNames = new String[] {"Call is coming", "Call is in setup phase",
			"Call is in remote alerting phase", "Call is active", "Call is held",
			"Call is terminated"};
		
	/**
	 * The reader starts last: readEvents checks the connection once on entry, so starting it
	 * before openConnection would make it exit at once.
	 */
	protected CallingServiceApi() {
		super();
		setListener(this);
		Logger.log("INFO", "CallingServiceAPI");
		openConnection("localmsg://nokia.call-handling");
		sendProtocolVersions("2.0");
		new CallingReaderThread(this).start();
	}
	
	/**
	 * Skips a leading string and only logs the call id; status 3, for instance, logs "Call is
	 * active" and is passed on. A status outside 1 to 6 throws before any listener runs, and the
	 * read loop drops the message.
	 */
	private void decodeCallNotify(DataDecoder decoder) throws IOException {
		Logger.log("INFO", "decodeCallNotifyResponse");
		decoder.getString(10);
		int callId = (int) decoder.getInteger(2);
		Logger.log("NETWORK", "call_id = " + callId);
		int status = (int) decoder.getInteger(2);
		Logger.log("NETWORK", "Status of the call = " + status + " - " + statusNames[status - 1]);
		for (int i = 0; i < callbacks.size(); ++i) {
			((CallListener) callbacks.elementAt(i)).onCallStatus(status);
		}
	}
	
	/**
	 * Ignores null and listeners already present by equals, so each is called once per
	 * notification.
	 */
	public final void addCallListener(CallListener listener) {
		if (null != listener && !callbacks.contains(listener)) {
				callbacks.addElement(listener);
		}
	}
	
	public final void removeCallListener(CallListener listener) {
		if (null != listener) {
			callbacks.removeElement(listener);
		}
	}

	public final void onVersionReceived() {		
		LocalMessageProtocolConnection connection = getMessageConnection();
		Logger.log("INFO", "subscribeCall");
		if (null != connection) {
			try {
				DataEncoder encoder = new DataEncoder("Conv-BEB");
				encoder.putStart(14, "event");
				encoder.put(13, "name", "CallStatusSubscribe");
				// The clock value modulo 255 gives an id from 0 to 254; at 1000 ms it is 235.
				transactionId = (short) (System.currentTimeMillis() % 255);
				Logger.log("NETWORK", "subscribeCall transid = " + transactionId);
				encoder.put(5, "trans_id", transactionId);
				encoder.put(11, "vendor_id", "Viber");
				encoder.put(0, "notify_support", true);
				encoder.putEnd(14, "event");
				byte[] data = encoder.getData();
				connection.send(data, 0, data.length);
				Logger.log("NETWORK", "Data is sent " + data.length);
			} catch (Exception e) {
				Logger.describeError(e, "CallingServiceAPI", "subscribeCall");
			}
		} else {
			Logger.log("INFO", "connection == null");
		}
		Logger.log("INFO", "onVersionReceived");
	}
	
	/**
	 * Loops while the base open flag stays set, which close clears; each pass sleeps 100 ms,
	 * yields, receives one message, reads its method name and hands the decoder to the matching
	 * handler.
	 */
	static void readEvents(CallingServiceApi callingAPI) {
		LocalMessageProtocolConnection connection = callingAPI.getMessageConnection();
		Logger.log("INFO", "readEvents");
		if (null != connection) {
			while (callingAPI.open) {
				try {
					Thread.sleep(100);
					Thread.yield();
					int dataLen = connection.receive(callingAPI.buffer);
					DataDecoder decoder = new DataDecoder("Conv-BEB", callingAPI.buffer, 0, dataLen);
					decoder.getStart(14);
					String method = decoder.getString(13);
					if (null == method) {
						Logger.log("INFO", "readEvents: method == null");
					} else {
						Logger.log("INFO", "readEvents: method = " + method);
					}
					if ("Common".equalsIgnoreCase(method)) {
						callingAPI.handleCommonEvent(decoder);
					} else if("CreateCall".equals(method)) {
						callingAPI.decodeCallResponse(decoder);
					} else if ("EndCall".equals(method)) {
						callingAPI.decodeEndResponse(decoder);
					} else if ("CallStatusSubscribe".equals(method)) {
						callingAPI.decodeSubscribeResponse(decoder);
					} else if ("CallStatusNotify".equals(method)) {
						callingAPI.decodeCallNotify(decoder);
					} else {
						Logger.log("INFO", "readEvents: METHOD_UNKNOWN");
					}
					// Closes the outer element after the handler has consumed its fields.
					decoder.getEnd(14);
				} catch (Exception e) {
					// failed messages are skipped silently; polling goes on
				}
			}
		}
	}
	
	/**
	 * On an "OK" reply with the expected id, skips one string and keeps the returned call id in
	 * the field.
	 */
	private void decodeCallResponse(DataDecoder decoder) throws IOException {
		Logger.log("INFO", "decodeCallResponse");
		short transId = (short) decoder.getInteger(5);
		Logger.log("NETWORK", "received transId = " + transId);
		if (transactionId == transId) {
			String status = decoder.getString(10);
			Logger.log("INFO", "status = " + status);
			if (status.equals("OK")) {
				decoder.getString(10);
				callId = (int) decoder.getInteger(2);
				Logger.log("INFO", "current callId = " + callId);
			}
		} else {
			Logger.log("INFO", "trying to handle incorrect response");
		}
	}
	
	/**
	 * Like the subscribe reply, only logs the status, and only when the transaction id matches.
	 */
	private void decodeEndResponse(DataDecoder decoder) throws IOException {
		Logger.log("INFO", "decodeEndResponse");
		short transId = (short) decoder.getInteger(5);
		Logger.log("NETWORK", "received transId = " + transId);
		if (transactionId == transId) {
			String status = decoder.getString(10);
			Logger.log("NETWORK", "status = " + status);
		} else {
			Logger.log("INFO", "trying to handle incorrect response");
		}
	}
	
	private void decodeSubscribeResponse(DataDecoder decoder) throws IOException {
		Logger.log("INFO", "decodeSubscribeResponse");
		short transId = (short) decoder.getInteger(5);
		Logger.log("NETWORK", "received transId = " + transId);
		if (transactionId == transId) {
			String status = decoder.getString(10);
			Logger.log("NETWORK", "status = " + status);
		} else {
			Logger.log("INFO", "trying to handle incorrect response");
		}
	}
	
}
