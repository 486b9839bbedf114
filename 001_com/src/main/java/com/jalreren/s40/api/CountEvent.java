/*
 * A content message holding one int count, fixed at construction and read through getCount.
 */
package com.jalreren.s40.api;

public final class CountEvent extends ContentMessage
{
    private int count = 0;

    CountEvent(int count)
    {
        this.count = count;
    }

    public final int getCount()
    {
        return this.count;
    }
}
