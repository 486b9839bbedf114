/*
 * Sorted vector of messages, set to sorted with a MessageComparator at construction.
 */
package com.jalreren.s40.data;

import com.jalreren.s40.util.SortedVector;

final class SortedMessageList extends SortedVector
{
  public SortedMessageList(ConversationHistoryManager manager)
  {
    setSorted(true);
    setComparator(new MessageComparator(this, manager));
  }
}
