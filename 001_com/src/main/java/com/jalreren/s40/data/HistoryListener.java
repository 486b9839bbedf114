/*
 * Adapter base for history callbacks: every method has an empty body, and the two boolean hooks,
 * onMessageRejected and onMessageStateChanged, return false. A subclass overrides only the events
 * it needs and leaves the rest silent. No state is kept.
 */
package com.jalreren.s40.data;

public abstract class HistoryListener
{
  public void onMessageAdded(Message message)
  {
  }

  public boolean onMessageRejected(Message message)
  {
    return false;
  }

  public void onMessageUpdated(Message message)
  {
  }

  public boolean onMessageStateChanged(Message message, int state)
  {
    return false;
  }

  public void onRecordReceived(ViberNotification fileInfo)
  {
  }

  public void onMessageProgress(Message message, int progress)
  {
  }

  public void onMessageSent(Message message)
  {
  }

  public void onMessageRead(Message message)
  {
  }

  public void onChanged()
  {
  }

  public void onConnectionChanged(Conversation conversation, boolean connected)
  {
  }

  public void onMessageDeleted(Message message)
  {
  }

  public void onNotificationAdded(Conversation conversation, GroupNotification notification)
  {
  }

  public void onCountChanged(int count)
  {
  }

  public void onRefresh()
  {
  }

  public void onContactUpdated(Conversation conversation, String name, boolean flag)
  {
  }
}
