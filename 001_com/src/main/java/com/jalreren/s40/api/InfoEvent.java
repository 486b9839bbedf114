/*
 * Wraps the constructor arguments in a new GroupNotification and sets type 17, the case in which
 * notification dispatch casts events to InfoEvent and passes getInfo to every listener.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.data.GroupNotification;

final class InfoEvent extends ContentMessage
{
  private GroupNotification info;

  InfoEvent(String msSender, int group, String msgFromNM, String ms2SenderNM, long time, int text, String status)
  {
    this.info = new GroupNotification(msSender, group, msgFromNM, ms2SenderNM, time, text, status);
    this.type = 17;
  }
  
  public final GroupNotification getInfo()
  {
    return this.info;
  }
}
