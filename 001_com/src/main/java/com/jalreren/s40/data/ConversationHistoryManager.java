/*
 * Keeps one conversation's messages in memory and mirrors them to a per-conversation file of
 * DataString records. The constructor hashes the key into a file path, and load() rebuilds from
 * the records the sorted message list, the unsavedMessages list of unread direction 0 messages,
 * the token-to-text sequences used for duplicate checks and the map of status 2 messages; a type 0
 * record holds draft, location and is_system. Mutators change these structures and records
 * together under one lock and then call persist(), while setMessageState defers its save to a
 * shared Timer.
 */
package com.jalreren.s40.data;

import com.ui.screen.ScreenManager;
import com.jalreren.s40.digest.Sha1Digest;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.chat.ConversationScreen;
import com.jalreren.s40.util.DataString;
import com.jalreren.s40.util.FileUtils;
import com.jalreren.s40.util.ItemList;
import com.jalreren.s40.util.KeyValueStore;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.ParamBuilder;

import java.util.Hashtable;
import java.util.Timer;
import java.util.Vector;

public final class ConversationHistoryManager
{
  /**
   * The fileconn.dir.private directory followed by hashKey(key) in signed decimal, so the name may
   * begin with a minus sign.
   */
  private String storagePath;
  /**
   * Records written to disk as one vector; it stays null until the constructor fills it, which is
   * why writes check it first.
   */
  private Vector records = null;
  private String draftMessage = null;
  private boolean locationEnabled = false;
  /**
   * Saved as is_system; add() sets it for a complete first message and clears it on any incomplete
   * one.
   */
  private boolean system = false;
  private SortedMessageList messages = new SortedMessageList(this);
  private SortedMessageList unsavedMessages = new SortedMessageList(this);
  private Hashtable pinnedMessages = new Hashtable();
  /**
   * Token to sent text for direction 0 messages; isDuplicate only tests whether a token is present
   * here.
   */
  private Hashtable sequences = new Hashtable();
  private String activeKey = null;
  /**
   * The one type 0 record, kept so that later saves overwrite it instead of appending another.
   */
  private DataString storageRecord = null;
  /**
   * Guards all collections and records; monitors are reentrant, so a method already holding it may
   * call persist() or saveCommonData(), which lock it again.
   */
  private Object lock = new Object();
  private static final Timer persistTimer = new Timer();

  /**
   * Maps a key to a file id by taking SHA-1 over a fixed prefix plus the key and keeping the first
   * eight digest bytes, so the same key always gives the same id.
   */
  private static long hashKey(String key)
  {
    String source = new StringBuffer().append("com.jalreren.bb.data.ConversationHistory").append(key).toString();
    Sha1Digest hasher = new Sha1Digest();
    byte[] input = source.getBytes();
    hasher.update(input, 0, input.length);
    byte[] output = new byte[64];
    hasher.doFinal(output, 0);
    // fold the first eight hash bytes into a little-endian long
    long l = 0L;
    int i = 0;
    while (i < 8)
    {
      // The 0xFF mask stops sign extension: a byte of -1 adds only 0xFF at bits 8i to 8i+7.
      l |= (0xFFL & output[i]) << i * 8;
      ++i;
    }
    return l;
  }

  /**
   * Writes all records to the path toggleUsage returns, then marks that path with recordUsage, the
   * counterpart of the constructor's currentUsage. Exceptions are logged and swallowed, so callers
   * never see a failed save.
   */
  private void persist()
  {
    synchronized (this.lock)
    {
      try
      {
        String path = FileUtils.toggleUsage(this.storagePath);
        FileUtils.writeToFile(path, this.records);
        FileUtils.recordUsage(path);
      }
      catch (Exception e)
      {
        Logger.log("INFO", new StringBuffer().append("ConversationHistoryMgr: failed to save changes: ").append(e).toString());
      }
      return;
    }
  }

  /**
   * Reads each record once: type 0 is common data, type 1 becomes a Message, other types are
   * ignored, and a record that throws is logged and skipped. Entries go in at index 0 and both
   * lists are resorted at the end, so the final order comes from the comparator, not from the
   * file.
   */
  private void load()
  {
    synchronized (this.lock)
    {
      if (this.records != null)
      {
        for (int i = 0; i < this.records.size(); ++i)
        {
          try
          {
            DataString entry = (DataString)this.records.elementAt(i);
            switch (entry.getType())
            {
            default:
              break;
            case 0:
              this.storageRecord = entry;
              String data = this.storageRecord.getData();
              parseCommonData(data);
              break;
            case 1:
              Message message = Message.parseMessage(entry);
              if (message == null)
                continue;
              this.messages.insertElementAt(message, 0);
              if (message.getDirection() == 0)
              {
                addSequence(message);
                if (!(message.isRead()))
                  this.unsavedMessages.insertElementAt(message, 0);
                break;
              }

              if (message.getStatus() != 2)
                continue;
              this.pinnedMessages.put(message.getToken(), message);
            }

          }
          catch (Exception e)
          {
            Logger.log("INFO", new StringBuffer().append("exception while parse history: ").append(e.toString()).toString());
          }
        }
        this.messages.resort();
        this.unsavedMessages.resort();
      }
    }
  }

  /**
   * Each flag is parsed in its own try, so a missing or non-numeric location is logged without
   * blocking is_system; a flag that fails keeps its current value, and any number above zero means
   * true.
   */
  private void parseCommonData(String data)
  {
    KeyValueStore store = new KeyValueStore(data);
    this.draftMessage = store.getValue("draft_message");
    try
    {
      this.locationEnabled = (Integer.parseInt(store.getValue("location")) > 0);
    }
    catch (Exception e)
    {
      Logger.log("INFO", new StringBuffer().append("ConversationHistoryMgr: parseCommonData: ").append(e).toString());
    }
    try
    {
      this.system = (Integer.parseInt(store.getValue("is_system")) > 0);
    }
    catch (Exception e)
    {
      Logger.log("INFO", new StringBuffer().append("ConversationHistoryMgr: pareseCommonData: ").append(e).toString());
    }
  }

  /**
   * Writes the draft and both flags, as 1 or 0, into the type 0 record, creating and appending
   * that record on the first save when records exists, and then always persists.
   */
  private void saveCommonData()
  {
    synchronized (this.lock)
    {
      ParamBuilder params = new ParamBuilder();
      params.add("draft_message", this.draftMessage);
      params.add("location", String.valueOf((this.locationEnabled) ? 1 : 0));
      params.add("is_system", String.valueOf((this.system) ? 1 : 0));
      if (this.storageRecord == null)
      {
        if (this.records != null)
        {
          this.storageRecord = new DataString(0, 1, params.getText());
          this.records.addElement(this.storageRecord);
        }

      }
      else
      {
        this.storageRecord.setData(params.getText());
        if (this.storageRecord.getVersion() != 1)
          this.storageRecord.setVersion(1);
      }
      persist();
    }
  }

  /**
   * True only for a direction 0 message of type 0 or 1 whose token is already in sequences. For
   * type 0, the first stored message with that token, compared ignoring case, is replaced if its
   * send time is still 0: in the list, on an open ConversationScreen and in records, followed by a
   * save; a non-zero send time leaves it alone. The result is true either way.
   */
  private boolean isDuplicate(Message message)
  {
    boolean duplicate = false;
    if (message == null)
      throw new IllegalArgumentException("Message cannot be null");
    String sequence = null;
    Message existing;
    synchronized (this.lock)
    {
      if (message.getDirection() == 0)
        sequence = (String)this.sequences.get(message.getToken());
    }
    if (sequence != null)
    {
      try
      {
        switch (message.getType())
        {
        case 0:
          duplicate = true;
          for (int i = 0; i < this.messages.size(); ++i)
          {
            existing = (Message)this.messages.elementAt(i);
            if (!(existing.getToken().equalsIgnoreCase(message.getToken())))
              continue;
            long timeSent = existing.getTimeSent();
            if (timeSent != 0L)
              break;
            ScreenManager.getInstance();
            if (ScreenManager.getCurrentScreen() instanceof ConversationScreen)
            {
              ScreenManager.getInstance();
              ((ConversationScreen)ScreenManager.getCurrentScreen()).updateMessage(message);
            }
            this.messages.removeElementAt(i);
            this.messages.insertElementAt(message, i);
            // The old record is found by rebuilding its serialized form, and the new record goes
            // in at that same index, so file order is kept.
            DataString oldEntry = existing.createSerializedMessage(1);
            if ((oldEntry == null) || (this.records == null))
              break;
            int index = this.records.indexOf(oldEntry);
            this.records.removeElementAt(index);
            DataString newEntry = message.createSerializedMessage(1);
            this.records.insertElementAt(newEntry, index);
            persist();
            break;
          }
          break;
        // Only a stored composed message with empty title and body is replaced; type 1 messages
        // are assumed to be IncomingPictureMessage.
        case 1:
          duplicate = true;
          for (int j = 0; j < this.messages.size(); ++j)
          {
            existing = (Message)this.messages.elementAt(j);
            if (!(existing.getToken().equalsIgnoreCase(message.getToken())))
              continue;
            duplicate = true;
            if ((((IncomingPictureMessage)existing).getTitle().equalsIgnoreCase("")) && (((IncomingPictureMessage)existing).getBody().equalsIgnoreCase("")))
            {
              long timeSent = existing.getTimeSent();
              if (timeSent != 0L)
                break;
              ScreenManager.getInstance();
              if (ScreenManager.getCurrentScreen() instanceof ConversationScreen)
              {
                ScreenManager.getInstance();
                ((ConversationScreen)ScreenManager.getCurrentScreen()).updateMessage(message);
              }
              this.messages.removeElementAt(j);
              this.messages.insertElementAt(message, j);
              DataString oldEntry = existing.createSerializedMessage(1);
              if ((oldEntry == null) || (this.records == null))
                break;
              int index = this.records.indexOf(oldEntry);
              this.records.removeElementAt(index);
              DataString newEntry = message.createSerializedMessage(1);
              this.records.insertElementAt(newEntry, index);
              persist();
              break;
            }
          }
        default:
        }
      }
      catch (Exception e)
      {
        Logger.log("INFO", new StringBuffer().append("ConversationHistoryMgr: isDuplicatedMessage: ").append(e).toString());
      }
    }

    return duplicate;
  }

  /**
   * Records the sent text for direction 0 messages: the text for type 0, and title then body for
   * type 1, where a null part is appended as null. Other types are not recorded, so isDuplicate
   * never matches them.
   */
  private void addSequence(Message message)
  {
    if ((message == null) || (message.getDirection() != 0))
      return;
    synchronized (this.lock)
    {
      try
      {
        switch (message.getType())
        {
        case 0:
          this.sequences.put(message.getToken(), ((TextMessage)message).getText());
          break;
        case 1:
          this.sequences.put(message.getToken(), new StringBuffer().append(((IncomingPictureMessage)message).getTitle()).append(((IncomingPictureMessage)message).getBody()).toString());
        }
      }
      catch (Exception e)
      {
        Logger.log("INFO", new StringBuffer().append("ConversationHistoryMgr: addMessageSequence: ").append(e).toString());
      }
    }
  }

  /**
   * Returns false for null, for a duplicate or for a message already listed; isDuplicate may
   * already have replaced a stored copy. Otherwise it updates the system flag, lists and registers
   * the message, appends its record and saves, then returns true.
   */
  public final boolean add(Message message)
  {
    boolean added = false;
    DataString entry;
    synchronized (this.lock)
    {
      if (message == null)
        return added;
      if (isDuplicate(message))
        return added;
      if (this.messages.contains(message))
        return added;
      // Example: a complete message into an empty, non-system history sets system and saves; a
      // later incomplete one clears it and saves again; a complete message into a non-empty
      // history leaves the flag as it is.
      if (message.isComplete())
      {
        if ((this.messages.isEmpty()) && (!(this.system)))
        {
          this.system = true;
          saveCommonData();
        }
      }
      else if (this.system)
      {
        this.system = false;
        saveCommonData();
      }
      this.messages.addElement(message);
      if (message.getDirection() == 0)
      {
        addSequence(message);
        if (!(message.isRead()))
        {
          this.unsavedMessages.insertElementAt(message, 0);
          this.unsavedMessages.resort();
        }
      }
      // One call may persist twice, once from saveCommonData and once here; a null serialized form
      // keeps the message in memory only.
      entry = message.createSerializedMessage(1);
      if ((entry != null) && (this.records != null))
      {
        this.records.addElement(entry);
        persist();
      }
      added = true;
    }
    return added;
  }

  /**
   * Does nothing for null or unlisted messages. The record is matched by the cached
   * getSerializedMessage() value, so the file changes only when that value equals the stored
   * entry.
   */
  public final void remove(Message message)
  {
    synchronized (this.lock)
    {
      if ((message == null) || (!(this.messages.contains(message))))
        return;
      this.messages.removeElement(message);
      this.unsavedMessages.removeElement(message);
      if (message.getDirection() == 0)
        this.sequences.remove(message.getToken());
      if (message.getStatus() == 2)
        this.pinnedMessages.remove(message.getToken());
      if (this.records != null)
      {
        this.records.removeElement(message.getSerializedMessage());
        persist();
      }
    }
  }

  /**
   * Marks every unread message read, refreshes its record and reports it through the API singleton
   * with the current time, by phone number for group type 0 and by group id otherwise. The list is
   * then emptied and the file saved once. Returns false, saving nothing, when no message is
   * unread.
   */
  public final boolean sendPending()
  {
    boolean sent = false;
    synchronized (this.lock)
    {
      if (this.unsavedMessages.isEmpty())
        return sent;
      for (int i = 0; i < this.unsavedMessages.size(); ++i)
      {
        Message message = (Message)this.unsavedMessages.elementAt(i);
        if (message == null)
          continue;
        message.setRead(true);
        message.updateSerializedMessage();
        if (message.getGroupType() == 0)
          ViberApiImpl.getInstance().sendMessageWithTextReverse(message.getToken(), System.currentTimeMillis(), message.getPhoneNumber());
        else
          ViberApiImpl.getInstance().sendMessageWithText(message.getToken(), System.currentTimeMillis(), message.getGroupId());
      }
      this.unsavedMessages.removeAllElements();
      persist();
      sent = true;
    }
    return sent;
  }

  /**
   * Returns up to 25 messages that follow after in list order, starting from the beginning when
   * after is null or unlisted; it returns null, not an empty array, when none remain.
   */
  public final Message[] loadMessages(int limit, Message after)
  {
    Message[] result = null;
    synchronized (this.lock)
    {
      int start = 0;
      int count = 0;
      if ((after != null) && ((count = this.messages.indexOf(after)) != -1))
        start = count + 1;
      count = this.messageCount() - start;
      count = Math.min(25, count);
      Logger.log("INFO", new StringBuffer().append("count=").append(count).toString());
      if (count > 0)
      {
        result = new Message[count];
        // The array is filled back to front, which reverses list order: with 40 messages and after
        // at index 9, start is 10 and count is 25, so result[24] is element 10 and result[0] is
        // element 34.
        int last = result.length - 1;
        for (int i = 0; i < result.length; ++i)
          result[(last - i)] = ((Message)this.messages.elementAt(start + i));
      }
    }
    return result;
  }

  /**
   * True if the list is non-empty and message is not at its last index: with 5 messages, index 4
   * gives false, while index 2, null or an unlisted message (-1) gives true.
   */
  public final boolean hasOlder(Message message)
  {
    boolean older = false;
    synchronized (this.lock)
    {
      int count = this.messageCount();
      older = count > 0;
      if ((older) && (message != null) && (this.messages.indexOf(message) >= count - 1))
        older = false;
    }
    return older;
  }

  public final Message getFirst()
  {
    Message message = null;
    synchronized (this.lock)
    {
      if (!(this.messages.isEmpty()))
        message = (Message)this.messages.firstElement();
    }
    return message;
  }

  public final Message getPinnedMessage(String token)
  {
    Message message = null;
    if (token != null)
      synchronized (this.lock)
      {
        message = (Message)this.pinnedMessages.get(token);
      }
    return message;
  }

  /**
   * Finds the first text message in list order whose text contains query, ignoring case; a null or
   * empty query returns null without taking the lock.
   */
  public final Message findByText(String query)
  {
    Message found = null;
    if ((query != null) && (query.length() > 0))
    {
      query = query.toLowerCase();
      synchronized (this.lock)
      {
        for (int i = 0; i < this.messages.size(); ++i)
        {
          Message candidate = (Message)this.messages.elementAt(i);
          if (candidate instanceof TextMessage)
          {
            String text = ((TextMessage)candidate).getText().toLowerCase();
            if ((text == null) || (text.indexOf(query) == -1))
              continue;
            found = (Message)this.messages.elementAt(i);
            break;
          }
        }
      }
    }
    return found;
  }

  /**
   * Sets status 3, refreshes the record and drops the status 2 entry; the message stays in the
   * lists and in records.
   */
  public final void markDeleted(Message message)
  {
    if (message != null)
      synchronized (this.lock)
      {
        message.setStatus(3);
        message.updateSerializedMessage();
        this.pinnedMessages.remove(message.getToken());
        persist();
      }
  }

  /**
   * Only an unread message still in unsavedMessages is reported, in the same way as sendPending,
   * and then removed and saved.
   */
  public final void markRead(Message message)
  {
    synchronized (this.lock)
    {
      if ((message == null) || (message.isRead()) || (!(this.unsavedMessages.contains(message))))
        return;
      message.setRead(true);
      message.updateSerializedMessage();
      if (message.getGroupType() == 0)
        ViberApiImpl.getInstance().sendMessageWithTextReverse(message.getToken(), System.currentTimeMillis(), message.getPhoneNumber());
      else
        ViberApiImpl.getInstance().sendMessageWithText(message.getToken(), System.currentTimeMillis(), message.getGroupId());
      this.unsavedMessages.removeElement(message);
      this.unsavedMessages.resort();
      persist();
    }
  }

  /**
   * Ignores unlisted messages. State 1 stamps the send time, state 2 adds the message to the
   * status 2 map, and other states only set the status. The save runs 10 ms later on the shared
   * timer, and its persist() waits for this lock.
   */
  public final void setMessageState(Message message, int state)
  {
    synchronized (this.lock)
    {
      if ((message == null) || (!(this.messages.contains(message))))
        return;
      message.setStatus(state);
      switch (state)
      {
      case 1:
        message.setTimeSent(System.currentTimeMillis());
        break;
      case 2:
        this.pinnedMessages.put(message.getToken(), message);
        break;
      }

      message.updateSerializedMessage();
      persistTimer.schedule(new PersistTask(this), 10L);
    }
  }

  /**
   * Nulls storageRecord, so the next saveCommonData appends a fresh type 0 record; records are
   * emptied and saved before the maps are cleared.
   */
  public final void clear()
  {
    synchronized (this.lock)
    {
      this.draftMessage = null;
      this.locationEnabled = false;
      this.system = false;
      this.storageRecord = null;
      this.messages.removeAllElements();
      if (this.records != null)
      {
        this.records.removeAllElements();
        persist();
      }
      this.unsavedMessages.removeAllElements();
      this.sequences.clear();
      this.pinnedMessages.clear();
      this.activeKey = null;
    }
  }

  public final int unsavedCount()
  {
    synchronized (this.lock)
    {
      return this.unsavedMessages.size();
    }
  }

  public final int messageCount()
  {
    synchronized (this.lock)
    {
      return this.messages.size();
    }
  }

  public final String getDraftMessage()
  {
    synchronized (this.lock)
    {
      return this.draftMessage;
    }
  }

  public final void setDraftMessage(String draftMessage)
  {
    synchronized (this.lock)
    {
      this.draftMessage = draftMessage;
      saveCommonData();
    }
  }

  public final void setLocationEnabled(boolean locationEnabled)
  {
    synchronized (this.lock)
    {
      if (this.locationEnabled != locationEnabled)
      {
        this.locationEnabled = locationEnabled;
        saveCommonData();
      }
    }
  }

  public final boolean getLocationEnabled()
  {
    synchronized (this.lock)
    {
      return this.locationEnabled;
    }
  }

  public final String getActiveKey()
  {
    return this.activeKey;
  }

  public final void setActiveKey(String activeKey)
  {
    this.activeKey = activeKey;
  }

  static void persistNow(ConversationHistoryManager manager)
  {
    manager.persist();
  }

  /**
   * Reads the file in use for this path. load() runs only when lines came back; otherwise records
   * becomes an ItemList's items and is saved at once.
   */
  public ConversationHistoryManager(String key)
  {
    long hash = hashKey(key);
    long fileId = hash;
    this.storagePath = new StringBuffer().append(System.getProperty("fileconn.dir.private")).append(fileId).toString();
    Vector lines = FileUtils.readFromFile(FileUtils.currentUsage(this.storagePath));
    if ((lines != null) && (lines.size() > 0))
    {
      this.records = lines;
      load();
    }
    if (this.records == null)
    {
      this.records = new ItemList(1).getItems();
      try
      {
        persist();
      }
      catch (Exception e)
      {
        Logger.log("INFO", new StringBuffer().append("ConversationHistoryMgr: failed to init storage: ").append(e).toString());
      }
    }
  }
}
