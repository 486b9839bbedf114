/*
 * Adapts a JID-based push session to the notification API. It connects once, registers itself as
 * status, message and id listener, and forwards session callbacks to a single
 * PushNotificationRegistrator as NotificationState, NotificationInfoImpl or NotificationMessage
 * objects. start, stop and requestNid run the blocking register, unregister and id fetch on new
 * threads through SessionTask, which calls back into doConnect, doRefresh and doReceive. Session
 * reason codes are translated into the API's error codes by mapErrorCode. The state field mirrors
 * the last state dispatched and gates requestNid, while paused decides whether progress 1 reports
 * are passed on.
 */
package app;

import com.melvirex.notification.NidInfo;
import com.melvirex.notification.NotificationException;
import com.melvirex.notification.PushNotificationRegistrator;
import com.melvirex.notification.PushService;
import com.melvirex.notification.RegistrationState;
import com.jalreren.s40.util.Utils;

import java.util.Date;

import javax.microedition.midlet.MIDlet;

public final class SessionManager implements StatusListener, StanzaHandler, NidListener, PushService {
  private MIDlet midlet;
  private JidIo session;
  /**
   * The last state passed through dispatchState; requestNid requires it to be 2.
   */
  private int state = 0;
  /**
   * Set to true once progress 2 arrives and cleared by stop; while it is false, progress 1
   * callbacks are dropped.
   */
  private boolean paused = false;
  private PushNotificationRegistrator listener;

  /**
   * Only the first successful call opens a session and subscribes to it; later calls only replace
   * the listener. When connectWithTimeout fails, session stays null, the reason is mapped into a
   * NotificationException, and the next call tries again.
   */
  public final void connect(MIDlet midlet, String jid, String password,
                            PushNotificationRegistrator listener)
          throws NotificationException {
      try {
        if (session == null) {
          session = (JidIo) Utils.connectWithTimeout(jid, password);
          this.midlet = midlet;
          session.addConnectionListener((StatusListener) this);
          session.addPointToPointListener((StanzaHandler) this);
          session.addNidListener((NidListener) this);
        }
      } catch (ReasonException exception) {
        throw new NotificationException(mapErrorCode(exception.getReason()));
      }

      this.listener = listener;
  }

  public final void start() throws NotificationException {
    checkConnected();
    // The false value reaches SessionTask and becomes the flag passed to register.
    runAsync(1, new Boolean(false));
  }

  public final void stop() throws NotificationException {
    checkConnected();
    // Cleared before the unregister runs, so progress 1 reports are ignored again until progress 2
    // is seen.
    paused = false;
    runAsync(2, null);
  }

  public final void requestNid() throws NotificationException {
    checkConnected();
    if (state != 2) {
      // Code 3 is thrown whenever the last dispatched state is not 2, including before any state
      // has been reported.
      throw new NotificationException(3);
    }

    runAsync(3, null);
  }

  public final void setWakeUp(boolean wakeUp) throws NotificationException {
    checkConnected();

    try {
      session.setWakeUp(wakeUp);
    } catch (ReasonException exception) {
      throw toNotificationException(exception);
    }
  }

  public final void setReceiveAtLatest(int atLatest) throws NotificationException {
    checkConnected();

    try {
      session.setReceiveAtLatest(atLatest);
    } catch (ReasonException exception) {
      throw toNotificationException(exception);
    }
  }

  private static NotificationException toNotificationException(ReasonException reasonException) {
    return new NotificationException(mapErrorCode(reasonException.getReason()));
  }

  public final void setNotificationsEnabled(boolean areEnabled)
          throws NotificationException {
    checkConnected();

    try {
      session.setAudioAlert(areEnabled);
    } catch (ReasonException e) {
      throw toNotificationException(e);
    }
  }

  /**
   * Maps progress to a reported state and error. Progress 0 gives state 1, error 0. Progress 1 is
   * reported only while paused, as state 2. Progress 2 gives state 2 and sets paused. Progress -1
   * gives state 0 with the code translated: 0 stays 0, 10 becomes 16 instead of the 6 mapErrorCode
   * would give, and 13 becomes 8. Any other progress value gives state 0, error 0.
   */
  public final void onProgress(final int progress, int code) {
    if (progress == 1 && !paused) {
      return;
    }

    int registrationState;
    registrationState = 0;

    switch (progress) {
      case 0:
        registrationState = 1;
        break;

      case 1:
      case 2:
        registrationState = 2;
        break;
    }

    int errorCode;

    if (progress == 2) {
      errorCode = 0;
      try {
        // The result is discarded and any ReasonException is ignored, so the state report below is
        // always sent.
        session.getStored();
      } catch (ReasonException ignored) {
      }
      paused = true;
    } else if (progress == -1) {
      errorCode = 0;

      if (code == 0) {
        errorCode = 0;
      } else if (code == 10) {
        errorCode = 16;
      } else {
        errorCode = mapErrorCode(code);
      }
    } else {
      errorCode = 0;
    }

    // Every value computed above lies within NotificationState's ranges, so this constructor does
    // not throw here.
    NotificationState registrationState1 = new NotificationState(errorCode, registrationState);
    dispatchState(registrationState1, listener);
  }

  public final void onComplete() {
    // Reports error 10 with state 0, which also resets state, so requestNid is refused afterwards.
    dispatchState(new NotificationState(10, 0), listener);
  }

  public final void onNidReceived(String str) {
    try {
      // Exceptions from the listener are swallowed so they never reach the session's callback
      // thread.
      dispatchInfo(new NotificationInfoImpl(str));
    } catch (Exception ignored) {
    }

  }

  public final void onNidInvalidated() {
    // Keeps the current state and attaches error 14 to it.
    dispatchState(new NotificationState(14, state), listener);
  }

  /**
   * Turns a stanza into a NotificationMessage, with a null payload when there is no channel info.
   * Any exception, including one from the listener, drops the message silently, and nothing is
   * delivered while no listener is set.
   */
  public final void handle(Stanza stanza) {
    try {
      ChannelInfo channelInfo = stanza.getChannelInfo();

      NotificationPayload payload = null;
      if (channelInfo != null) {
        payload = new NotificationPayload(channelInfo.data, channelInfo.encoding, channelInfo.type);
      }

      NotificationMessage message =
              new NotificationMessage(stanza.getPublisher().toString(), payload,
                      stanza.getFromApp(), new Date(stanza.getTimestamp()), stanza.getTitle());

      try {
        if (listener != null) {
          listener.onMessageReceived(message);
        }
        return;
      } catch (Exception ignored) {
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Records the new state before notifying, even when target is null. A null newState does
   * nothing, so the finally blocks in doConnect, doRefresh and doReceive that pass null have no
   * effect.
   */
  private void dispatchState(RegistrationState newState,
                             PushNotificationRegistrator target) {
    if (newState != null) {
      try {
        state = newState.getState();
        if (target != null) {
          target.onStateChanged(newState);
        }
      } catch (Exception ignored) {
      }
    }

  }

  private void dispatchInfo(NidInfo nidInfo) {
    if (nidInfo != null && listener != null) {
      try {
        listener.onInfoReceived(nidInfo);
        return;
      } catch (Exception ignored) {
      }
    }

  }

  private void checkConnected() throws NotificationException {
    if (session == null) {
      // Code 2 signals that connect has not yet produced a session.
      throw new NotificationException(2);
    }
  }

  /**
   * Translates session reason codes to API error codes. For example, 17 gives 4, both 2 and 11
   * give 7, and any unlisted reason such as 5 gives 1.
   */
  private static final int mapErrorCode(int reason) {
    switch (reason) {
      case 2:
        return 7;
      case 3:
        return 18;
      case 10:
        return 6;
      case 11:
        return 7;
      case 13:
        return 8;
      case 15:
        return 11;
      case 17:
        return 4;
      case 18:
        return 17;
      case 19:
        return 15;
      case 21:
        return 10;
      default:
        return 1;
    }
  }

  /**
   * Always pairs the mapped code with state 0. For example, toState(7) maps 7 through the default
   * case to error 1.
   */
  private static NotificationState toState(int errorCode) {
    int mappedErrorCode = mapErrorCode(errorCode);
    return new NotificationState(mappedErrorCode, 0);
  }

  /**
   * Each call starts its own thread, so operations issued close together may run concurrently, in
   * no fixed order.
   */
  private void runAsync(int progress, Boolean data) {
    SessionTask task = new SessionTask(this, progress, data);
    Thread thread = new Thread(task);
    thread.start();
  }

  static MIDlet getMidlet(SessionManager sessionManager) {
    return sessionManager.midlet;
  }

  /**
   * Reasons 13 and 14 become errors 8 and 9, and other reasons go through mapErrorCode with state
   * 0. A non-ReasonException failure reports error 11. A successful register sends no state from
   * here.
   */
  static void doConnect(SessionManager sessionManager, MIDlet midlet, boolean flag) {
    try {
      sessionManager.session.register(midlet, flag);
    } catch (ReasonException exception) {
      int reason = exception.getReason();
      NotificationState errorState = null;
      switch (reason) {
        case 13:
          errorState = new NotificationState(8, 0);
          break;
        case 14:
          errorState = new NotificationState(9, 0);
          break;
        default:
          errorState = toState(reason);
      }
      sessionManager.dispatchState(errorState, sessionManager.listener);
      return;
    } catch (Exception exception) {
      sessionManager.dispatchState(new NotificationState(11, 0), sessionManager.listener);
      return;
    } finally {
      sessionManager.dispatchState(null, sessionManager.listener);
    }

  }

  /**
   * A ReasonException is mapped through toState; any other failure reports error 1 with state 0.
   */
  static void doRefresh(SessionManager sessionManager) {
    try {
      sessionManager.session.unregister();
    } catch (ReasonException exception) {
      NotificationState errorState = toState(exception.getReason());
      sessionManager.dispatchState(errorState, sessionManager.listener);
      return;
    } catch (Exception exception) {
      NotificationState errorState = new NotificationState(1, 0);
      sessionManager.dispatchState(errorState, sessionManager.listener);
      return;
    } finally {
      sessionManager.dispatchState(null, sessionManager.listener);
    }

  }

  /**
   * Only a String result is delivered as an id; any other result type is dropped without a report.
   * Failures other than ReasonException go through toState(7), which yields error 1.
   */
  static void doReceive(SessionManager sessionManager) {
    Object obj = null;
    try {
      obj = sessionManager.session.getNid();
      if (obj instanceof String) {
        String nid = (String) obj;
        sessionManager.dispatchInfo(new NotificationInfoImpl(nid));
      }
    } catch (ReasonException exception) {
      NotificationState errorState = toState(exception.getReason());
      sessionManager.dispatchState(errorState, sessionManager.listener);
      return;
    } catch (Exception exception) {
      NotificationState errorState = toState(7);
      sessionManager.dispatchState(errorState, sessionManager.listener);
      return;
    } finally {
      sessionManager.dispatchState(null, sessionManager.listener);
    }
  }
}
