/*
 * Stand-in for the phone's messaging service (localmsg://nokia.messaging), version 2.2: the inbox of
 * incoming SMS. SubscribeMessages gives a subscription id; each SMS that arrives is announced to every
 * subscriber as MessageNotify with its message id, and GetMessageEntity answers the asked entity
 * elements (message_type, body_text; both when none are named) of that message. An SMS arrives from:
 *  - the setting stub.sms: its text arrives on each new subscription;
 *  - the file the setting stub.sms.file names: while someone is subscribed, the file is read (UTF-8),
 *    deleted, and its text arrives (so another program can "send" an SMS by writing that file whole,
 *    e.g. writing a temporary file and renaming it);
 *  - deliver(text), for code in the same JVM.
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class Messaging extends Service {
    private static final Vector subscribers = new Vector();
    private static final Hashtable texts = new Hashtable();
    private static long lastMessageId;
    private static int lastSubscriptionId;
    private static Thread watcher;

    private int subscriptionId = -1;

    protected String[] versions() {
        return new String[] {"2.2"};
    }

    protected void handle(String name, Hashtable fields) throws IOException {
        if ("SubscribeMessages".equals(name)) {
            synchronized (Messaging.class) {
                subscriptionId = ++lastSubscriptionId;
                subscribers.addElement(this);
                watchFile();
            }
            DataEncoder reply = event(name, fields);
            reply.put(10, "status", "OK");
            reply.put(5, "subscription_id", subscriptionId);
            send(reply);
            String sms = setting("stub.sms", null);
            if (sms != null) {
                notifyNew(store(sms));
            }
        } else if ("Unsubscribe".equals(name)) {
            subscribers.removeElement(this);
            DataEncoder reply = event(name, fields);
            reply.put(10, "status", "OK");
            send(reply);
        } else if ("GetMessageEntity".equals(name)) {
            long id = number(fields, "message_id", -1);
            String text = (String) texts.get(new Long(id));
            DataEncoder reply = event(name, fields);
            reply.put(10, "status", text == null ? "NotFound" : "OK");
            reply.put(7, "message_id", id);
            if (text != null) {
                Vector entries = (Vector) fields.get("entries");
                if (entries == null) {
                    entries = new Vector();
                    entries.addElement("message_type");
                    entries.addElement("body_text");
                }
                reply.putStart(15, "entity");
                for (int i = 0; i < entries.size(); i++) {
                    if ("message_type".equals(entries.elementAt(i))) {
                        reply.put(10, "message_type", "SMS");
                    } else if ("body_text".equals(entries.elementAt(i))) {
                        reply.put(10, "body_text", text);
                    }
                }
                reply.putEnd(15, "entity");
            }
            send(reply);
        }
    }

    public void closed() {
        subscribers.removeElement(this);
    }

    /** An SMS with this text arrives; answers false when nobody is subscribed to take it. */
    public static boolean deliver(String text) {
        Long id = store(text);
        Vector now = (Vector) subscribers.clone();
        for (int i = 0; i < now.size(); i++) {
            ((Messaging) now.elementAt(i)).notifyNew(id);
        }
        return !now.isEmpty();
    }

    private static synchronized Long store(String text) {
        Long id = new Long(++lastMessageId);
        texts.put(id, text);
        return id;
    }

    private void notifyNew(Long id) {
        DataEncoder e = event("MessageNotify", null);
        e.put(5, "subscription_id", subscriptionId);
        e.put(10, "message_type", "SMS");
        e.put(7, "message_id", id.longValue());
        send(e);
    }

    /** Starts the watch of the stub.sms.file file, once. */
    private static void watchFile() {
        final String path = setting("stub.sms.file", null);
        if (path == null || watcher != null) {
            return;
        }
        watcher = new Thread() {
            public void run() {
                File file = new File(path);
                while (true) {
                    try {
                        Thread.sleep(500);
                        if (file.isFile() && !subscribers.isEmpty()) {
                            String text = read(file).trim();
                            file.delete();
                            if (text.length() > 0) {
                                deliver(text);
                            }
                        }
                    } catch (Exception e) {
                        // tried again on the next round
                    }
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int n = 0;
            while (n < bytes.length) {
                int r = in.read(bytes, n, bytes.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(bytes, 0, n, "UTF-8");
        } finally {
            in.close();
        }
    }
}
