/*
 * Validated, immutable RegistrationState pairing an error code in 0..18 with a session state in
 * 0..2. The error code is checked first, so (20, 5) reports "sessionError is invalid".
 * Out-of-range values never produce an object.
 */
package app;

import com.melvirex.notification.RegistrationState;

public final class NotificationState implements RegistrationState {
  private final int sessionError;
  private final int sessionState;

  public NotificationState(int errorCode, int state) {
    if (errorCode >= 0 && errorCode <= 18) {
      if (state >= 0 && state <= 2) {
        this.sessionError = errorCode;
        this.sessionState = state;
      } else {
        throw new IllegalArgumentException("sessionState is invalid");
      }
    } else {
      throw new IllegalArgumentException("sessionError is invalid");
    }
  }

  public final int getErrorCode() {
    return this.sessionError;
  }

  public final int getState() {
    return this.sessionState;
  }

  public final String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("NotificationStateImpl[");
    sb.append("sessionError=").append(sessionError).append(",");
    sb.append("sessionState=").append(sessionState);
    sb.append("]");
    return sb.toString();
  }
}
