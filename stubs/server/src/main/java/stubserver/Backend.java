/*
 * Stand-in for the app's messaging backend (register, main, streaming and share services), written from
 * the calls the code makes (002 com/jalreren/s40/viberapi, 001 com/jalreren/s40/api). It keeps users by
 * udid, relays messages between running copies of the app over their streams, stores uploads and keeps
 * groups. Users and groups are kept in STATE/backend.properties and uploads in STATE/objects across
 * restarts; queued messages live in memory only.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers each call only on the service host that the SERVICE table assigns to it, and runs it
 * under this object's lock. A device first calls register, which keeps the number as pending and
 * prints a random four-digit code that may also be written to a file. Activate then moves the
 * number to the device, gives it a device key, and pushes the new number to users whose shared
 * address book holds it; main and share calls work only after that. Sent messages wait in each
 * recipient's in-memory inbox until acknowledged, and are also pushed as chunked XML lines on the
 * recipient's open stream, after the sender's reply has gone out. Active users and groups are
 * written to a properties file after changes. Uploads are assembled in memory per udid and seq,
 * checked against the given size and MD5, and stored as files named by nextId; a daemon thread
 * writes a blank chunk to every open stream every 30 seconds.
 */
public class Backend {

	/** Which service host answers which call. */
	private static final Map SERVICE = new HashMap();
	static {
		String[][] calls = {
			{ "register", "register", "activate", "get_default_country", "deactivate", "update_phone" },
			{ "share", "file_upload", "verify_chunk_upload", "photo_upload", "file_download", "photo_download" },
			{ "main", "send_text", "send_text_to_group", "send_media", "send_media_to_group", "get_recent_messages",
				"message_received_ack", "message_delivered_ack", "message_read", "is_registered_number",
				"share_address_book", "user_is_typing", "update_user_name", "update_user_photo", "create_group",
				"get_group_info", "add_member_to_group", "leave_group", "rename_group", "conversation_state_read",
				"group_state_read", "group_user_is_typing", "group_changed_ack", "mute_group" } };
		for (int s = 0; s < calls.length; s++) {
			for (int c = 1; c < calls[s].length; c++) {
				SERVICE.put(calls[s][c], calls[s][0]);
			}
		}
	}

	/** get_default_country: mobile country code -> ISO code, dialling code, name. */
	private static final String[][] COUNTRIES = { { "202", "GR", "30", "Greece" }, { "204", "NL", "31", "Netherlands" },
		{ "206", "BE", "32", "Belgium" }, { "208", "FR", "33", "France" }, { "214", "ES", "34", "Spain" },
		{ "222", "IT", "39", "Italy" }, { "228", "CH", "41", "Switzerland" }, { "232", "AT", "43", "Austria" },
		{ "234", "GB", "44", "United Kingdom" }, { "238", "DK", "45", "Denmark" }, { "240", "SE", "46", "Sweden" },
		{ "242", "NO", "47", "Norway" }, { "244", "FI", "358", "Finland" }, { "250", "RU", "7", "Russia" },
		{ "255", "UA", "380", "Ukraine" }, { "260", "PL", "48", "Poland" }, { "262", "DE", "49", "Germany" },
		{ "268", "PT", "351", "Portugal" }, { "286", "TR", "90", "Turkey" }, { "302", "CA", "1", "Canada" },
		{ "310", "US", "1", "United States" }, { "334", "MX", "52", "Mexico" }, { "404", "IN", "91", "India" },
		{ "425", "IL", "972", "Israel" }, { "440", "JP", "81", "Japan" }, { "450", "KR", "82", "South Korea" },
		{ "460", "CN", "86", "China" }, { "505", "AU", "61", "Australia" }, { "530", "NZ", "64", "New Zealand" },
		{ "602", "EG", "20", "Egypt" }, { "655", "ZA", "27", "South Africa" }, { "722", "AR", "54", "Argentina" },
		{ "724", "BR", "55", "Brazil" } };

	static final class User {
		String udid, phone = "", idd = "", key = "", name = "", photo = "", push = "";
		String code, newPhone, newIdd;
		boolean active;
		/** The shared address book: canonical number -> the number as the user's phone has it. */
		Map book;
		String gennum;
		List inbox = new ArrayList();
		List receipts = new ArrayList();
		List changes = new ArrayList(); // tokens of the group changes pushed and not yet acknowledged
		Stream stream;
	}

	static final class Msg {
		String token, from, fromUdid, group, text, seq, lat, lon, time, objectId, thumb;
		int type;
		boolean receipted;
	}

	static final class Group {
		String id, name;
		List members = new ArrayList();
	}

	/** One open stream reply: each event is a chunk holding one XML line. */
	static final class Stream {
		private final Socket socket;
		private final OutputStream out;
		private boolean dead;

		Stream(Socket socket, OutputStream out) {
			this.socket = socket;
			this.out = out;
		}

		synchronized void chunk(String s) {
			if (dead) {
				return;
			}
			try {
				byte[] b = s.getBytes("UTF-8");
				out.write((Integer.toHexString(b.length) + "\r\n").getBytes("US-ASCII"));
				out.write(b);
				out.write("\r\n".getBytes("US-ASCII"));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		synchronized void close() {
			dead = true;
			try {
				socket.close();
			} catch (IOException ignore) {
			}
		}
	}

	private final File store, objects;
	private final String smsFile;
	private final SecureRandom random = new SecureRandom();
	private long lastId = System.currentTimeMillis();
	private final Map users = new HashMap(); // udid -> User
	private final Map phones = new HashMap(); // canonical number -> active User
	private final Map groups = new HashMap(); // id -> Group
	private final Map uploads = new HashMap(); // udid/seq -> bytes so far

	public Backend(File state, String smsFile) throws IOException {
		this.store = new File(state, "backend.properties");
		this.objects = new File(state, "objects");
		this.smsFile = smsFile;
		objects.mkdirs();
		load();
		Thread beat = new Thread(new Runnable() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						return;
					}
					heartbeat();
				}
			}
		}, "stub-heartbeat");
		beat.setDaemon(true);
		beat.start();
	}

	/** A call /1/{call} on the service host {svc}.api.*. */
	StubServer.Resp call(String svc, String call, StubServer.Req r) throws Exception {
		if (!svc.equals(SERVICE.get(call))) {
			return StubServer.text(404, "no call " + call + " on " + svc);
		}
		synchronized (this) {
			if (svc.equals("register")) {
				return register(call, r);
			}
			if (call.equals("file_download") || call.equals("photo_download")) {
				String id = String.valueOf(r.p("object_id"));
				File f = new File(objects, id);
				if (!id.matches("\\d+") || !f.isFile() || (call.equals("file_download") && !"media".equals(r.p("bucket")))) {
					return StubServer.text(404, "no such object");
				}
				return new StubServer.Resp(200, "image/jpeg", read(f));
			}
			User u = active(r.p("udid"));
			if (u == null) {
				return StubServer.text(401, "unknown device");
			}
			return svc.equals("share") ? share(call, u, r) : main(call, u, r);
		}
	}

	// ---- register.api ----

	private StubServer.Resp register(String call, StubServer.Req r) throws Exception {
		String udid = r.p("udid");
		User u = udid == null ? null : (User) users.get(udid);
		if (call.equals("register")) {
			String idd = digits(r.p("country_idd_code"));
			String number = digits(r.p("phone_number")).replaceFirst("^0+", "");
			if (udid == null || udid.length() == 0 || idd.length() == 0 || idd.length() > 4 || number.length() < 4
					|| number.length() > 14) {
				return xml(status(200) + cdata("error_message", "Invalid phone number"));
			}
			if (u == null) {
				u = new User();
				u.udid = udid;
				users.put(udid, u);
			}
			u.newIdd = idd;
			u.newPhone = idd + number;
			u.code = String.valueOf(1000 + random.nextInt(9000));
			u.push = r.p("push_token") == null ? u.push : r.p("push_token");
			sms(u.newPhone, "Your activation code for the app: " + u.code);
			return xml(status(1));
		}
		if (call.equals("activate")) {
			if (u == null || u.code == null || !u.code.equals(r.p("activation_code"))) {
				return xml(status(0) + cdata("error_message", "Wrong activation code"));
			}
			User old = (User) phones.get(u.newPhone);
			if (old != null && old != u) {
				// the number moved to this device: the old one is told it is no longer registered
				push(old, status(4));
				remove(old);
				if (old.stream != null) {
					old.stream.close();
				}
			} else if (u.active) {
				remove(u);
				users.put(u.udid, u);
			}
			u.phone = u.newPhone;
			u.idd = u.newIdd;
			u.code = null;
			u.key = hex(16);
			u.active = true;
			phones.put(u.phone, u);
			save();
			for (Iterator i = phones.values().iterator(); i.hasNext();) {
				User v = (User) i.next();
				if (v != u && v.book != null && v.book.containsKey(u.phone)) {
					v.gennum = v.stream == null ? null : v.gennum; // not listening: its next stream asks for the book again
					push(v, "<registered_numbers><Item>" + cdata("original_number", (String) v.book.get(u.phone))
							+ el("canonized_number", u.phone) + el("download_id", u.photo) + "</Item></registered_numbers>");
				}
			}
			return xml(status(1) + el("device_key", u.key));
		}
		if (call.equals("get_default_country")) {
			for (int i = 0; i < COUNTRIES.length; i++) {
				if (COUNTRIES[i][0].equals(r.p("mcc"))) {
					return xml(status(1) + el("country_code", COUNTRIES[i][1]) + el("country_idd_code", COUNTRIES[i][2])
							+ cdata("country_name", COUNTRIES[i][3]));
				}
			}
			return xml(status(0));
		}
		if (call.equals("deactivate")) {
			if (u == null || !u.active || !u.key.equals(r.p("device_key"))) {
				return xml(status(0));
			}
			remove(u);
			save();
			return xml(status(1));
		}
		// update_phone: a new push token
		if (u == null) {
			return xml(status(0));
		}
		u.push = String.valueOf(r.p("push_token"));
		save();
		return xml(status(1));
	}

	// ---- main.api ----

	private StubServer.Resp main(String call, User u, StubServer.Req r) throws Exception {
		Element req = parse(r.body);
		if (call.startsWith("send_")) {
			final Msg m = new Msg();
			final List to = new ArrayList();
			m.token = nextId();
			m.from = u.phone;
			m.fromUdid = u.udid;
			m.type = call.startsWith("send_media") ? 1 : 0;
			m.text = tag(req, "text") == null ? "" : tag(req, "text");
			m.seq = number(tag(req, "seq"));
			Element loc = req == null ? null : (Element) req.getElementsByTagName("location").item(0);
			m.lat = number(tag(loc, "lat"));
			m.lon = number(tag(loc, "lon"));
			m.time = now();
			if (m.type == 1) {
				m.objectId = String.valueOf(tag(req, "object_id")).trim();
				m.thumb = tag(req, "thumbnail") == null ? "" : tag(req, "thumbnail").trim();
				if (!m.objectId.matches("\\d+") || !new File(objects, m.objectId).isFile()) {
					return xml(status(0) + cdata("error_message", "No such uploaded object"));
				}
			}
			if (call.endsWith("_to_group")) {
				Group g = (Group) groups.get(String.valueOf(tag(req, "group_id")).trim());
				if (g == null || !g.members.contains(u.phone)) {
					return xml(status(0) + cdata("error_message", "Not a member of this group"));
				}
				m.group = g.id;
				for (int i = 0; i < g.members.size(); i++) {
					if (!g.members.get(i).equals(u.phone)) {
						to.add(phones.get(g.members.get(i)));
					}
				}
			} else {
				to.add(phones.get(canon(tag(req, "to_number"), u.idd)));
				if (to.get(0) == null) {
					return xml(status(4));
				}
			}
			// the reply goes out first; the recipients' copies follow it, as over a network
			StubServer.Resp sent = xml(status(1) + el("message_token", m.token) + el("seq", m.seq));
			sent.then = new Runnable() {
				public void run() {
					synchronized (Backend.this) {
						for (int i = 0; i < to.size(); i++) {
							deliver((User) to.get(i), m);
						}
					}
				}
			};
			return sent;
		}
		if (call.equals("get_recent_messages")) {
			StringBuffer one = new StringBuffer(), many = new StringBuffer(), done = new StringBuffer();
			for (int i = 0; i < u.inbox.size(); i++) {
				Msg m = (Msg) u.inbox.get(i);
				(m.group == null ? one : many).append("<Item>").append(item(m)).append("</Item>");
			}
			for (int i = 0; i < u.receipts.size(); i++) {
				String[] d = (String[]) u.receipts.get(i);
				done.append("<Item>").append(el("message_token", d[0])).append(el("time_delivered", d[1])).append("</Item>");
			}
			return xml(status(1) + "<messages>" + one + "</messages><group_messages>" + many
					+ "</group_messages><group_changed></group_changed><sysmessages></sysmessages><delivered>" + done + "</delivered>");
		}
		if (call.equals("message_received_ack")) {
			for (int i = 0; i < u.inbox.size(); i++) {
				Msg m = (Msg) u.inbox.get(i);
				if (m.token.equals(r.p("message_token"))) {
					u.inbox.remove(i);
					User from = active(m.fromUdid);
					if (!m.receipted && from != null) {
						m.receipted = true;
						String[] d = { m.token, now() };
						from.receipts.add(d);
						push(from, "<message_delivered>" + el("message_token", d[0]) + el("time_delivered", d[1]) + "</message_delivered>");
					}
					return xml(status(1));
				}
			}
			return xml(status(0));
		}
		if (call.equals("message_delivered_ack")) {
			for (int i = 0; i < u.receipts.size(); i++) {
				if (((String[]) u.receipts.get(i))[0].equals(r.p("message_token"))) {
					u.receipts.remove(i);
					return xml(status(1));
				}
			}
			return xml(status(0));
		}
		if (call.equals("group_changed_ack")) { // 001: a group change taken in (by the token it came with)
			return xml(status(u.changes.remove(String.valueOf(r.p("message_token"))) ? 1 : 0));
		}
		if (call.equals("message_read")) {
			return xml(status(r.p("message_token") == null ? 0 : 1));
		}
		if (call.equals("conversation_state_read")) { // 001: the chat with a peer is read up to last_token
			return xml(status(phones.containsKey(canon(r.p("peer_number"), u.idd)) && r.p("last_token") != null ? 1 : 0));
		}
		if (call.equals("is_registered_number")) {
			return xml(status(phones.containsKey(canon(r.p("number"), u.idd)) ? 3 : 4));
		}
		if (call.equals("share_address_book")) {
			return shareAddressBook(u, r, req);
		}
		if (call.equals("user_is_typing")) {
			User to = (User) phones.get(canon(r.p("to_number"), u.idd));
			if (to == null) {
				return xml(status(4));
			}
			push(to, "<user_is_typing>" + el("from_number", u.phone) + el("active", "1".equals(r.p("active")) ? "1" : "0") + "</user_is_typing>");
			return xml(status(1));
		}
		if (call.equals("update_user_name")) {
			u.name = tag(req, "newname") == null ? "" : tag(req, "newname");
			save();
			return xml(status(1));
		}
		if (call.equals("update_user_photo")) {
			String photo = tag(req, "photo_id") == null ? "" : tag(req, "photo_id").trim();
			if (photo.length() > 0 && !new File(objects, photo).isFile()) {
				return xml(status(0));
			}
			u.photo = photo;
			save();
			for (Iterator i = phones.values().iterator(); i.hasNext();) {
				User v = (User) i.next();
				if (v != u && v.book != null && v.book.containsKey(u.phone)) {
					push(v, "<update_photo>" + cdata("original_number", (String) v.book.get(u.phone)) + el("canonized_number", u.phone)
							+ el("download_id", u.photo) + "</update_photo>");
				}
			}
			return xml(status(1));
		}
		return group(call, u, r, req);
	}

	/** The numbers of the given address book that belong to users; remembered for later joins. */
	private StubServer.Resp shareAddressBook(User u, StubServer.Req r, Element req) throws Exception {
		Map book = new LinkedHashMap();
		boolean json = "json".equals(r.p("format"));
		if (json) {
			// 001: {"address_book_list":[{"name":"..","phone_list":["..",".."]},..],"gennum":N}
			String s = new String(r.body, "UTF-8");
			Matcher list = Pattern.compile("\"phone_list\":\\[([^\\]]*)\\]").matcher(s);
			while (list.find()) {
				Matcher n = Pattern.compile("\"([^\"]*)\"").matcher(list.group(1));
				while (n.find()) {
					book.put(canon(n.group(1), u.idd), n.group(1));
				}
			}
			Matcher g = Pattern.compile("\"gennum\":(\\d+)").matcher(s);
			u.gennum = g.find() ? g.group(1) : null;
		} else if (req != null) {
			List contacts = children((Element) req.getElementsByTagName("address_book_list").item(0), "Item");
			for (int i = 0; i < contacts.size(); i++) {
				List numbers = children((Element) ((Element) contacts.get(i)).getElementsByTagName("phone_list").item(0), "Item");
				for (int j = 0; j < numbers.size(); j++) {
					String n = ((Element) numbers.get(j)).getTextContent().trim();
					book.put(canon(n, u.idd), n);
				}
			}
			u.gennum = tag(req, "gennum") == null ? null : tag(req, "gennum").trim();
		}
		u.book = book;
		StringBuffer out = new StringBuffer();
		for (Iterator i = book.keySet().iterator(); i.hasNext();) {
			String canon = (String) i.next();
			User v = (User) phones.get(canon);
			if (v != null && v != u) {
				if (json) {
					out.append(out.length() > 0 ? "," : "").append("{\"original_number\":\"").append(book.get(canon))
							.append("\",\"canonized_number\":\"").append(canon).append("\",\"download_id\":\"").append(v.photo).append("\"}");
				} else {
					out.append("<Item>").append(cdata("original_number", (String) book.get(canon))).append(el("canonized_number", canon))
							.append(el("download_id", v.photo)).append("</Item>");
				}
			}
		}
		if (json) {
			return new StubServer.Resp(200, "application/json", ("[" + out + "]").getBytes("UTF-8"));
		}
		return xml(status(1) + "<registered_numbers>" + out + "</registered_numbers>");
	}

	private StubServer.Resp group(String call, User u, StubServer.Req r, Element req) throws Exception {
		if (call.equals("create_group")) {
			Group g = new Group();
			g.id = nextId();
			g.name = tag(req, "name") == null ? "" : tag(req, "name");
			g.members.add(u.phone);
			List items = children(req == null ? null : (Element) req.getElementsByTagName("members").item(0), "Item");
			for (int i = 0; i < items.size(); i++) {
				String n = canon(((Element) items.get(i)).getTextContent(), u.idd);
				if (phones.containsKey(n) && !g.members.contains(n)) {
					g.members.add(n);
				}
			}
			if (g.members.size() < 2) {
				return xml(status(0) + cdata("error_message", "No registered members"));
			}
			groups.put(g.id, g);
			save();
			for (int i = 1; i < g.members.size(); i++) {
				// each member is told that it was added; the others it learns from get_group_info
				Group one = new Group();
				one.id = g.id;
				one.name = g.name;
				one.members.add(g.members.get(i));
				groupChanged(one, 1, (String) g.members.get(i), u);
			}
			return xml(status(1) + el("group_id", g.id));
		}
		String id = call.equals("rename_group") ? tag(req, "group_id") : r.p(call.equals("group_user_is_typing") ? "to_group_id" : "group_id");
		Group g = (Group) groups.get(id == null ? "" : id.trim());
		if (g == null || !g.members.contains(u.phone)) {
			return xml(status(0));
		}
		if (call.equals("group_user_is_typing")) {
			for (int i = 0; i < g.members.size(); i++) {
				if (!g.members.get(i).equals(u.phone)) {
					push((User) phones.get(g.members.get(i)), "<group_user_is_typing>" + el("from_number", u.phone) + el("group_id", g.id)
							+ el("active", "1".equals(r.p("active")) ? "1" : "0") + "</group_user_is_typing>");
				}
			}
			return xml(status(1));
		}
		if (call.equals("mute_group")) { // 001: a member mutes (mute=1) or unmutes it; this server sends no pushes to mute
			return xml(status(1));
		}
		if (call.equals("group_state_read")) {
			return xml(status(r.p("last_token") == null ? 0 : 1));
		}
		if (call.equals("get_group_info")) {
			StringBuffer members = new StringBuffer();
			for (int i = 0; i < g.members.size(); i++) {
				User v = (User) phones.get(g.members.get(i));
				if (v != u) {
					members.append("<Item>").append(el("phone_number", v.phone)).append(cdata("name", v.name))
							.append(el("download_id", v.photo)).append("</Item>");
				}
			}
			return xml(status(1) + el("group_id", g.id) + cdata("group_name", g.name) + "<members>" + members + "</members>");
		}
		if (call.equals("add_member_to_group")) {
			String n = canon(r.p("member"), u.idd);
			if (!phones.containsKey(n) || g.members.contains(n)) {
				return xml(status(0));
			}
			g.members.add(n);
			save();
			groupChanged(g, 1, n, u);
			return xml(status(1));
		}
		if (call.equals("leave_group")) {
			g.members.remove(u.phone);
			if (g.members.isEmpty()) {
				groups.remove(g.id);
			}
			save();
			groupChanged(g, 2, u.phone, u);
			return xml(status(1));
		}
		// rename_group
		g.name = tag(req, "newname") == null ? "" : tag(req, "newname");
		save();
		groupChanged(g, 0, u.phone, u);
		return xml(status(1));
	}

	/**
	 * Tells the other members: type 0 renamed, 1 member added (the added one gets flag 1 and the number of
	 * the one who added it), 2 member left. Each change carries a token, which the 001 client acknowledges.
	 */
	private void groupChanged(Group g, int type, String phone, User by) {
		for (int i = 0; i < g.members.size(); i++) {
			String m = (String) g.members.get(i);
			if (!m.equals(by.phone)) {
				String token = nextId();
				((User) phones.get(m)).changes.add(token);
				push((User) phones.get(m), "<group_changed>" + el("message_token", token) + el("group_id", g.id)
						+ el("message_type", String.valueOf(type))
						+ el("phone_number", type == 1 && m.equals(phone) ? by.phone : phone) + cdata("group_name", g.name)
						+ el("time_changed", now()) + el("flags", type == 1 && m.equals(phone) ? "1" : "0") + "</group_changed>");
			}
		}
	}

	// ---- share.api ----

	private StubServer.Resp share(String call, User u, StubServer.Req r) throws Exception {
		String key = u.udid + "/" + r.p("seq");
		ByteArrayOutputStream have = (ByteArrayOutputStream) uploads.get(key);
		if (call.equals("verify_chunk_upload")) {
			return xml(status(have != null && String.valueOf(have.size()).equals(r.p("size")) ? 1 : 0));
		}
		byte[] data = filePart(r);
		long size = r.p("filesize") == null || !r.p("filesize").matches("\\d+") ? -1 : Long.parseLong(r.p("filesize"));
		if (data == null || size <= 0 || r.p("checksum") == null) {
			return xml(status(0) + cdata("error_message", "Bad upload"));
		}
		if (call.equals("photo_upload")) {
			return stored(data, size, r.p("checksum"));
		}
		// file_upload: one chunk at offset; 2 while more is due, 1 with the object id after the last one
		String off = String.valueOf(r.p("offset"));
		if (!off.matches("\\d+") || Long.parseLong(off) > (have == null ? 0 : have.size())) {
			uploads.remove(key);
			return xml(status(0) + cdata("error_message", "Bad offset"));
		}
		int at = Integer.parseInt(off);
		if (have == null || at < have.size()) {
			byte[] kept = have == null ? new byte[0] : Arrays.copyOf(have.toByteArray(), at);
			have = new ByteArrayOutputStream();
			have.write(kept);
		}
		have.write(data);
		if (have.size() < size) {
			uploads.put(key, have);
			return xml(status(2));
		}
		uploads.remove(key);
		return stored(have.toByteArray(), size, r.p("checksum"));
	}

	/** Keeps a whole upload whose size and MD5 match what the client said. */
	private StubServer.Resp stored(byte[] data, long size, String checksum) throws Exception {
		if (data.length != size || !hex(MessageDigest.getInstance("MD5").digest(data)).equalsIgnoreCase(checksum)) {
			return xml(status(0) + cdata("error_message", "Size or checksum mismatch"));
		}
		String id = nextId();
		FileOutputStream out = new FileOutputStream(new File(objects, id));
		out.write(data);
		out.close();
		return xml(status(1) + el("object_id", id));
	}

	/** The file part of a multipart/form-data body. */
	private static byte[] filePart(StubServer.Req r) throws IOException {
		String type = String.valueOf(r.headers.get("content-type"));
		int b = type.indexOf("boundary=");
		if (b < 0) {
			return null;
		}
		String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		byte[] body = r.body;
		byte[] delim = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		int p = indexOf(body, ("--" + boundary).getBytes("ISO-8859-1"), 0);
		while (p >= 0) {
			int head = p + boundary.length() + 2;
			int data = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), head);
			int end = data < 0 ? -1 : indexOf(body, delim, data + 4);
			if (end < 0) {
				return null;
			}
			if (new String(body, head, data - head, "ISO-8859-1").indexOf("filename=") >= 0) {
				return Arrays.copyOfRange(body, data + 4, end);
			}
			p = end + 2;
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] what, int from) {
		for (int i = from; i <= a.length - what.length; i++) {
			int j = 0;
			while (j < what.length && a[i + j] == what[j]) {
				j++;
			}
			if (j == what.length) {
				return i;
			}
		}
		return -1;
	}

	// ---- streaming.api ----

	/**
	 * GET /1/stream: a chunked reply that stays open; events are pushed as they happen. It starts with a
	 * challenge, then asks for the address book when the server has none of the given revision, else says
	 * connected. An unknown device gets status 4 (deactivated).
	 */
	void stream(StubServer.Req r, Socket socket, InputStream in, OutputStream out) throws IOException {
		out.write("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nTransfer-Encoding: chunked\r\n\r\n".getBytes("US-ASCII"));
		out.flush();
		Stream st = new Stream(socket, out);
		User u;
		synchronized (this) {
			u = active(r.p("udid"));
			if (u == null) {
				st.chunk("<response>" + status(4) + "</response>\n");
				st.chunk("");
				return;
			}
			if (u.stream != null) {
				u.stream.close();
			}
			u.stream = st;
			push(u, el("challenge", hex(16)));
			boolean share = u.book == null || !String.valueOf(r.p("gennum")).equals(u.gennum);
			push(u, share ? el("should_share_address_book", "1") : el("connected", "1"));
		}
		try {
			while (in.read() >= 0) {
			}
		} catch (IOException e) {
			// the client went away
		}
		synchronized (this) {
			if (u.stream == st) {
				u.stream = null;
			}
		}
		st.close();
	}

	/**
	 * One event line on the user's stream, if open. The stream is read line by line, so a line break in a
	 * text travels as a carriage return there (get_recent_messages keeps it).
	 */
	private void push(User u, String event) {
		if (u != null && u.stream != null) {
			u.stream.chunk("<response>" + event.replace('\n', '\r') + "</response>\n");
		}
	}

	/** Lines the client drops, so a stream whose client is gone is noticed. */
	private synchronized void heartbeat() {
		for (Iterator i = users.values().iterator(); i.hasNext();) {
			User u = (User) i.next();
			if (u.stream != null) {
				u.stream.chunk("\r\n");
			}
		}
	}

	synchronized void closeStreams() {
		for (Iterator i = users.values().iterator(); i.hasNext();) {
			User u = (User) i.next();
			if (u.stream != null) {
				u.stream.close();
			}
		}
	}

	// ---- users, messages ----

	private User active(String udid) {
		User u = udid == null ? null : (User) users.get(udid);
		return u != null && u.active ? u : null;
	}

	private void deliver(User to, Msg m) {
		if (to != null) {
			to.inbox.add(m);
			String event = m.group == null ? "message_received" : "group_message_received";
			push(to, "<" + event + ">" + item(m) + "</" + event + ">");
		}
	}

	private static String item(Msg m) {
		String s = el("message_token", m.token) + el("message_type", String.valueOf(m.type)) + cdata("text", m.text)
				+ el("phone_number", m.from) + el("flags", "0") + el("message_seq", m.seq) + el("time_sent", m.time)
				+ "<location>" + el("lat", m.lat) + el("lon", m.lon) + "</location>";
		if (m.group != null) {
			s += el("group_id", m.group);
		}
		if (m.type == 1) {
			s += el("bucket_name", "media") + el("download_id", m.objectId) + el("thumbnail", m.thumb);
		}
		return s;
	}

	/** A deactivated or replaced user leaves: out of its groups, its contacts told. A deactivating device's
	 * open stream is left to the app to stop; only a replaced one is closed (by activate). */
	private void remove(User u) {
		users.remove(u.udid);
		if (phones.get(u.phone) == u) {
			phones.remove(u.phone);
		}
		u.active = false;
		for (Iterator i = new ArrayList(groups.values()).iterator(); i.hasNext();) {
			Group g = (Group) i.next();
			if (g.members.remove(u.phone)) {
				if (g.members.isEmpty()) {
					groups.remove(g.id);
				}
				groupChanged(g, 2, u.phone, u);
			}
		}
		for (Iterator i = phones.values().iterator(); i.hasNext();) {
			User v = (User) i.next();
			if (v.book != null && v.book.containsKey(u.phone)) {
				push(v, "<unregistered_numbers>" + cdata("Item", (String) v.book.get(u.phone)) + "</unregistered_numbers>");
			}
		}
	}

	/** A number in international digits: "+.." and "00.." as they are, "0.." and short forms in the user's country. */
	private String canon(String number, String idd) {
		String n = number == null ? "" : number.trim();
		String d = digits(n);
		if (n.startsWith("+")) {
			return d;
		}
		if (d.startsWith("00")) {
			return d.substring(2);
		}
		if (d.startsWith("0")) {
			return idd + d.substring(1);
		}
		return phones.containsKey(d) ? d : idd + d;
	}

	private void sms(String phone, String text) throws IOException {
		System.out.println("SMS to +" + phone + ": " + text);
		if (smsFile != null) {
			File f = new File(smsFile.replace("%s", phone));
			File tmp = new File(f.getPath() + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(text.getBytes("UTF-8"));
			out.close();
			if (!tmp.renameTo(f)) {
				f.delete();
				tmp.renameTo(f);
			}
		}
	}

	private synchronized String nextId() {
		lastId = Math.max(lastId + 1, System.currentTimeMillis());
		return String.valueOf(lastId);
	}

	private void save() throws IOException {
		Properties p = new Properties();
		for (Iterator i = phones.values().iterator(); i.hasNext();) {
			User u = (User) i.next();
			String k = "u." + u.udid + ".";
			p.setProperty(k + "phone", u.phone);
			p.setProperty(k + "idd", u.idd);
			p.setProperty(k + "key", u.key);
			p.setProperty(k + "name", u.name);
			p.setProperty(k + "photo", u.photo);
			p.setProperty(k + "push", u.push);
		}
		for (Iterator i = groups.values().iterator(); i.hasNext();) {
			Group g = (Group) i.next();
			p.setProperty("g." + g.id + ".name", g.name);
			StringBuffer m = new StringBuffer();
			for (int j = 0; j < g.members.size(); j++) {
				m.append(j > 0 ? "," : "").append(g.members.get(j));
			}
			p.setProperty("g." + g.id + ".members", m.toString());
		}
		File tmp = new File(store.getPath() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		p.store(out, "stand-in backend: users and groups");
		out.close();
		if (!tmp.renameTo(store)) {
			store.delete();
			tmp.renameTo(store);
		}
	}

	private void load() throws IOException {
		if (!store.isFile()) {
			return;
		}
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(store);
		p.load(in);
		in.close();
		for (Iterator i = p.keySet().iterator(); i.hasNext();) {
			String k = (String) i.next();
			if (k.startsWith("u.") && k.endsWith(".phone")) {
				User u = new User();
				u.udid = k.substring(2, k.length() - 6);
				String b = "u." + u.udid + ".";
				u.phone = p.getProperty(k);
				u.idd = p.getProperty(b + "idd", "");
				u.key = p.getProperty(b + "key", "");
				u.name = p.getProperty(b + "name", "");
				u.photo = p.getProperty(b + "photo", "");
				u.push = p.getProperty(b + "push", "");
				u.active = true;
				users.put(u.udid, u);
				phones.put(u.phone, u);
			} else if (k.startsWith("g.") && k.endsWith(".members")) {
				Group g = new Group();
				g.id = k.substring(2, k.length() - 8);
				g.name = p.getProperty("g." + g.id + ".name", "");
				g.members.addAll(Arrays.asList(p.getProperty(k).split(",")));
				groups.put(g.id, g);
			}
		}
	}

	// ---- XML and small helpers ----

	private static Element parse(byte[] body) {
		if (body.length == 0) {
			return null;
		}
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/** The text of the first element of that name under e, or null. */
	private static String tag(Element e, String name) {
		Node n = e == null ? null : e.getElementsByTagName(name).item(0);
		return n == null ? null : n.getTextContent();
	}

	private static List children(Element e, String name) {
		List l = new ArrayList();
		NodeList c = e == null ? null : e.getChildNodes();
		for (int i = 0; c != null && i < c.getLength(); i++) {
			if (c.item(i) instanceof Element && c.item(i).getNodeName().equals(name)) {
				l.add(c.item(i));
			}
		}
		return l;
	}

	/** Replies carry no XML declaration: the client's parser wants the elements only. */
	private static StubServer.Resp xml(String inner) throws IOException {
		return new StubServer.Resp(200, "text/xml; charset=UTF-8", ("<response>" + inner + "</response>").getBytes("UTF-8"));
	}

	private static String status(int s) {
		return el("status", String.valueOf(s));
	}

	private static String el(String name, String value) {
		return "<" + name + ">" + value + "</" + name + ">";
	}

	private static String cdata(String name, String value) {
		return "<" + name + "><![CDATA[" + value.replace("]]>", "]]]]><![CDATA[>") + "]]></" + name + ">";
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	private static String number(String s) {
		return s != null && s.trim().matches("-?\\d+(\\.\\d+)?(E-?\\d+)?") ? s.trim() : "0";
	}

	/** Server time as the client reads it: seconds with three decimals. */
	private static String now() {
		long t = System.currentTimeMillis();
		return t / 1000 + "." + String.valueOf(1000 + t % 1000).substring(1);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] b) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			s.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
		}
		return s.toString();
	}

	private static byte[] read(File f) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		FileInputStream in = new FileInputStream(f);
		StubServer.copy(in, b);
		in.close();
		return b.toByteArray();
	}
}
