/*
 * Stand-in for the phone's UI status service (localmsg://nokia.ui-status), version 1.6. A Query with
 * subscriptions (power_saving: Enable/Disable) is answered with the current state of each asked item;
 * power saving is the setting stub.power_saving (default "Disabled"). The emulated phone never changes
 * it, so no ChangeNotify follows.
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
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
        DataEncoder reply = event(name, fields);
        reply.put(10, "status", "OK");
        reply.putStart(15, "subscriptions");
        if (asked != null && asked.get("power_saving") != null) {
            reply.putStart(14, "power_saving");
            reply.put(10, "state", setting("stub.power_saving", "Disabled"));
            reply.putEnd(14, "power_saving");
        }
        reply.putEnd(15, "subscriptions");
        send(reply);
    }
}
