package napi;

import com.nokia.notifications.NotificationException;
import com.nokia.notifications.NotificationInfo;
import com.nokia.notifications.NotificationSession;
import com.nokia.notifications.NotificationSessionListener;
import com.nokia.notifications.NotificationState;

import java.util.Date;

import javax.microedition.midlet.MIDlet;

/**
 * Implementation of the NotificationSession interface.
 */
public final class NotificationSessionImpl implements NotificationSession, NidListener, ProgressListener, StanzaHandler {
    private MIDlet midlet;
    // application-registered state listener
    private NotificationSessionListener listener;
    // client engine instance, or null when closed or not initialized
    private OmbClient engine;
    // cached last session state received
    private int sessionState = 0;
    private boolean registered = false;
    /**
     * Prepares this session object for use by obtaining the client engine and registering this
     * session as its listener. Throws a NotificationException when the engine cannot be obtained.
     */
    public final void initialize(MIDlet midlet, String host, String network, NotificationSessionListener listener) throws NotificationException {
        try {
            if (engine == null) {
                // The engine is created only once; calling initialize again while open keeps the
                // existing engine and MIDlet and only replaces the listener.
                OmbClient inst = (OmbClient) ConnectRetry.connectWithRetry(host, network);
                engine = inst;
                this.midlet = midlet;
                // Listeners are attached only after the engine field is set, so callbacks arriving
                // at once can already reach the engine through this session.
                inst.addConnectionListener((ProgressListener) this);
                inst.addPointToPointListener((StanzaHandler) this);
                inst.addNidListener((NidListener) this);
            }
        }
        catch (ReasonException fail) {
            // A connection failure leaves engine null, so every later call fails in
            // checkRegistered with error 2 until initialize succeeds.
            throw new NotificationException(mapErrorCode(fail.getReason()));
        }
        // The listener is replaced even when the engine already existed, so the newest listener
        // receives all later events.
        this.listener = listener;
    }
    /**
     * Registers to receive notifications, without the flag set.
     */
    public final void registerApplication() throws NotificationException {
        registerApplication(false);
    }
    /**
     * Registers to receive notifications. The registration runs on its own thread and its
     * result is posted to the listener given to the initialize method.
     */
    public final void registerApplication(boolean arrivalRequired) throws NotificationException {
        // Throws error 2 before any thread starts when initialize has not succeeded or close has
        // run.
        checkRegistered();
        startTask(1, new Boolean(arrivalRequired));
    }
    /**
     * Unregisters from receiving notifications. The result is asynchronously
     * posted to the listener given to the initialize method.
     */
    public final void unregisterApplication() throws NotificationException {
        checkRegistered();
        // Cleared before the task runs so that a status 1 arriving during unregistration is
        // ignored by onProgress.
        registered = false;
        startTask(2, null);
    }
    /**
     * Requests the notification information; only allowed while the session state is 2.
     */
    public final void getNotificationInformation() throws NotificationException {
        checkRegistered();
        // The cached state is 2 only after onProgress reported status 1 or 2 and nothing later
        // dispatched another state.
        if (sessionState != 2) {
            throw new NotificationException(3);
        }
        startTask(3, null);
    }
    /**
     * Queries the wake up property.
     */
    public final boolean isWakeUp() throws NotificationException {
        checkRegistered();
        try {
            return engine.getWakeUp();
        }
        catch (ReasonException e) {
            throw toNotificationException(e);
        }
    }
    /**
     * Sets the wake up property.
     */
    public final void setWakeUp(boolean wakeUpEnabled) throws NotificationException {
        checkRegistered();
        try {
            engine.setWakeUp(wakeUpEnabled);
        }
        catch (ReasonException e) {
            throw toNotificationException(e);
        }
    }
    /**
     * Queries the receive at latest property.
     */
    public final int getReceiveAtLatest() throws NotificationException {
        checkRegistered();
        try {
            return engine.getReceiveAtLatest();
        }
        catch (ReasonException e) {
            throw toNotificationException(e);
        }
    }
    /**
     * Sets the receive at latest property.
     */
    public final void setReceiveAtLatest(int days) throws NotificationException {
        checkRegistered();
        try {
            engine.setReceiveAtLatest(days);
        }
        catch (ReasonException e) {
            throw toNotificationException(e);
        }
    }

    /**
     * Runnable that performs a session operation on its own thread.
     * The action selects the operation and the argument holds its parameter.
     */
    final class SessionTask implements Runnable {
        /**
         * Held explicitly so the static helpers can be called with the session that started the
         * task.
         */
        private final NotificationSessionImpl owner = NotificationSessionImpl.this;
        private final int action;
        private final Object argument;
        /**
         * Creates a task runnable object with an action flag and object argument
         * which is interpreted depending on this action.
         */
        public SessionTask(int action, Object arg) {
            this.action = action;
            this.argument = arg;
        }
        /** Implementation of Runnable.run for this task */
        public final void run() {
            // Every exception is swallowed because a task thread has no caller to report to;
            // results reach the listener only through dispatchState.
            try {
                switch (action) {
                    /* register with the flag taken from the argument */
                    case 1: {
                        Boolean arg = (Boolean) argument;
                        doRegister(owner, getMidlet(owner), arg.booleanValue());
                        break;
                    }
                    /* unregister and notify the listener of the result */
                    case 2: {
                        doStop(owner);
                        break;
                    }
                    /* get notification information, if any */
                    case 3: {
                        doGetInformation(owner);
                        break;
                    }
                }
            }
            catch (Exception e) {
            }
        }
    }

    /** Gets the MIDlet instance originally initialized with the session */
    static MIDlet getMidlet(NotificationSessionImpl owner) {
        return owner.midlet;
    }
    /** Client callback reporting a connection status and its reason */
    public final void onProgress(int status, int reason) {
        // status 1 is ignored until registration has completed
        if (status == 1 && !registered) {
            return;
        }
        // map the status to a session state
        int sessionState = 0;
        switch (status) {
            case 0:
                sessionState = 1;
                break;
            case 1:
            case 2:
                sessionState = 2;
                break;
        }
        // notify the state, and dispatch event to listener
       
        int error = 0;
        // Status 2 is what marks the session as registered, so later status 1 reports are passed
        // on.
        if (status == 2) {
            // retrieve stored notifications once registered
            try {
                // A failure to fetch stored notifications does not stop registration from
                // completing.
                engine.fetchStored();
            }
            catch (ReasonException re) {
            }
            registered = true;
        }
        // on status -1, map the reason to an error
        else if (status == -1) {
            // Unlisted reasons leave error 0, so a status -1 can be dispatched as state 0 with no
            // error.
            switch (reason) {
                case 19:
                	error = 15; break;
                case 17:
                    error = 4; break;
                case 3:
                	error = 10; break;
                case 10:
                	error = 16; break;
            }
        }
        // Error and state are both within the ranges NotificationStateImpl checks, so this
        // constructor cannot throw here.
        final NotificationStateImpl state = new NotificationStateImpl(error, sessionState);
        dispatchState(state, listener);
    }
    /** Client callback; dispatches error 10 with session state 0 */
    public final void onComplete() {
        dispatchState(new NotificationStateImpl(10, 0), listener);
    }
    /** Implementation of StanzaHandler to handle incoming notifications */
    public final void handle(Packet p) {
        try {
            // A missing payload gives a notification without sender information rather than
            // dropping it.
            MessageSource source = p.getPayload();
            final Notification result = new Notification(
                    p.getJid().toString(), 
                    source != null ? new SenderInfo(source.name, source.domain, source.port) : null, 
                    p.getId(),
                    new Date(p.getTimestamp()),
                    p.getType());
            // Listener exceptions are swallowed so the engine's delivery thread is never broken by
            // application code.
            if (result != null && listener != null) {
                try {
                    listener.messageReceived(result);
                }
                catch (Exception e) {
                }
            }
        }
        catch (Exception e) {
        }
    }
    /** Implementation of NidListener to handle notify when a new NID is available */
    public final void nidReceived(String nid) {
        try {
            final TextInfo info = new TextInfo(nid);
            dispatchInfo(info);
        }
        catch (Exception e) {
        }
    }
    /** Implementation of NidListener; dispatches error 14 with the current session state */
    public final void nidInvalidated() {
        // The cached state is kept, so invalidating the NID does not by itself change the session
        // state.
        dispatchState(new NotificationStateImpl(14, sessionState), listener);
    }
    /**
     * Closes this session by closing any existing engine, and clearing all associated object
     * references. This session may be reinitialized again after it is closed.
     */
    public final void close() {
        try {
            // Listeners are removed before closing so the engine does not call back into a session
            // that is being torn down.
            if (engine != null) {
                engine.removeConnectionListener((ProgressListener) this);
            	engine.removePointToPointListener((StanzaHandler) this);
            	engine.removeNidListener((NidListener) this);
            	// Any exception here skips the clearing below, leaving engine, listener and midlet
            	// as they were.
            	engine.close();
            	engine = null;
            }
            listener = null;
            midlet = null;
            sessionState = 0;
            registered = false;
        }
        catch (Exception e) {
        }
    }
    /** Dispatches a state change event to the given listener */
    private void dispatchState(NotificationState state, NotificationSessionListener listener) {
        // A null state means nothing to report; the do* helpers rely on this to stay silent on
        // success.
        if (state != null) {
            
            try {
                // The cached state is updated even when no listener is set, so
                // getNotificationInformation still sees the latest state.
                sessionState = state.getSessionState();
                if (listener != null) {
                    listener.stateChanged(state);
                }
            }
            catch (Exception e) {
            }
        }
    }
    /** Dispatches an information event to the given listener */
    private void dispatchInfo(NotificationInfo info) {
        if (info != null && listener != null) {
            try {
                listener.infoReceived(info);
            }
            catch (Exception e) {
            }
        }
    }
    /** Throws when the session has not been initialized */
    private void checkRegistered() throws NotificationException {
        OmbClient inst = engine;
        if (inst == null) {
            throw new NotificationException(2);
        }
    }
    /** Maps a ReasonException code to a NotificationSession error code */
    private static final int mapErrorCode(int code) {
        // Codes 2 and 17 both become error 4; any unknown reason becomes error 1.
        switch (code) {
            case 2:  return 4;
            case 3:  return 10;
            case 10: return 6;
            case 11: return 7;
            case 13: return 8;
            case 17: return 4;
            case 18: return 17;
            case 19: return 15;
            default: return 1;
        }
    }
    /** Helper to convert a ReasonException cause to NotificationException */
    private static NotificationException toNotificationException(ReasonException e) {
        return new NotificationException(mapErrorCode(e.getReason()));
    }
    /** Helper to construct a NotificationState with a mapped error and state 0 */
    private static NotificationStateImpl errorState(int code) {
        int error = mapErrorCode(code);
        return new NotificationStateImpl(error, 0);
    }
    /** Runs the given action on a new thread */
    private void startTask(int actionFlag, Boolean argument) {
        SessionTask task = new SessionTask(actionFlag, argument);
        Thread th = new Thread(task);
        th.start();
    }
    /** Registers the application and dispatches the resulting state */
    static void doRegister(NotificationSessionImpl owner, MIDlet midlet, boolean arrivalRequired) {
        NotificationStateImpl result = null;
        try {
            // When engine is cleared by close before this runs, the NullPointerException is caught
            // below and reported as error 11.
            owner.engine.register(midlet, arrivalRequired);
            // a successful registration dispatches no state
        }
        catch (ReasonException ex) {
            int code = ex.getReason();
            switch (code) {
                // Codes 13 and 14 are mapped here directly; code 13 gives the same error 8 that
                // mapErrorCode would.
                case 13:
                    result = new NotificationStateImpl(8, 0);
                    break;
                case 14:
                    result = new NotificationStateImpl(9, 0);
                    break;
                default:
                    result = errorState(code);
                    // ensure an impossible null is not returned
                    if (result == null) {
                        result = new NotificationStateImpl(11, 0);
                    }
                    break;
            }
        }
        catch (Exception e) {
            result = new NotificationStateImpl(11, 0);
        }
        finally {
            owner.dispatchState(result, owner.listener);
        }
    }

    /** Unregisters the application and dispatches the resulting state */
    static void doStop(NotificationSessionImpl owner) {
        // Starts as the failure state so that any non-Reason exception reports error 12.
        NotificationStateImpl result = new NotificationStateImpl(12, 0);
        try {
            owner.engine.unregister();
            // a successful unregistration dispatches no state
            result = null;
        }
        catch (ReasonException ex) {
            result = errorState(ex.getReason());
            // ensure impossible null result does not occur
            if (result == null) {
                result = new NotificationStateImpl(12, 0);
            }
        }
        catch (Exception e) {
            // keeps the generic failure state
        }
        finally {
            owner.dispatchState(result, owner.listener);
        }
    }
    /** Gets the NID and dispatches it as information, or dispatches the failure */
    static void doGetInformation(NotificationSessionImpl owner) {
        NotificationStateImpl failure = null;
        try {
            Object info = owner.engine.getNid();
            // A NID that is not a String is dropped without any state or information being
            // dispatched.
            if (info instanceof String) {
                String nid = (String) info;
                owner.dispatchInfo(new TextInfo(nid));
            }
        }
        catch (ReasonException ex) {
            failure = errorState(ex.getReason());
        }
        catch (Exception e) {
            // every other exception maps code 7
            failure = errorState(7);
        }
        finally {
            // a null failure dispatches nothing
            owner.dispatchState(failure, owner.listener);
        }
    }
}
