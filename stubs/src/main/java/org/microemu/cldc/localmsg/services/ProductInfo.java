/*
 * Stand-in for the phone's product information service (localmsg://nokia.product-info), version 1.1.
 * ReadProductInfo answers manufacturer, model, sw_version, type_designator and hw_version, each from
 * the setting stub.product.<field>.
 */
package org.microemu.cldc.localmsg.services;

import com.nokia.mid.s40.codec.DataEncoder;

import java.io.IOException;
import java.util.Hashtable;

public final class ProductInfo extends Service {
    /**
     * Fixed defaults; a real phone reports its own device's values.
     */
    private static final String[][] FIELDS = {
        {"manufacturer", "Nokia"}, {"model", "S40 phone"}, {"sw_version", "1.0"},
        {"type_designator", "RM-000"}, {"hw_version", "1.0"}
    };

    protected String[] versions() {
        return new String[] {"1.1"};
    }

    protected void handle(String name, Hashtable fields) throws IOException {
        if (!"ReadProductInfo".equals(name)) {
            return;
        }
        DataEncoder reply = event(name, fields);
        reply.put(10, "status", "OK");
        for (int i = 0; i < FIELDS.length; i++) {
            reply.put(10, FIELDS[i][0], setting("stub.product." + FIELDS[i][0], FIELDS[i][1]));
        }
        send(reply);
    }
}
