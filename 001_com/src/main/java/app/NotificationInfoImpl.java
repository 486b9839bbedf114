/*
 * Immutable NidInfo that carries one notification id string, which SessionManager builds whenever
 * an id arrives.
 */
package app;

import com.melvirex.notification.NidInfo;

public final class NotificationInfoImpl implements NidInfo {
  private final String notificationId;

  public NotificationInfoImpl(String notificationId) {
    this.notificationId = notificationId;
  }

  public final String getNid() {
    return notificationId;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("NotificationInfoImpl[");
    sb.append("notificationId=").append(notificationId);
    sb.append("]");
    return sb.toString();
  }
}
