/*
 * Type 0 notification with a version and a url; FileInfo reads one back only when its version is
 * non-empty.
 */
package com.jalreren.s40.data;

public final class OutgoingNotification
  extends FileInfo
{
  private String version;
  private String url;
  
  public OutgoingNotification(String version, String url, long time)
  {
    super(0, time);
    this.version = version;
    this.url = url;
  }
  
  public final String getVersion()
  {
    return this.version;
  }
  
  public final String getUrl()
  {
    return this.url;
  }
}
