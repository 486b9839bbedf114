/*
 * Talks to the local contacts service over a ServiceConnection: getInstance opens the connection,
 * then getFirstContacts or getNextContacts encode a request, send it with request(), check the
 * reply status through extractKey and decode the returned list into Contact objects. sendRequest
 * opens the event group and writes the call name and transaction id, so each request method must
 * close that group itself before sending. Both request methods are synchronized, so calls on one
 * instance run one at a time.
 */
package com.zentarel.client;

import com.norvedex.net.service.ServiceConnection;
import com.zentarel.client.model.Contact;
import com.zentarel.client.model.ContactSource;
import com.zentarel.client.model.SearchFilter;
import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.util.Vector;

public final class ContactsService extends ServiceConnection {
	/**
	 * The position of a name is the key extractKey reports, so the order matters; only index 0,
	 * OK, counts as success.
	 */
	private static String[] ERROR_NAMES = { "OK", "MemoryError", "InvalidParameter", "RequestCancelled", "InsufficientPermissions", "TimeoutError", "SystemError", "Not allowed", "No SIM", "SIM not ready", "SIM PIN required", "SIM PIN2 required", "SIM PUK required", "SIM PUK2 required", "Security code required", "Contact ID invalid", "Text too long", "Entry not found", "Attribute limit exceeded" };
	private static String[] eventNames = { "Notify" };

	/**
	 * Returns an instance that is already open; an IOException from open() reaches the caller and
	 * no instance is returned.
	 */
	public static ContactsService getInstance() throws IOException {
		ContactsService service = new ContactsService();
		service.open();
		return service;
	}

	protected ContactsService() {
		super("localmsg://nokia.contacts", "1.0,2.[0-1]", eventNames);
	}

	protected final void open() throws IOException {
		super.open();
	}

	public final void close() {
		super.close();
	}

	public final synchronized Contact[] getFirstContacts(ContactSource[] sources, int numEntries, SearchFilter filter) throws IOException, ServiceException { // numEntries is not used; a single entry is requested
		// Build request:
		DataEncoder req = new DataEncoder("Conv-BEB");
		// Must run before any field is written, because it opens the event group that the
		// putEnd(14) call below closes.
		long request_id = sendRequest(req, "getFirst");
		req.putStart(16, "sources");
		{
			for (int i = 0; i < sources.length; ++i) {
				sources[i].writeTo(req);
			}
		}
		req.putEnd(16, "sources");
		req.put(7, "numEntries", 1L);
		req.putStart(15, "filter");
		if (filter != null) {
			// the filter has no fields to encode
		}
		req.putEnd(15, "filter");
		req.putEnd(14, "event");

		// Send request and wait for response:
		DataDecoder res = request(req.getData(), request_id);
		// Consumes the status string first; on any status other than OK it throws
		// ServiceException, so the contact list is read only after success.
		extractKey(res);

		// Read response:
		res.getStart(16);
		Vector body = new Vector();
		int type;
		type = res.getType();
		// Reads one contact per pass until getType reports 16 again; an IOException ends the loop
		// with the contacts read so far, and getEnd(16) is still called. An empty list gives a
		// zero-length array.
		while (type != 16) {
			try {
				Contact contact = new Contact();
				res.getStart(15);
				contact.decode(res);
				res.getEnd(15);
				body.addElement(contact);
				type = res.getType();
			} catch (IOException e) {
				break;
			}
		}
		res.getEnd(16);
		Contact[] contacts = new Contact[body.size()];
		body.copyInto(contacts);
		res.getEnd(14);
		return contacts;
	}

	public final synchronized Contact[] getNextContacts(ContactSource[] sources,
			Contact startEntry, SearchFilter filter, boolean includeStartEntry,
			int numEntries) throws IOException, ServiceException { // includeStartEntry and numEntries are not used

		// Build request:
		DataEncoder req = new DataEncoder("Conv-BEB");
		long request_id = sendRequest(req, "getNext");

		req.putStart(16, "sources");
		{
			for (int i = 0; i < sources.length; ++i) {
				sources[i].writeTo(req);
			}
		}
		req.putEnd(16, "sources");

		req.putStart(15, "startEntry");
		// startEntry must not be null; only its contact ID is encoded.
		req.put(11, "contactID", startEntry.getContactId());
		req.putEnd(15, "startEntry");

		req.putStart(15, "filter");
		if (filter != null) {
			// the filter has no fields to encode
		}
		req.putEnd(15, "filter");

		req.put(0, "includeStartEntry", false);
		req.put(7, "numEntries", 10L);
		req.putEnd(14, "event");

		// Send request and wait for response:
		DataDecoder res = request(req.getData(), request_id);
		extractKey(res);

		// Read response:
		res.getStart(16);
		Vector body = new Vector();
		int type;
		type = res.getType();
		while (type != 16) {
			try {
				Contact contact = new Contact();
				res.getStart(15);
				contact.decode(res);
				res.getEnd(15);
				body.addElement(contact);
				type = res.getType();
			} catch (IOException e) {
				break;
			}
		}
		res.getEnd(16);
		Contact[] contacts = new Contact[body.size()];
		body.copyInto(contacts);
		res.getEnd(14);
		return contacts;
	}

	// Writes the event header and returns the transaction id
	private long sendRequest(DataEncoder req, String call_name) throws IOException {
		checkOpen();
		req.putStart(14, "event");
		req.put(13, "name", call_name);
		long trans_id = nextRequestId();
		req.put(7, "trans_id", trans_id);
		return trans_id;
	}

	public final synchronized void onMessage(byte msg[]) {
		// events are ignored
	}

	/**
	 * Reads the status string, finds its index in ERROR_NAMES ignoring case and returns 0 for OK,
	 * otherwise throws. For example, timeouterror gives key 5 and the message TimeoutError, while
	 * an unlisted name gives key -1 and the name itself as the message.
	 */
	private static int extractKey(DataDecoder res) throws IOException, ServiceException {
		String name = res.getString(10);
		int key = -1;
		for (int i = 0; i < ERROR_NAMES.length; i++) {
			if (ERROR_NAMES[i].equalsIgnoreCase(name)) {
				key = i;
				break;
			}
		}
		switch (key) {
		case 0: // OK
			return key;
		default: // error or unknown status
			throw new ServiceException(key >= 0 ? ERROR_NAMES[key] : name, key);
		}
	}
}
