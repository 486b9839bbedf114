/*
 * Background task that sets a conversation's mute flag through ContactManager and then asks the
 * shared DataManager to save contacts.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.util.BackgroundTask;

final class MuteConversationTask
  extends BackgroundTask
{
  private final boolean muted;
  private final Conversation conversation;
  
  MuteConversationTask(Conversation conversation, String name, String description, Object owner, boolean muted)
  {
    super(name, description, owner);
    this.conversation = conversation;
    this.muted = muted;
  }
  
  public final void run()
  {
    ContactManager.getInstance();
    // The flag is written by conversation id before saveContacts is called.
    ContactManager.setContactFlag(Conversation.idOf(this.conversation), this.muted);
    DataManagerHolder.instance.saveContacts();
  }
}
