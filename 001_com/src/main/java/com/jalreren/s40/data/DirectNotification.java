/*
 * Type 1 notification carrying a phone number, which FileInfo saves under the phone_number key.
 */
package com.jalreren.s40.data;

public final class DirectNotification
  extends FileInfo
{
  private String phoneNumber;
  
  public DirectNotification(String phoneNumber, long time)
  {
    super(1, time);
    this.phoneNumber = phoneNumber;
  }
  
  public final String getPhoneNumber()
  {
    return this.phoneNumber;
  }
}
