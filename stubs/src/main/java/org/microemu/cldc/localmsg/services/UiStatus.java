/*
 * Stand-in for the phone's UI status service (localmsg://nokia.ui-status), version 1.6. A Query with
 * subscriptions (power_saving: Enable/Disable) is answered with the current state of each asked item
 * and turns the change notifications on or off. Power saving is the text of the file the setting
 * stub.power_saving.file names ("Enabled" or "Disabled"), else the setting stub.power_saving (default
 * "Disabled"). While subscribed, that file is read again every half second; when its text changes, a
 * ChangeNotify with the new state follows (so power saving is switched by writing the file).
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class UiStatus extends Service {
    protected String[] versions() {
        return new String[] {"1.6"};
    }

    protected void handle(String name, Hashtable fields) throws IOException {
        if (!"Query".equals(name)) {
            return;
        }
        Hashtable asked = (Hashtable) fields.get("subscriptions");
        Object subscription = asked == null ? null : asked.get("power_saving");
        DataEncoder reply = event(name, fields);
        reply.put(10, "status", "OK");
        reply.putStart(15, "subscriptions");
        if (subscription != null) {
            reply.putStart(14, "power_saving");
            reply.put(10, "state", state());
            reply.putEnd(14, "power_saving");
        }
        reply.putEnd(15, "subscriptions");
        send(reply);
        if ("Enable".equals(subscription)) {
            watch();
        } else if ("Disable".equals(subscription)) {
            unwatch();
        }
    }

    protected String watched() {
        return state();
    }

    protected void changed(String now) {
        DataEncoder e = event("ChangeNotify", null);
        e.putStart(15, "subscriptions");
        e.putStart(14, "power_saving");
        e.put(10, "state", now);
        e.putEnd(14, "power_saving");
        e.putEnd(15, "subscriptions");
        send(e);
    }

    private static String state() {
        String path = setting("stub.power_saving.file", null);
        if (path != null && new File(path).isFile()) {
            try {
                InputStream in = new FileInputStream(path);
                byte[] bytes = new byte[64];
                int n = Math.max(in.read(bytes), 0);
                in.close();
                String text = new String(bytes, 0, n, "UTF-8").trim();
                if (text.length() > 0) {
                    return text;
                }
            } catch (IOException e) {
                // the setting below stands until the file can be read
            }
        }
        return setting("stub.power_saving", "Disabled");
    }
}
