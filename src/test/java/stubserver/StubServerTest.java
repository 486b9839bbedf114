package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two devices through the stand-in server, reached the way the app reaches it: the https calls through its
 * HTTP proxy (CONNECT, its certificate trusted from the truststore it writes), the stream through its SOCKS
 * proxy with TLS. Register -> activate (code from the SMS file) -> send_text -> the other device's stream
 * receives the message.
 */
public class StubServerTest {
	private File dir;
	private StubServer server;
	private SSLContext tls;
	private Proxy proxy;

	@Before
	public void start() throws Exception {
		dir = Files.createTempDirectory("stubserver").toFile();
		server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
		KeyStore trust = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(server.getTrustStore());
		trust.load(in, StubServer.STORE_PASS.toCharArray());
		in.close();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		tls = SSLContext.getInstance("TLS");
		tls.init(null, tmf.getTrustManagers(), null);
		proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void messageReachesTheOtherDevicesStream() throws Exception {
		activate("udid-a", "07700900001");
		activate("udid-b", "07700900002");

		Socket socks = new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", server.getPort())));
		socks.setSoTimeout(10000);
		socks.connect(InetSocketAddress.createUnresolved("streaming.api.jalreren.com", 443));
		Socket stream = tls.getSocketFactory().createSocket(socks, "streaming.api.jalreren.com", 443, true);
		OutputStream out = stream.getOutputStream();
		out.write(("GET /1/stream?format=xml&udid=udid-b&gennum=0&capabilities=group HTTP/1.1\r\n"
				+ "Host: streaming.api.jalreren.com\r\n\r\n").getBytes("US-ASCII"));
		out.flush();
		BufferedReader lines = new BufferedReader(new InputStreamReader(stream.getInputStream(), "UTF-8"));
		waitFor(lines, "<should_share_address_book>");

		String sent = call("https://main.api.jalreren.com/1/send_text?udid=udid-a&format=xml&access_token=t",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><to_number><![CDATA[+447700900002]]></to_number>"
						+ "<text><![CDATA[hello B]]></text><seq>7</seq><location><lon>0.0</lon><lat>0.0</lat></location></request>");
		String token = value(sent, "message_token");
		assertEquals("1", value(sent, "status"));

		String event = waitFor(lines, "<message_received>");
		assertEquals(token, value(event, "message_token"));
		assertEquals("447700900001", value(event, "phone_number"));
		assertTrue(event, event.indexOf("<![CDATA[hello B]]>") > 0);
		stream.close();
	}

	/** register, the code from the SMS the server "sent", activate: a hex device key. */
	private void activate(String udid, String number) throws Exception {
		String reg = call("https://register.api.jalreren.com/1/register?udid=" + udid + "&format=xml&phone_number=" + number
				+ "&country_idd_code=44&cc=GB&mcc=234&mnc=10&push_token=30", null);
		assertEquals("1", value(reg, "status"));
		File sms = new File(dir, "sms-44" + number.substring(1) + ".txt");
		Matcher code = Pattern.compile("\\d{4}").matcher(new String(Files.readAllBytes(sms.toPath()), "UTF-8"));
		assertTrue(code.find());
		String act = call("https://register.api.jalreren.com/1/activate?udid=" + udid + "&format=xml&activation_code=" + code.group(), null);
		assertTrue(act, String.valueOf(value(act, "device_key")).matches("[0-9a-f]{32}"));
	}

	private String call(String url, String xml) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection(proxy);
		c.setSSLSocketFactory(tls.getSocketFactory());
		if (xml != null) {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "text/xml");
			c.getOutputStream().write(xml.getBytes("UTF-8"));
		}
		assertEquals(HttpURLConnection.HTTP_OK, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int ch; (ch = in.read()) >= 0;) {
			b.write(ch);
		}
		return b.toString("UTF-8");
	}

	private static String waitFor(BufferedReader lines, String what) throws Exception {
		for (String line = lines.readLine(); line != null; line = lines.readLine()) {
			if (line.indexOf(what) >= 0) {
				return line;
			}
		}
		throw new AssertionError("stream ended before " + what);
	}

	private static String value(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
