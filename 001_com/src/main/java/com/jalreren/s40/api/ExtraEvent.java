/*
 * A timed event with an added extra string; dispatch of type 20 casts to this class and reads it
 * through getExtra.
 */
package com.jalreren.s40.api;

final class ExtraEvent extends TimedEvent
{
  private String extra = null;
  
  ExtraEvent(String text, String extra, boolean urgent)
  {
    super(text, urgent);
    this.extra = extra;
  }
  
  static String getExtra(ExtraEvent esi)
  {
    return esi.extra;
  }
}
