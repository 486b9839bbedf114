/*
 * Timer task whose run saves its manager through persistNow; setMessageState schedules one for
 * each state change.
 */
package com.jalreren.s40.data;

import java.util.TimerTask;

final class PersistTask extends TimerTask
{
  private final ConversationHistoryManager manager;

  PersistTask(ConversationHistoryManager manager)
  {
    this.manager = manager;
  }

  public final void run()
  {
    ConversationHistoryManager.persistNow(this.manager);
  }
}
