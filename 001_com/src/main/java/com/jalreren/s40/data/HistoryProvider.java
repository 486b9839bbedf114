/*
 * Contract for a message history store that reports to HistoryListener objects. Its methods cover
 * listener registration, factories for text and media messages, changes to single messages, a
 * draft, per-conversation contact data, and queries keyed by Conversation. Only the signatures are
 * fixed; null handling, ordering and threading are left to implementers.
 */
package com.jalreren.s40.data;

import java.util.Vector;

public abstract interface HistoryProvider
{
  public abstract void addListener(HistoryListener listener);

  public abstract void removeListener(HistoryListener listener);

  /**
   * The four factories share one parameter shape; image messages come back as TextMessage, and
   * audio and video messages as PictureMessage.
   */
  public abstract TextMessage createTextMessage(String text1, String text2, float value1, float value2, boolean flag);

  public abstract TextMessage createImageMessage(String text1, String text2, float value1, float value2, boolean flag);

  public abstract PictureMessage createAudioMessage(String text1, String text2, float value1, float value2, boolean flag);

  public abstract PictureMessage createVideoMessage(String text1, String text2, float value1, float value2, boolean flag);

  public abstract void addMessage(Message message);

  public abstract void updateMessage(Message message);

  public abstract void markMessageRead(Message message);

  public abstract void refreshMessage(Message message);

  public abstract void deleteMessage(Message message);

  public abstract TextMessage getTextMessage(String token);

  public abstract PictureMessage getMediaMessage(String text1, String text2);

  public abstract Message findMessage(Conversation conversation, String text);

  public abstract void setDraft(String draft);

  public abstract String getDraft(String key);

  public abstract void clearContact(Conversation conversation);

  public abstract void clearAll();

  public abstract Vector getAllContacts();

  public abstract void setContactName(Conversation conversation, String name);

  public abstract String getContactName(Conversation conversation);

  public abstract void setContactFlag(Conversation conversation, boolean flag);

  public abstract boolean isContactFlagged(Conversation conversation);

  public abstract void removeContact(Conversation conversation);

  public abstract String getContactAlias(Conversation conversation);

  public abstract Message getLastMessage(Conversation conversation);

  /**
   * Returns an array, whereas getContactMessages returns a Vector.
   */
  public abstract Message[] getMessagesAfter(Conversation conversation, Message message);

  public abstract Vector getContactMessages(Conversation conversation);

  public abstract boolean containsMessage(Conversation conversation, Message message);

  public abstract int countMessages(Conversation conversation);

  public abstract ViberNotification[] getRecords();
}
