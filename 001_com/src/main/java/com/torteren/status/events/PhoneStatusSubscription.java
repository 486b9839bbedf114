package com.torteren.status.events;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.norvedex.net.service.ServiceConnection;

import java.io.IOException;

/**
 * Connection to the local phone-status service; decodes change notifications and answers state
 * queries, tracking whether a second SIM is present.
 */
public final class PhoneStatusSubscription extends ServiceConnection {

	private static final String[] EVENT_NAMES = new String[] {"ChangeNotify"};
	
	/**
	 * Static, so a dual-SIM detection by any instance affects how every instance decodes
	 * second-SIM fields.
	 */
	private static boolean dualSimEnabled = false;
	
	private StatusListener batteryListener;

	private StatusListener signalStrengthListener;

	private StatusListener networkStatusListener;

	private StatusListener simStatusListener;

	private StatusListener cellIdListener;

	private StatusListener wifiSignalListener;

	private StatusListener wifiStatusListener;

	private StatusListener umaSignalListener;

	private StatusListener umaStatusListener;

	private StatusListener networkTypeListener;

	private StatusListener usbStatusListener;

	private StatusListener bluetoothListener;

	private StatusListener bluetoothPairingListener;

	private StatusListener networkInfoListener;

	/**
	 * Opens the connection before querying SIM status, because the query calls checkOpen and needs
	 * a live service.
	 */
	public static PhoneStatusSubscription create() throws IOException {
		PhoneStatusSubscription subscription = new PhoneStatusSubscription();
		subscription.open();
		subscription.updateDualSimFlag();
		return subscription;
	}
	
	private PhoneStatusSubscription() {
		// Accepts service versions 1.0 through 1.4 and subscribes only to ChangeNotify events.
		super("localmsg://nokia.phone-status", "1.[0-4]", EVENT_NAMES); //NOI18N
		clearListeners();
	}
	
	/**
	 * Listeners are dropped after the connection closes so no callback can arrive with stale
	 * references.
	 */
	public final void close() {
		super.close();
		clearListeners();
	}
	
	private void clearListeners() {
		batteryListener = null;
		signalStrengthListener = null;
		networkStatusListener = null;
		simStatusListener = null;
		cellIdListener = null;
		wifiSignalListener = null;
		wifiStatusListener = null;
		umaSignalListener = null;
		umaStatusListener = null;
		networkTypeListener = null;
		usbStatusListener = null;
		bluetoothListener = null;
		bluetoothPairingListener = null;
		networkInfoListener = null;
	}

	/**
	 * Expects a struct holding the operation name, a status and a list of events; anything other
	 * than ChangeNotify with OK raises IOException.
	 */
	protected final void onMessage(byte[] message) throws IOException {
		DataDecoder dec = new DataDecoder("Conv-BEB", message, 0, message.length); //NOI18N
		
		dec.getStart(14);
		String op = dec.getString(13);
		String status = dec.getString(10);
		
		if (!op.equalsIgnoreCase("ChangeNotify") || !status.equalsIgnoreCase("OK")) { //NOI18N
			throw new IOException("Wrong method or status!"); //NOI18N
		}
		
		// <list> <event> (0..)
		dec.getStart(15);
		// Only the first event of the list is read; the closing getEnd calls rely on no further
		// items remaining.
		if (dec.listHasMoreItems()) {
			String eventName = dec.getName();

			// get list item
			dec.getStart(14);

			if (eventName.equalsIgnoreCase("battery")) { //NOI18N
				int level = (int) dec.getInteger(2);
				boolean charging = dec.getBoolean();
				BatteryStatus status2 = new BatteryStatus(level, charging);
			} else if (eventName.equalsIgnoreCase("signal_str")) { //NOI18N
				String[] signalStrength = {"", ""}; //NOI18N
				int strength = (int) dec.getInteger(2);
				signalStrength[0] = Integer.toString(strength);
				// Dual SIM has second field
				if (dec.getType() == 2 && dualSimEnabled) {
					strength = (int) dec.getInteger(2);
					signalStrength[1] = Integer.toString(strength);
				}
			} else if (eventName.equalsIgnoreCase("network_status")) { //NOI18N
				String[] status2 = {"", ""}; //NOI18N
				status2[0] = dec.getString(10);
				// Dual SIM has second field
				if (dec.getType() == 10 && dualSimEnabled) {
					status2[1] = dec.getString(10);
				}
			} else if (eventName.equalsIgnoreCase("sim_status")) { //NOI18N
				String[] status2 = {"", ""}; //NOI18N
				status2[0] = dec.getString(10);
				// Dual SIM has second field
				if (dec.getType() == 10) {
					status2[1] = dec.getString(10);
					if (!status2[1].equalsIgnoreCase("")) { //NOI18N
						dualSimEnabled = true;
					}
				}
			} else if (eventName.equalsIgnoreCase("cell_id")) { //NOI18N
				String[] id = {"", ""}; //NOI18N
				// Cell ids are read as a wider integer type, so they are kept as long rather than
				// int.
				long cellId = dec.getInteger(7);
				id[0] = Long.toString(cellId);
				// Dual SIM has second field
				if (dec.getType() == 7 && dualSimEnabled) {
					cellId = dec.getInteger(7);
					id[1] = Long.toString(cellId);
				}
			} else if (eventName.equalsIgnoreCase("wifi_signal_strength")) { //NOI18N
				String status2 = dec.getString(10);
				int signalStrength = (int) dec.getInteger(2);
			} else if (eventName.equalsIgnoreCase("wifi_status")) { //NOI18N
				boolean status2;
				status2 = dec.getBoolean();
			} else if (eventName.equalsIgnoreCase("uma_signal_strength")) { //NOI18N
				String status2 = dec.getString(10);
				int signalStrength = (int) dec.getInteger(2);
			} else if (eventName.equalsIgnoreCase("uma_status")) { //NOI18N
				boolean status2;
				status2 = dec.getBoolean();
			} else if (eventName.equalsIgnoreCase("network_type")) { //NOI18N
				String networkType = dec.getString(10);
			} else if (eventName.equalsIgnoreCase("usb_status")) { //NOI18N
				boolean status2;
				status2 = dec.getBoolean();
			} else if (eventName.equalsIgnoreCase("bluetooth")) { //NOI18N
				boolean status2;
				status2 = dec.getBoolean();
			} else if (eventName.equalsIgnoreCase("bluetooth_pairing")) { //NOI18N
				boolean status2 = dec.getBoolean();
				int numDevices = (int) dec.getInteger(2);
			} else if (eventName.equalsIgnoreCase("network_info")) { //NOI18N
				int status2 = (int) dec.getInteger(5);
				String operator = dec.getString(10);
				String cell = dec.getString(10);
				int prevStatus = (int) dec.getInteger(5);
				String prevOperator = dec.getString(10);
				String prevCell = dec.getString(10);
			}
			else {
				// Any unrecognised event name aborts decoding of the whole message.
				throw new IOException("Unknown element!"); //NOI18N
			}
			// Each branch must consume exactly its event's fields, or this closing call meets the
			// wrong element.
			dec.getEnd(14);
		}
		//</list> <event>
		dec.getEnd(15);
		dec.getEnd(14);
	}
	
	/**
	 * Requests current signal strength status from Phone-status service
	 * @return signal strength status
	 * @throws IOException if service is closed, or the operation fails
	 */
	public final synchronized String[] getCurrentState() throws IOException {
		return isSupported("CurrentStateOnly"); //NOI18N
	}
	
	/**
	 * Requests current signal strength status from Phone-status service
	 * @return signal strength status
	 * @throws IOException if service is closed, or the operation fails
	 */
	private String[] isSupported(String method) throws IOException {
		// Builds a Query for the current signal strength and returns one string per SIM, with the
		// second left empty on single-SIM phones.
		DataEncoder enc = new DataEncoder("Conv-BEB"); //NOI18N
		putEventName(enc, "Query"); //NOI18N
		putSubscription(method, "signal_str", enc); //NOI18N
		enc.putEnd(14, "event"); //NOI18N
		DataDecoder dec = request(enc.getData(), nextRequestId());
		extractKey(dec);
		// Get subscriptions <list>
		dec.getStart(15);
		String[] supported = {"", ""}; //NOI18N
		// Get subscription <struct>
		if (dec.listHasMoreItems()) {
			dec.getStart(14);
			int id = (int) dec.getInteger(2);
			supported[0] = String.valueOf(id);
			// A failed read of the second SIM value is ignored and leaves its slot empty.
			if (dec.getType() == 2 && dualSimEnabled) {
				try {
					id = (int) dec.getInteger(2);
					supported[1] = String.valueOf(id);
				}
				catch (Exception ex) {
					// the second SIM value is optional
				}
			}
			dec.getEnd(14);
		}
		// </struct>
		dec.getEnd(15);
		// </eventMsg>
		dec.getEnd(14);
		// An empty list from the service yields two empty strings.
		return supported;
	}
	
	/**
	 * Requests current Sim status from Phone status service
	 * @return array of Sim status strings
	 * @throws IOException if service is closed, or the operation fails
	 */
	private synchronized String[] querySimStatus() throws IOException {
		// Returns SIM status strings; the second is empty unless the phone reports a second SIM
		// field.
		DataEncoder enc = new DataEncoder("Conv-BEB"); //NOI18N
		putEventName(enc, "Query"); //NOI18N
		putSubscription("CurrentStateOnly", "sim_status", enc); //NOI18N
		enc.putEnd(14, "event"); //NOI18N
		DataDecoder dec = request(enc.getData(), nextRequestId());
		extractKey(dec);
		// Get subscriptions <list>
		dec.getStart(15);
		String[] sim = {"", ""}; //NOI18N
		
		// Get subscription <struct>
		if (dec.listHasMoreItems()) {
			dec.getStart(14);
			// 1st SIM
			sim[0] = dec.getString(10);
			// Dual SIM phones have second field
			if (dec.getType() == 10) {
				sim[1] = dec.getString(10);
			}
			dec.getEnd(14);
		}
		//</list> <id>
		dec.getEnd(15);
		//</eventMsg>
		dec.getEnd(14);
		return sim;
	}
	
	/**
	 * Requests current Wifi signal strength status from Phone status service
	 * @return WIFI signal status
	 * @throws IOException if service is closed, or the operation fails
	 */
	public final WifiStatus getWifiSignalStrength() throws IOException {
		DataEncoder enc = new DataEncoder("Conv-BEB"); //NOI18N
		putEventName(enc, "Query"); //NOI18N
		putSubscription("CurrentStateOnly", "wifi_signal_strength", enc); //NOI18N
		enc.putEnd(14, "event"); //NOI18N
		DataDecoder dec = request(enc.getData(), nextRequestId());
		extractKey(dec);
		dec.getStart(15);
		// These defaults are returned when the service reports no Wi-Fi item.
		String status = "NotConnected";  //NOI18N
		int signalStrength = 0;
		if (dec.listHasMoreItems()) {
			dec.getStart(14);
			status = dec.getString(10);
			signalStrength = (int)dec.getInteger(2);
			dec.getEnd(14);
		}
		dec.getEnd(15);
		dec.getEnd(14);
		WifiStatus wifiStatus = new WifiStatus(status, signalStrength);
		return wifiStatus;
	}
	
	/**
	 * On a query failure the flag keeps its previous value and the error is only printed.
	 */
	private synchronized void updateDualSimFlag() {
		try {
			if (querySimStatus()[1].equalsIgnoreCase("")) {
				dualSimEnabled = false;
			}
			else {
				dualSimEnabled = true;
			}
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Reads the reply status field, which must be consumed before the subscriptions list; any
	 * value other than OK raises IOException.
	 */
	private static void extractKey(DataDecoder dec) throws IOException {
		String status = dec.getString(10);
		if (!status.equalsIgnoreCase("OK")) { //NOI18N
			throw new IOException("Status is '" + status + "'"); //NOI18N
		}
	}
	
	private static void putSubscription(String method, String requestType, DataEncoder message) throws IOException {
		message.putStart(15, "subscriptions"); //NOI18N
		message.put(10, requestType, method);
		message.putEnd(15, "subscriptions"); //NOI18N
	}
	
	/**
	 * Leaves the event struct open; callers close it with putEnd after adding subscriptions.
	 */
	private void putEventName(DataEncoder message, String name) throws IOException {
		checkOpen();
		message.putStart(14, "event"); //NOI18N
		message.put(13, "name", name); //NOI18N
	}
}
