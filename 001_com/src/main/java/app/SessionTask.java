/*
 * Runnable that SessionManager starts on a new thread to perform one blocking action: 1 registers,
 * using the stored MIDlet and the Boolean argument as the flag, 2 unregisters, and 3 fetches the
 * notification id. An unknown action number does nothing, and any exception escaping the call is
 * swallowed, so the thread simply ends.
 */
package app;

final class SessionTask implements Runnable {
  private final SessionManager owner;
  private final int action;
  private final Object argument;

  public SessionTask(SessionManager owner, int action, Object argument) {
    this.owner = owner;
    this.action = action;
    this.argument = argument;
  }

  public final void run() {
    try {
      switch (action) {
        case 1:
          // Auto-unboxing; a null or non-Boolean argument throws here and is swallowed by the
          // catch below.
          boolean bargument = (Boolean) argument;
          SessionManager.doConnect(owner, SessionManager.getMidlet(owner), bargument);
          return;
        case 2:
          SessionManager.doRefresh(owner);
          return;
        case 3:
          SessionManager.doReceive(owner);
          return;
      }
    } catch (Exception e) {
      // ignored
    }
  }
}
