/*
 * Stand-in for the app's servers (the messaging backend and the map tile server), which can't be had.
 * One small loopback server on the JDK, outside the emulator. It is reached through the app JVM's proxy
 * settings, so the code's host names stay as they are: it is an HTTP proxy (absolute-URI requests for the
 * http hosts, CONNECT for the https hosts, where it ends TLS with its own certificate) and a SOCKS5 proxy
 * (the stream socket), all on one port. It never forwards anywhere: every host it knows it answers itself.
 *
 *   java -cp CLASSES stubserver.StubServer PORT [--state DIR] [--sms-file PATH]
 */
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StubServer {

	static final String STORE_PASS = "changeit";
	/** The services and domains of the code's host names (002 ApiConstants, 001 ApiUrls), for the certificate. */
	static final String[] SERVICES = { "register.api", "main.api", "streaming.api", "share.api" };
	static final String[] SUFFIXES = { "", ".integration", ".development" };
	static final String[] DOMAINS = { "jalreren.com", "messenger.example" };

	final File state;
	final Backend backend;
	private final SSLContext tls;
	private final ServerSocket listener;
	/** The open client connections: stop() closes them, as a server that goes down does. */
	private final Vector conns = new Vector();
	private final Map tiles = new HashMap();

	/** A parsed request; query parameters are decoded, header names lower-cased. */
	static final class Req {
		String method, host, path;
		Map q = new HashMap(), headers = new HashMap();
		byte[] body = new byte[0];

		String p(String key) {
			return (String) q.get(key);
		}
	}

	/** A whole reply, and what happens once it is written. */
	static final class Resp {
		final int code;
		final String type;
		final byte[] body;
		Runnable then;

		Resp(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	public StubServer(int port, File state, String smsFile) throws Exception {
		this.state = state;
		state.mkdirs();
		tls = tlsContext();
		backend = new Backend(state, smsFile);
		listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "stub-accept");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	/** The truststore holding the server certificate, for the app JVM's javax.net.ssl.trustStore. */
	public File getTrustStore() {
		return new File(state, "truststore.p12");
	}

	public void stop() throws IOException {
		listener.close();
		backend.closeStreams();
		Object[] open = conns.toArray();
		for (int i = 0; i < open.length; i++) {
			((Socket) open[i]).close();
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: StubServer PORT [--state DIR] [--sms-file PATH]");
			System.exit(2);
		}
		File state = new File("stub-server-state");
		String sms = null;
		for (int i = 1; i + 1 < args.length; i += 2) {
			if (args[i].equals("--state")) {
				state = new File(args[i + 1]);
			} else if (args[i].equals("--sms-file")) {
				sms = args[i + 1];
			}
		}
		StubServer s = new StubServer(Integer.parseInt(args[0]), state.getAbsoluteFile(), sms);
		String p = String.valueOf(s.getPort());
		System.out.println("stub server on 127.0.0.1:" + p + ", state in " + s.state);
		System.out.println("app JVM settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + p
				+ " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + p + " -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=" + p
				+ " -Djavax.net.ssl.trustStore=" + s.getTrustStore() + " -Djavax.net.ssl.trustStorePassword=" + STORE_PASS
				+ " -Djdk.net.hosts.file=" + new File(s.state, "hosts"));
		Thread.currentThread().join();
	}

	/**
	 * The server's key and certificate (one certificate naming every host of the code), made with keytool at
	 * the first start; the certificate alone also goes into a truststore for the app JVM. A hosts file that
	 * knows only this machine's own names is written beside them: with it as jdk.net.hosts.file the app JVM
	 * resolves no name through DNS, and hands the names to the proxy.
	 */
	private SSLContext tlsContext() throws Exception {
		File ks = new File(state, "server.p12");
		if (!ks.exists()) {
			StringBuffer san = new StringBuffer("SAN=");
			for (int d = 0; d < DOMAINS.length; d++) {
				for (int s = 0; s < SERVICES.length; s++) {
					for (int x = 0; x < SUFFIXES.length; x++) {
						san.append(san.length() > 4 ? "," : "").append("dns:").append(SERVICES[s]).append(SUFFIXES[x]).append('.').append(DOMAINS[d]);
					}
				}
			}
			File cer = new File(state, "server.pem");
			keytool(new String[] { "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=app stand-in server", "-ext", san.toString(), "-keystore", ks.getPath(), "-storetype", "PKCS12" });
			keytool(new String[] { "-exportcert", "-rfc", "-alias", "stub", "-keystore", ks.getPath(), "-file", cer.getPath() });
			getTrustStore().delete();
			keytool(new String[] { "-importcert", "-noprompt", "-alias", "stub", "-file", cer.getPath(), "-keystore",
					getTrustStore().getPath(), "-storetype", "PKCS12" });
		}
		String names = "localhost";
		File self = new File("/etc/hostname");
		if (self.isFile()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			FileInputStream n = new FileInputStream(self);
			copy(n, b);
			n.close();
			names += " " + b.toString("US-ASCII").trim();
		}
		FileOutputStream hosts = new FileOutputStream(new File(state, "hosts"));
		hosts.write(("127.0.0.1 " + names + "\n").getBytes("US-ASCII"));
		hosts.close();
		KeyStore store = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(ks);
		store.load(in, STORE_PASS.toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, STORE_PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void keytool(String[] args) throws Exception {
		String[] cmd = new String[args.length + 3];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		cmd[args.length + 1] = "-storepass";
		cmd[args.length + 2] = STORE_PASS;
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		copy(p.getInputStream(), log);
		if (p.waitFor() != 0) {
			throw new IOException("keytool failed: " + log);
		}
	}

	private void acceptLoop() {
		while (!listener.isClosed()) {
			try {
				final Socket s = listener.accept();
				// each write goes out at once: a reply's head and body are two writes, and Nagle's wait for
				// the client's delayed ack (40 ms) let a receipt overtake the send reply it follows
				s.setTcpNoDelay(true);
				conns.addElement(s);
				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							serve(s);
						} catch (Exception e) {
							// the peer went away or spoke something else: drop the connection
						} finally {
							conns.removeElement(s);
							try {
								s.close();
							} catch (IOException ignore) {
							}
						}
					}
				}, "stub-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/**
	 * One client connection: SOCKS5 (first byte 5) or HTTP. Nothing is read ahead of what a step needs, so
	 * TLS can start right after a SOCKS reply or a CONNECT answer.
	 */
	private void serve(Socket s) throws Exception {
		PushbackInputStream in = new PushbackInputStream(s.getInputStream(), 1);
		OutputStream out = s.getOutputStream();
		int first = in.read();
		if (first == 5) {
			int n = readByte(in);
			readFully(in, new byte[n]);
			// The method reply is always 0, no authentication, whatever methods the client
			// offered; the offered list is read and ignored.
			out.write(new byte[] { 5, 0 });
			byte[] head = new byte[4];
			readFully(in, head);
			String host;
			if (head[3] == 1) {
				byte[] a = new byte[4];
				readFully(in, a);
				host = InetAddress.getByAddress(a).getHostAddress();
			} else if (head[3] == 3) {
				byte[] a = new byte[readByte(in)];
				readFully(in, a);
				host = new String(a, "US-ASCII");
			} else {
				// Any address type other than 1 or 3 is read as a 16-byte IPv6 address.
				byte[] a = new byte[16];
				readFully(in, a);
				host = InetAddress.getByAddress(a).getHostAddress();
			}
			int port = (readByte(in) << 8) | readByte(in);
			// only CONNECT (1) is offered; the bound address in the reply is left zero
			out.write(new byte[] { 5, (byte) (head[1] == 1 ? 0 : 7), 0, 1, 0, 0, 0, 0, 0, 0 });
			out.flush();
			if (head[1] != 1) {
				return;
			}
			tunnel(s, host, port);
			return;
		}
		if (first < 0) {
			return;
		}
		in.unread(first);
		httpLoop(s, in, out, null);
	}

	/** Serves HTTP inside a SOCKS or CONNECT tunnel to host:port; port 443 is TLS, ended here. */
	private void tunnel(Socket s, String host, int port) throws Exception {
		if (port == 443) {
			SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, port, true);
			ssl.setUseClientMode(false);
			ssl.startHandshake();
			httpLoop(ssl, ssl.getInputStream(), ssl.getOutputStream(), host);
		} else {
			httpLoop(s, s.getInputStream(), s.getOutputStream(), host);
		}
	}

	/** Requests one after another on a kept-alive connection. */
	private void httpLoop(Socket s, InputStream in, OutputStream out, String tunnelHost) throws Exception {
		while (true) {
			String line = readLine(in);
			if (line == null) {
				return;
			}
			if (line.length() == 0) {
				continue;
			}
			String[] rl = line.split(" ");
			if (rl.length < 3) {
				return;
			}
			Req r = new Req();
			r.method = rl[0];
			for (String h = readLine(in); h != null && h.length() > 0; h = readLine(in)) {
				int c = h.indexOf(':');
				if (c > 0) {
					r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
				}
			}
			// CONNECT is honoured only on the outer connection; inside a tunnel it falls through
			// and is answered like any other request.
			if (r.method.equals("CONNECT") && tunnelHost == null) {
				int c = rl[1].lastIndexOf(':');
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
				out.flush();
				tunnel(s, rl[1].substring(0, c), Integer.parseInt(rl[1].substring(c + 1)));
				return;
			}
			String target = rl[1];
			if (target.startsWith("http://") || target.startsWith("https://")) {
				int a = target.indexOf("//") + 2;
				int b = target.indexOf('/', a);
				r.host = target.substring(a, b < 0 ? target.length() : b);
				target = b < 0 ? "/" : target.substring(b);
			} else {
				r.host = r.headers.get("host") != null ? (String) r.headers.get("host") : tunnelHost;
			}
			r.host = r.host == null ? "" : r.host.replaceFirst(":\\d+$", "").toLowerCase();
			int qm = target.indexOf('?');
			r.path = qm < 0 ? target : target.substring(0, qm);
			if (qm >= 0) {
				String[] pairs = target.substring(qm + 1).split("&");
				for (int i = 0; i < pairs.length; i++) {
					int e = pairs[i].indexOf('=');
					// Pairs without '=' or with an empty name are dropped, and a repeated name
					// keeps its last value.
					if (e > 0) {
						r.q.put(URLDecoder.decode(pairs[i].substring(0, e), "UTF-8"), URLDecoder.decode(pairs[i].substring(e + 1), "UTF-8"));
					}
				}
			}
			r.body = readBody(in, r.headers);
			log(r);
			// The stream call keeps the connection, so nothing more is read here after it returns.
			if (r.path.equals("/1/stream") && r.host.startsWith("streaming.api.")) {
				backend.stream(r, s, in, out);
				return;
			}
			Resp resp = dispatch(r);
			// The reason phrase is OK for 200 and Error for every other code.
			out.write(("HTTP/1.1 " + resp.code + (resp.code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + resp.type
					+ "\r\nContent-Length: " + resp.body.length + "\r\n\r\n").getBytes("US-ASCII"));
			out.write(resp.body);
			out.flush();
			if (resp.then != null) {
				resp.then.run();
			}
			// Only an explicit Connection: close ends the loop, so an HTTP/1.0 request without it
			// keeps the connection open as well.
			if ("close".equalsIgnoreCase((String) r.headers.get("connection"))) {
				return;
			}
		}
	}

	private static void log(Req r) {
		System.out.println(r.method + " " + r.host + r.path + " " + r.q);
	}

	/** By host: the map tile hosts, or a backend service ({svc}.api.{domain}) with the path /1/{call}. */
	Resp dispatch(Req r) throws Exception {
		if (r.host.indexOf("maptile") >= 0) {
			return map(r);
		}
		int api = r.host.indexOf(".api.");
		if (api > 0 && r.path.startsWith("/1/")) {
			return backend.call(r.host.substring(0, api), r.path.substring(3), r);
		}
		return text(404, "no such service: " + r.host + r.path);
	}

	static Resp text(int code, String s) throws IOException {
		return new Resp(code, "text/plain", s.getBytes("UTF-8"));
	}

	// ---- map tiles (002 unnamed/UrlTileProvider, CopyrightManager) ----

	private static final Pattern TILE = Pattern.compile(".*/maptile/.*/(\\d+)/(\\d+)/(\\d+)/(256|128)/png8$");

	/**
	 * The tile catalog (it must list the scheme normal.day and a newest map id of four numbers), the
	 * copyright ranges by scheme, and tiles: a blank PNG of the asked size for any tile inside the zoom
	 * level's grid.
	 */
	private Resp map(Req r) throws Exception {
		if (r.path.endsWith("/maptiler/v2/info")) {
			return new Resp(200, "application/json", ("{\"response\":{\"zoomLevels\":{\"min\":0,\"max\":20},"
					+ "\"schemes\":{\"scheme\":[{\"id\":\"normal.day\"}]},"
					+ "\"maps\":{\"map\":[{\"id\":\"1.0.0.0\",\"newest\":true}]}}}").getBytes("UTF-8"));
		}
		if (r.path.indexOf("/maptiler/v2/copyright/") >= 0) {
			return new Resp(200, "application/json",
					"{\"normal\":[{\"label\":\"Map data: local stand-in\",\"minLevel\":0,\"maxLevel\":20}]}".getBytes("UTF-8"));
		}
		Matcher m = TILE.matcher(r.path);
		if (m.matches()) {
			int z = Integer.parseInt(m.group(1));
			long x = Long.parseLong(m.group(2)), y = Long.parseLong(m.group(3));
			if (z <= 20 && x < (1L << z) && y < (1L << z)) {
				return new Resp(200, "image/png", blankTile(Integer.parseInt(m.group(4))));
			}
		}
		return text(404, "no such tile");
	}

	private synchronized byte[] blankTile(int size) throws IOException {
		byte[] png = (byte[]) tiles.get(new Integer(size));
		if (png == null) {
			BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					img.setRGB(x, y, 0xEEEEE4);
				}
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			png = b.toByteArray();
			tiles.put(new Integer(size), png);
		}
		return png;
	}

	// ---- plain stream helpers ----

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) {
				return b.size() == 0 ? null : b.toString("ISO-8859-1");
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString("ISO-8859-1");
	}

	private static byte[] readBody(InputStream in, Map headers) throws IOException {
		String len = (String) headers.get("content-length");
		if (len != null) {
			byte[] b = new byte[Integer.parseInt(len.trim())];
			readFully(in, b);
			return b;
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase((String) headers.get("transfer-encoding"))) {
			// Chunk sizes are hex, and any extension after ';' is ignored.
			for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
				byte[] c = new byte[n];
				readFully(in, c);
				b.write(c);
			}
			readLine(in);
		}
		return b.toByteArray();
	}

	static void readFully(InputStream in, byte[] b) throws IOException {
		for (int off = 0, n; off < b.length; off += n) {
			if ((n = in.read(b, off, b.length - off)) < 0) {
				throw new EOFException();
			}
		}
	}

	private static int readByte(InputStream in) throws IOException {
		int c = in.read();
		if (c < 0) {
			throw new EOFException();
		}
		return c;
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
	}
}
