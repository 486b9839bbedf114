/*
 * Represents a conversation keyed by an id string, with a type, a mute flag, a hidden flag and a
 * single flag. obtain validates the id and registers a new instance with the shared DataManager,
 * while create builds one directly with the given flags and registers nothing. Muting updates the
 * flag at once and hands the rest to a MuteConversationTask on the TaskScheduler. Equality
 * compares ids through ContactManager.isSameNumber.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.util.TaskScheduler;

public final class Conversation
{
  private String conversationId;
  private int type = 0;
  private boolean muted = false;
  private boolean hidden = false;
  private boolean single = false;
  
  public final boolean isHidden()
  {
    return this.hidden;
  }
  
  public final void setMuted(boolean muted)
  {
    this.muted = muted;
    // The field changes before the task is queued, so isMuted reports the new value even before
    // the background task has run.
    TaskScheduler.getInstance().submit(new MuteConversationTask(this, "setMuted()", "try to mute/unmute conversation =" + muted, this, muted));
  }
  
  public final boolean isMuted()
  {
    return this.muted;
  }
  
  public final void setSingle(boolean single)
  {
    this.single = single;
  }
  
  public final boolean isSingle()
  {
    return this.single;
  }
  
  public static Conversation obtain(String conversationId, int type)
  {
    // Null, empty and "0" ids yield null; any other id is built and the caller receives whatever
    // addContact returns.
    if ((conversationId != null) && (conversationId.length() > 0) && (!conversationId.equals("0")))
    {
      Conversation conversation = new Conversation(conversationId, type);
      return DataManagerHolder.instance.addContact(conversation);
    }
    return null;
  }
  
  public static Conversation create(String conversationId, int type, boolean muted, boolean hidden)
  {
    Conversation conversation = new Conversation(conversationId, type);
    conversation.muted = muted;
    conversation.hidden = hidden;
    return conversation;
  }
  
  /**
   * Type 1 sets single to true; every other type sets it false.
   */
  private Conversation(String conversationId, int type)
  {
    this.conversationId = conversationId;
    this.type = type;
    if (type == 1)
    {
      this.single = true;
      return;
    }
    this.single = false;
  }
  
  public final int getType()
  {
    return this.type;
  }
  
  public final String getConversationId()
  {
    return this.conversationId;
  }
  
  public final boolean equals(Object other)
  {
    boolean bool = false;
    if (other != null) {
      if ((other instanceof Conversation))
      {
        Conversation conversation = (Conversation)other;
        if (ContactManager.isSameNumber(conversation.conversationId, this.conversationId)) {
          bool = true;
        }
      }
    }
    return bool;
  }
  
  public final String toString()
  {
    return this.conversationId;
  }
  
  static String idOf(Conversation conversation)
  {
    return conversation.conversationId;
  }
}
