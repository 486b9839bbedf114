/*
 * Picture message created through super(0) with a title and body fixed at construction and an
 * enabled flag, true until setEnabled changes it.
 */
package com.jalreren.s40.data;

public final class ComposedMessage extends PictureMessage
{
  private String title = null;
  private String body = null;
  private boolean enabled = true;

  protected ComposedMessage(String title, String body)
  {
    super(0);
    this.title = title;
    this.body = body;
  }

  public final String getTitle()
  {
    return this.title;
  }

  public final String getBody()
  {
    return this.body;
  }

  public final boolean getEnabled()
  {
    return this.enabled;
  }

  public final void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
}
