/*
 * Receives the item chosen in a SelectListScreen once the user confirms with OK.
 */
package com.jalreren.s40.screens;

public abstract interface SelectionCallback
{
  public abstract void onSelected(Object paramObject);
}
