/*
 * Base type for notifications that round-trip through a CodeEntry whose label holds key-value
 * text. parseNotification reads the type and time keys and builds an OutgoingNotification for type
 * 0 or a DirectNotification for type 1, then records the read flag and the source entry.
 * saveToStore does the reverse, creating an entry on first save and writing the common keys
 * followed by the subtype's own fields. isSameNotification compares phone numbers or texts with
 * ContactManager.isSameNumber.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.util.CodeEntry;
import com.jalreren.s40.util.KeyValueStore;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ParamBuilder;

public abstract class FileInfo
{
  /**
   * Backing entry; null until the object is parsed from one or saved once.
   */
  private CodeEntry recordStore = null;
  private boolean read;
  private int type;
  private long timestamp;
  
  protected FileInfo(int type, long timestamp)
  {
    this.type = type;
    this.timestamp = timestamp;
  }
  
  public final boolean isRead()
  {
    return this.read;
  }
  
  public final int getType()
  {
    return this.type;
  }
  
  public final long getTime()
  {
    return this.timestamp;
  }
  
  protected static FileInfo parseNotification(CodeEntry entry)
  {
    FileInfo notification = null;
    if (entry != null)
    {
      KeyValueStore values = new KeyValueStore(entry.getLabel());
      
      int parsedType = -1;
      long time = 0L;
      // If type fails to parse it stays -1 and no object is built; if only time fails, time stays
      // 0. Example: type=1 with time=5 gives a DirectNotification at time 5.
      try
      {
        parsedType = Integer.parseInt(values.getValue("type"));
        time = Long.parseLong(values.getValue("time"));
      }
      catch (Exception ignored) {}
      switch (parsedType)
      {
      case 0: 
        String version = values.getValue("version");
        // A type 0 entry with a missing or empty version yields null.
        if ((version != null) && (version.length() > 0)) {
          notification = new OutgoingNotification(version, values.getValue("url"), time);
        }
        break;
      case 1: 
        notification = new DirectNotification(values.getValue("phone_number"), time);
        break;
      default: 
        break;
      }
      if (notification != null)
      {
        try
        {
          // A missing or non-numeric read value leaves read false; any positive number sets it
          // true.
          notification.read = (Integer.parseInt(values.getValue("read")) > 0);
        }
        catch (Exception exception)
        {
          Logger.logError(exception, "ViberNotification", "parseNotification: error while try to setIsRead");
        }
        try
        {
          notification.read = (Integer.parseInt(values.getValue("read")) > 0);
        }
        catch (Exception ignored) {}
        notification.recordStore = entry;
      }
    }
    return notification;
  }
  
  protected final CodeEntry saveToStore(int unused)
  {
    synchronized (this)
    {
      // The entry is created lazily with CodeEntry(0, 1), so later saves reuse and overwrite the
      // same entry.
      if (this.recordStore == null) {
        this.recordStore = new CodeEntry(0, 1);
      }
      FileInfo notification = this;
      synchronized (this)
      {
        if (notification.recordStore != null)
        {
          if (notification.recordStore.getMode() != 1) {
            notification.recordStore.setMode(1);
          }
          ParamBuilder params = new ParamBuilder();
          params.add("type", String.valueOf(notification.type));
          params.add("time", String.valueOf(notification.timestamp));
          params.add("read", notification.read ? "1" : "0");
          // Type 2 and any other type get only the type, time and read keys.
          switch (notification.type)
          {
          case 0: 
            notification.writeVersionFields(params);
            break;
          case 1: 
            notification.writePhoneNumberField(params);
            break;
          default: 
            break;
          }
          notification.recordStore.setLabel(params.getText());
        }
      }
      return this.recordStore;
    }
  }
  
  protected final CodeEntry getRecordStore()
  {
    synchronized (this)
    {
      return this.recordStore;
    }
  }
  
  private void writePhoneNumberField(ParamBuilder params)
  {
    if (params != null) {
      try
      {
        // A failed cast is swallowed, leaving the phone_number key unwritten.
        params.add("phone_number", ((DirectNotification)this).getPhoneNumber());
      }
      catch (Exception ignored) {}
    }
  }
  
  private void writeVersionFields(ParamBuilder params)
  {
    if (params != null) {
      try
      {
        params.add("version", ((OutgoingNotification)this).getVersion());
        params.add("url", ((OutgoingNotification)this).getUrl());
      }
      catch (Exception ignored) {}
    }
  }
  
  public final boolean isSameNotification(FileInfo other)
  {
    String str1 = null;
    if ((this instanceof DirectNotification)) {
      str1 = ((DirectNotification)this).getPhoneNumber();
    } else if ((this instanceof TextNotification)) {
      str1 = ((TextNotification)this).getText();
    }
    String str2 = null;
    if ((other instanceof DirectNotification)) {
      str2 = ((DirectNotification)other).getPhoneNumber();
    } else if ((other instanceof TextNotification)) {
      str2 = ((TextNotification)other).getText();
    }
    // Values are compared only when both sides are a DirectNotification or TextNotification, so a
    // phone number can match a text; otherwise the result is Object identity.
    if ((str1 != null) && (str2 != null)) {
      return ContactManager.isSameNumber(str1, str2);
    }
    return super.equals(other);
  }
}
