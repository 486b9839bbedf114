/*
 * Type 2 notification holding free text, stamped with the current time when constructed.
 */
package com.jalreren.s40.data;

public final class TextNotification
  extends FileInfo
{
  private String text = null;
  
  public TextNotification(String text)
  {
    super(2, System.currentTimeMillis());
    this.text = text;
  }
  
  public final String getText()
  {
    return this.text;
  }
}
