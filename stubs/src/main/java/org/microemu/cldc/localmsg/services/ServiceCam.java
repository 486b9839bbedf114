/*
 * Stand-in for the phone's application management service (localmsg://nokia.service-cam), version 2.0.
 * StatusSubscribe gives a subscription id; Launch and Uninstall of the asked application are accepted
 * (the applications themselves are the stand-ins of this package), Launch answering the application's
 * identity as given. No status notifications follow.
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ServiceCam extends Service {
    private static int lastSubscriptionId;

    protected String[] versions() {
        return new String[] {"2.0"};
    }

    protected void handle(String name, Hashtable fields) throws IOException {
        DataEncoder reply = event(name, fields);
        if ("StatusSubscribe".equals(name)) {
            reply.put(10, "status", "OK");
            synchronized (ServiceCam.class) {
                reply.put(7, "subscription_id", ++lastSubscriptionId);
            }
        } else if ("Launch".equals(name)) {
            Hashtable app = (Hashtable) fields.get("app_identifier");
            reply.put(10, "status", "OK");
            reply.put(10, "logical_id", "");
            reply.put(7, "process_id", 1);
            reply.put(7, "window_id", 1);
            reply.putStart(15, "app_data");
            for (Enumeration e = app == null ? null : app.keys(); e != null && e.hasMoreElements();) {
                Object key = e.nextElement();
                if (app.get(key) instanceof String) {
                    reply.put(10, (String) key, (String) app.get(key));
                }
            }
            reply.putEnd(15, "app_data");
        } else if ("Uninstall".equals(name)) {
            reply.put(10, "status", "OK");
            reply.put(10, "message", "");
        } else {
            return;
        }
        send(reply);
    }
}
