/*
 * Immutable notification info wrapping one notification identifier, returned as given and shown by
 * toString for logging.
 */
package napi;

import com.nokia.notifications.NotificationInfo;

public final class TextInfo implements NotificationInfo {
    private final String notificationId;

    public TextInfo(final String notificationId) {
        this.notificationId = notificationId;
    }

    public final String getNotificationId() {
        return this.notificationId;
    }

    public final String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("NotificationInfoImpl[");
        sb.append("notificationId").append("=").append(this.notificationId);
        sb.append("]");
        return sb.toString();
    }
}
