package app;

import static org.junit.Assert.assertEquals;

import com.jalreren.s40.util.Utils;
import com.melvirex.notification.MessageEvent;
import com.melvirex.notification.PushNotificationRegistrator;
import com.melvirex.notification.PushService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.cldc.localmsg.services.OmbServer;

/**
 * The 001 part's push client against the notifications enabler stand-in: a notification posted
 * while the app is not registered is kept by the enabler, and the session fetches it once it is
 * online.
 */
public class StoredNotificationTest {
    public static class TestMidlet extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    private volatile MessageEvent message;

    @Test(timeout = 30000)
    public void notificationPostedBeforeOnlineArrives() throws Exception {
        final Hashtable jad = new Hashtable();
        jad.put("MIDlet-1", "App,,app.StoredNotificationTest$TestMidlet");
        jad.put("MIDlet-Name", "App");
        jad.put("MIDlet-Vendor", "Tester");
        MicroEmulator before = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("getAppProperty")) {
                            return jad.get(args[0]);
                        }
                        return method.getReturnType() == int.class ? (Object) new Integer(1) : null;
                    }
                }));
        PushService service = null;
        try {
            String payload = "{'message_token':'7','origin_phone_number':'15550002'}";
            // No client is registered yet, so the enabler keeps it.
            OmbServer.post(payload);

            service = Utils.openService(new TestMidlet(), "service", "app", new PushNotificationRegistrator() {
                public void onMessageReceived(MessageEvent e) {
                    message = e;
                }
            });
            service.start2();
            while (message == null) {
                Thread.sleep(50);
            }
            assertEquals(payload, message.getPayload().getData());
            assertEquals("text", message.getPayload().getEncoding());
            assertEquals("localhost", message.getFrom());
        } finally {
            if (service != null) {
                service.stop();
            }
            MIDletBridge.setMicroEmulator(before);
        }
    }
}
