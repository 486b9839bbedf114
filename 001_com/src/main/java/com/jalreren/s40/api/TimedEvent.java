/*
 * A content message holding text, an urgent flag and the creation time in milliseconds, all read
 * through static accessors. Dispatch measures an event's age from this stamp and drops it after
 * six seconds.
 */
package com.jalreren.s40.api;

class TimedEvent extends ContentMessage
{
    private String text = null;
    private boolean urgent = false;
    private long createdAt = 0L;
  
    TimedEvent(String text, boolean urgent)
    {
        this.text = text;
        this.urgent = urgent;
        this.createdAt = System.currentTimeMillis();
    }
  
    static long getCreatedAt(TimedEvent te)
    {
        return te.createdAt;
    }
  
    static String getText(TimedEvent te)
    {
        return te.text;
    }
  
    static boolean isUrgent(TimedEvent te)
    {
        return te.urgent;
    }
}
