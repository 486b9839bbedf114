/*
 * Holds one group notification (group id, numeric type, text, title, timestamp, status and message
 * key) and persists it through the Storable interface. writeTo and readFrom handle the seven
 * fields in one fixed order, boxing type and status as Integer and the timestamp as Long; changing
 * either side alone breaks records already stored, whose format getSerialVersion reports as
 * version 1.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.sync.PhoneEntry;
import com.jalreren.s40.storage.Storable;
import com.jalreren.s40.storage.StorageReader;
import com.jalreren.s40.storage.StorageWriter;

import java.io.IOException;

public final class GroupNotification
  implements Storable
{
  private String groupId;
  private int type;
  private String text;
  private String title;
  private long timestamp;
  private int status;
  private String messageKey;

  public GroupNotification(String groupId, int type, String text, String title, long timestamp, int status, String messageKey)
  {
    this.groupId = groupId;
    this.type = type;
    this.text = text;
    this.title = title;
    this.timestamp = timestamp;
    this.status = status;
    this.messageKey = messageKey;
  }

  public GroupNotification()
  {
  }

  public final String getGroupId()
  {
    return this.groupId;
  }

  public final int getType()
  {
    return this.type;
  }

  public final String getText()
  {
    return this.text;
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final long getTimestamp()
  {
    return this.timestamp;
  }

  public final int getStatus()
  {
    return this.status;
  }

  public final String getMessageKey()
  {
    return this.messageKey;
  }

  /**
   * Equality rests on the message key alone, which lets GroupNotificationStorage drop repeats with
   * contains; the argument's key is dereferenced, so a null key there throws.
   */
  public final boolean equals(Object other)
  {
    if (!(other instanceof GroupNotification))
      return false;
    GroupNotification notification = (GroupNotification)other;
    return notification.messageKey.equals(this.messageKey);
  }

  /**
   * Only types 1 and 2 convert; the PhoneEntry gets the text as its middle argument and empty
   * strings for the other two.
   */
  public final PhoneEntry toMessage()
    throws IllegalAccessException
  {
    if ((this.type != 1) && (this.type != 2))
      throw new IllegalAccessException("wront message type");
    return new PhoneEntry("", this.text, "");
  }

  public final int getSerialVersion()
  {
    return 1;
  }

  public final void writeTo(StorageWriter writer)
    throws IOException
  {
    writer.writeObject(this.groupId);
    writer.writeObject(new Integer(this.type));
    writer.writeObject(this.text);
    writer.writeObject(this.title);
    writer.writeObject(new Long(this.timestamp));
    writer.writeObject(new Integer(this.status));
    writer.writeObject(this.messageKey);
  }

  /**
   * The casts expect exactly what writeTo produced; any other object in a slot throws
   * ClassCastException.
   */
  public final void readFrom(StorageReader reader)
    throws IOException
  {
    this.groupId = ((String)reader.readObject());
    this.type = ((Integer)reader.readObject()).intValue();
    this.text = ((String)reader.readObject());
    this.title = ((String)reader.readObject());
    this.timestamp = ((Long)reader.readObject()).longValue();
    this.status = ((Integer)reader.readObject()).intValue();
    this.messageKey = ((String)reader.readObject());
  }
}
