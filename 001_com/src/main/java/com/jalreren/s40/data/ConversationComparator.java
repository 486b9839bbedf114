/*
 * Sorts conversations newest-first by the token of each one's last message, looked up through the
 * DataManager given at construction.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.ObjectComparator;

final class ConversationComparator
  implements ObjectComparator
{
  private final DataManager manager;
  
  private ConversationComparator(DataManager manager)
  {
    this.manager = manager;
  }
  
  // Conversations whose last message has the higher token come first; those without one go last.
  public final int compare(Object first, Object second)
  {
    // Arguments that are not both Conversations compare as equal. When the first conversation
    // lacks a token, the result is 1 whatever the second holds.
    if ((first instanceof Conversation) && (second instanceof Conversation))
    {
      Message firstMessage = this.manager.getLastMessage((Conversation)first);
      Message secondMessage = this.manager.getLastMessage((Conversation)second);
      if ((firstMessage != null) && (firstMessage.getToken() != null))
      {
        if ((secondMessage != null) && (secondMessage.getToken() != null))
        {
          // The sign is inverted so a larger token sorts earlier: a result of 3 becomes -1.
          int result = firstMessage.getToken().compareTo(secondMessage.getToken());
          if (result > 0) {
            return -1;
          }
          if (result < 0) {
            return 1;
          }
          return 0;
        }
        return -1;
      }
      return 1;
    }
    return 0;
  }
  
  ConversationComparator(DataManager manager, byte unused)
  {
    this(manager);
  }
}
