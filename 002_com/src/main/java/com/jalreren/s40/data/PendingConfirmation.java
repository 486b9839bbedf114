/*
 * Holds one confirmation still to be sent: its kind (delivery, reception or read), a message token
 * and a time, all set at construction.
 */
package com.jalreren.s40.data;

class PendingConfirmation 
{
    // 14 days
    protected static final long MAX_ATTEMPT_DURATION = 1000 * 60 * 60 * 24 * 14;
    /**
     * One minute in milliseconds.
     */
    protected static final long PERIOD = 60000;

    protected static final int DELIVERY_CONFIRMATION = 0;
    protected static final int RECEPTION_CONFIRMATION = 1;
    protected static final int READ_CONFIRMATION = 2;

    private int type;
    private String token;
    private long time;

    protected PendingConfirmation(int type, String token, long time)
    {
        this.type = type;
        this.token = token;
        this.time = time;
    }

    protected int getType()
    {
        return type;
    }

    protected String getToken()
    {
        return token;
    }

    protected long getTime()
    {
        return time;
    }
}
