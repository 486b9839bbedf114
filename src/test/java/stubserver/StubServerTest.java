package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.viberapi.BaseNotificationListener;
import com.jalreren.s40.viberapi.IViberAPI;
import com.jalreren.s40.viberapi.ViberAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.microedition.midlet.MIDlet;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Two users of the app through the stand-in server, with the tree's own request classes as the program
 * joins them (ViberAPIFactory: HttpsRequest for the calls, HttpsSocketRequest for the stream), reaching the
 * server the way start.sh sets it up: the JVM's HTTP and SOCKS proxy settings, the server's certificate
 * trusted, names resolved by the hosts file the server writes (jdk.net.hosts.file, in surefire's argLine).
 * B registers, activates and opens its stream; A registers, activates and sends B a text; B's stream hands
 * it to B's notification listener. The udid comes from the IMEI setting, so this JVM plays both phones.
 */
public class StubServerTest {
	/** The app's code runs in the emulator (it gives the platform properties the requests carry). */
	public static class Phone extends MIDlet {
		static volatile Phone started;

		protected void startApp() {
			started = this;
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	private static final String[] SETTINGS = { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
			"socksProxyHost", "socksProxyPort", "com.nokia.mid.imei", "com.nokia.network.access" };

	private final Properties before = new Properties();
	private File dir;
	private StubServer server;
	private SSLSocketFactory tlsBefore;
	private IViberAPI api;
	private final BlockingQueue received = new ArrayBlockingQueue(10);
	private final BaseNotificationListener listener = new BaseNotificationListener() {
		public void onMessageReceived(Message m) {
			received.offer(m);
		}
	};

	@Before
	public void start() throws Exception {
		String hosts = System.getProperty("jdk.net.hosts.file");
		assertNotNull("run with -Djdk.net.hosts.file=<file> (surefire argLine): no name may go to DNS", hosts);
		dir = Files.createTempDirectory("stubserver").toFile();
		server = new StubServer(0, new File(dir, "state"), new File(dir, "sms-%s.txt").getPath());
		Files.copy(new File(dir, "state/hosts").toPath(), Paths.get(hosts), StandardCopyOption.REPLACE_EXISTING);
		for (int i = 0; i < SETTINGS.length; i++) {
			String v = System.getProperty(SETTINGS[i]);
			if (v != null) {
				before.setProperty(SETTINGS[i], v);
			}
		}
		String port = String.valueOf(server.getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", port);
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", port);
		System.setProperty("com.nokia.network.access", "pd");
		// the truststore the server writes, as javax.net.ssl.trustStore gives it in start.sh (set here so the
		// test does not depend on being the JVM's first SSL user)
		KeyStore trust = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(server.getTrustStore());
		trust.load(in, StubServer.STORE_PASS.toCharArray());
		in.close();
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trust);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, tmf.getTrustManagers(), null);
		tlsBefore = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		Phone.started = null;
		Headless.main(new String[] { "--appclassloader", "system", Phone.class.getName() });
		while (Phone.started == null) {
			Thread.sleep(50);
		}
		api = ViberAPIFactory.getViberAPI();
	}

	@After
	public void stop() throws Exception {
		api.stopStreaming();
		api.unregisterNotificationListener(listener);
		server.stop();
		Phone.started.notifyDestroyed();
		HttpsURLConnection.setDefaultSSLSocketFactory(tlsBefore);
		for (int i = 0; i < SETTINGS.length; i++) {
			if (before.getProperty(SETTINGS[i]) != null) {
				System.setProperty(SETTINGS[i], before.getProperty(SETTINGS[i]));
			} else {
				System.clearProperty(SETTINGS[i]);
			}
		}
	}

	@Test(timeout = 60000)
	public void textReachesTheOtherUsersStream() throws Exception {
		activate("350000000000002", "7700900002");
		api.registerNotificationListener(listener);
		api.startStreaming();
		while (!api.isStreamingActive()) {
			Thread.sleep(50);
		}

		activate("350000000000001", "7700900001");
		TextMessage text = new TextMessage();
		text.setPhoneNumber("+447700900002");
		text.setText("hello B");
		api.sendText(text);

		Message got = (Message) received.poll(20, TimeUnit.SECONDS);
		assertNotNull("B's stream got no message", got);
		assertEquals("hello B", ((TextMessage) got).getText());
		assertEquals("+447700900001", got.getPhoneNumber());
	}

	/** One phone (its IMEI) registers the number and activates with the code the server "sent" by SMS. */
	private void activate(String imei, String number) throws Exception {
		System.setProperty("com.nokia.mid.imei", imei);
		api.sendRegisterRequest("44", "GB", number, "nid-" + imei);
		File sms = new File(dir, "sms-44" + number + ".txt");
		Matcher code = Pattern.compile("\\d{4}").matcher(new String(Files.readAllBytes(sms.toPath()), "UTF-8"));
		assertTrue(code.find());
		api.sendActivateRequest(code.group());
	}
}
