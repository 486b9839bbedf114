package com.nokia.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The push client as the app's registrator uses it, against the notifications enabler stand-in:
 * the session opens and registers, gets its NID once online, and a notification posted to that
 * NID arrives with its fields.
 */
public class NotificationSessionTest {
    public static class TestMidlet extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    private volatile NotificationSession session;
    private volatile String nid;
    private volatile NotificationMessage message;

    @Test(timeout = 30000)
    public void nidAndPostedNotificationArrive() throws Exception {
        final Hashtable jad = new Hashtable();
        jad.put("MIDlet-1", "App,,com.nokia.notifications.NotificationSessionTest$TestMidlet");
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
        try {
            session = NotificationSessionFactory.openSession(new TestMidlet(), "service", "app", new NotificationSessionListener() {
                public void stateChanged(NotificationState state) {
                    if (state.getSessionState() == 2) {
                        try {
                            session.getNotificationInformation();
                        } catch (NotificationException e) {
                            throw new RuntimeException(e.toString());
                        }
                    }
                }

                public void infoReceived(NotificationInfo info) {
                    nid = info.getNotificationId();
                }

                public void messageReceived(NotificationMessage m) {
                    message = m;
                }
            });
            session.registerApplication();
            while (nid == null) {
                Thread.sleep(50);
            }
            assertTrue(nid, nid.startsWith("127.0.0.1:"));

            String payload = "{'message_token':'5','origin_phone_number':'15550001'}";
            Socket post = new Socket("127.0.0.1", Integer.parseInt(nid.substring(nid.indexOf(':') + 1)));
            OutputStream out = post.getOutputStream();
            out.write((payload + "\n").getBytes("UTF-8"));
            out.close();
            post.close();
            while (message == null) {
                Thread.sleep(50);
            }
            assertEquals(payload, message.getPayload().getData());
            assertEquals("text", message.getPayload().getEncoding());
            assertEquals("text/plain", message.getPayload().getType());
            assertEquals("localhost", message.getFrom());
        } finally {
            if (session != null) {
                session.close();
            }
            MIDletBridge.setMicroEmulator(before);
        }
    }
}
