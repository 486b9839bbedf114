/*
 * Orders messages by token in reverse string order, returning -1 when the first token is larger,
 * so tokens b and a give -1. A null token on the first argument gives -1. Equal tokens with the
 * same direction fall back to reverse sequence order, and different directions compare equal.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.ObjectComparator;

final class MessageComparator
  implements ObjectComparator
{
  MessageComparator(SortedMessageList list, ConversationHistoryManager manager)
  {
  }

  public final int compare(Object first, Object second)
  {
    if ((first == null) || (second == null))
      throw new ClassCastException();
    Message message1 = (Message)first;
    Message message2 = (Message)second;
    if (message1.getToken() == null)
      return -1;
    if (message2.getToken() == null)
      return 1;
    long l = message1.getToken().compareTo(message2.getToken());
    if (l < 0L)
      return 1;
    if (l > 0L)
      return -1;
    if (message1.getDirection() != message2.getDirection())
      return 0;
    l = message1.getSequence() - message2.getSequence();
    if (l < 0L)
      return 1;
    if (l > 0L)
      return -1;
    return 0;
  }
}
