/*
 * Single-method contract comparing two arbitrary objects, returning an int.
 */
package com.jalreren.s40.util;

public interface ObjectComparator {
  int compare(Object first, Object second);
}
