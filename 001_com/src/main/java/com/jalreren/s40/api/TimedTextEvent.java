/*
 * A text event with an added timestamp and a params table stored in an inherited field; dispatch
 * reads them for the start, finish and params callbacks.
 */
package com.jalreren.s40.api;

import java.util.Hashtable;

final class TimedTextEvent extends TextEvent
{
    private long timestamp = 0L;

    TimedTextEvent(String s, long timestamp, Hashtable params)
    {
        super(s);
        this.timestamp = timestamp;
        this.params = params;
    }

    static long getTimestamp(TimedTextEvent tte)
    {
        return tte.timestamp;
    }
}
