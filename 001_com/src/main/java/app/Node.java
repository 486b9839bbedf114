/*
 * Provides a singly linked list cell and a static helper that splits a string on one separator
 * character.
 */
package app;

import java.util.Vector;

public final class Node {
  public Node next;
  public Object value;

  public Node() {
  }

  /**
   * Splits at every separator and keeps empty pieces. For example, "a,,b" gives "a", "", "b", and
   * a trailing separator adds a final empty string. Null input returns null.
   */
  public static String[] split(String string, char separator) {
    if (string == null) {
      return null;
    }
    Vector vector = new Vector(2);
    int i = 0;
    int k = string.length();
    for (int m = 0; m < k; ++m) {
      char c = string.charAt(m);
      if (c == separator) {
        vector.addElement(string.substring(i, m));
        i = m + 1;
      }
    }

    vector.addElement(string.substring(i));
    String[] result = new String[vector.size()];
    vector.copyInto(result);
    return result;
  }

  /**
   * Links itself after previous by setting previous.next; the new node's own next always starts as
   * null.
   */
  public Node(Node previous, Object obj, Node next) {
    value = obj;
    this.next = null;
    if (previous != null) {
      previous.next = this;
    }
  }

  public Node(Object obj) {
    this(null, obj, null);
  }
}
