/*
 * Keeps a Vector of GroupNotification objects per group id in a SolidMemStorage file in the
 * private directory. The constructor loads that file and only logs a failure, so the instance
 * stays usable. addNotification and removeAll save after each change, and save() flushes;
 * IllegalAccessException from the storage is logged, not thrown.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.storage.SolidMemStorage;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

public final class GroupNotificationStorage
{
  private SolidMemStorage storage = null;
  private String storagePath;

  private static void log(String text)
  {
    Logger.log("INFO", new StringBuffer().append("GroupNotificationStorage: ").append(text).toString());
  }

  /**
   * A group seen for the first time gets a new vector put into storage; a notification whose
   * message key is already listed is ignored without saving.
   */
  public final void addNotification(GroupNotification notification)
  {
    try
    {
      Vector notifications = (Vector)this.storage.get(notification.getGroupId());
      if (notifications == null)
      {
        notifications = new Vector();
        this.storage.put(notification.getGroupId(), notifications);
      }
      if (!notifications.contains(notification))
      {
        notifications.addElement(notification);
        this.storage.save();
      }
      return;
    }
    catch (IllegalAccessException e)
    {
      log(new StringBuffer().append("addNotification(): ").append(e).toString());
      e.printStackTrace();
    }
  }

  public final void removeAll(String groupId)
  {
    try
    {
      this.storage.remove(groupId);
      this.storage.save();
      return;
    }
    catch (IllegalAccessException e)
    {
      log(new StringBuffer().append("removeAll(): ").append(e).toString());
      e.printStackTrace();
    }
  }

  /**
   * Never returns null: an absent group or a read error yields a new empty Vector that is not put
   * into storage.
   */
  public final Vector getNotifications(String groupId)
  {
    Vector notifications = null;
    try
    {
      notifications = (Vector)this.storage.get(groupId);
    }
    catch (IllegalAccessException e)
    {
      log(new StringBuffer().append("getNotifications(): ").append(e).toString());
      e.printStackTrace();
    }
    if (notifications == null)
      notifications = new Vector();
    return notifications;
  }

  public final void save()
  {
    this.storage.flush();
  }

  public GroupNotificationStorage()
  {
    this.storage = null;
    this.storagePath = new StringBuffer().append(System.getProperty("fileconn.dir.private")).append("##GroupNotificationStorage##").toString();
    this.storage = new SolidMemStorage(this.storagePath);
    try
    {
      this.storage.load();
    }
    catch (Exception e)
    {
      log(new StringBuffer().append("GroupNotificationStorage(): ").append(e).toString());
      e.printStackTrace();
    }
  }
}
