/*
 * A content message that pairs a Message with an int status, both read through static accessors;
 * dispatch of type 11 passes both to onNodeUpdated.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.data.Message;

final class MessageStatusEvent extends ContentMessage
{
  private Message message = null;
  private int status = 0;
  
  MessageStatusEvent(Message message, int status)
  {
    this.message = message;
    this.status = status;
  }
  
  static Message getMessage(MessageStatusEvent ne)
  {
    return ne.message;
  }
  
  static int getStatus(MessageStatusEvent ne)
  {
    return ne.status;
  }
}
