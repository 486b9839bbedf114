/*
 * A content message holding one Message, read through a static accessor; dispatch of type 10
 * passes it to onNodeRemoved.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.data.Message;

final class MessageEvent extends ContentMessage
{
    private Message message = null;
  
    MessageEvent(Message message)
    {
        this.message = message;
    }
  
    static Message getMessage(MessageEvent me)
    {
        return me.message;
    }
}
