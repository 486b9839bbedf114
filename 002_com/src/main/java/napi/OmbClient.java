/*
 * Client for a local message server reached over a localmsg connection: it writes request events,
 * waits for the reply with the matching transaction id, and turns events pushed by the server into
 * listener callbacks. A full client is built with an app id and key. Then open() parses the
 * negotiated protocol version, and checkConnected() sends Initialize and marks the client started;
 * only after that do register, unregister and getNid work. Adding or removing listeners keeps a
 * bit mask of wanted event kinds in step with the server. Incoming events reach onMessage, which
 * parses them, gathers multi-part lists per transaction id and hands typed arguments to
 * notifyListeners.
 */
package napi;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Client side of the connection to the OMB server: registration, listener
 * subscriptions and server side settings.
 */
public final class OmbClient extends ServiceConnection implements Token {

    /**
     * Message names handed to the ServiceConnection constructor together with the protocol
     * version; onMessage also recognizes ChannelMetadata and compares every name
     * case-insensitively.
     */
    private final static String[] messageNames = new String[] {
        "Capabilities",
        "ChannelAffiliations",
        "ChannelConfiguration",
        "ChannelSubscriptions",
        "PointToPoint",
        "PubSub",
        "SubscriptionState",
        "Result",
        "AuthFailed",
        "ConnStatus",
        "SubscribedChannels",
        "ChildChannels",
        "SentStored",
        "NidReceived",
        "NidInvalidated"
    };

    /**
     * Sent through writeServiceId in the Initialize request and used as the service id when asking
     * for a Nid; null on the version-query instance.
     */
    private final String appId;
    /**
     * Sent through writeAppId in the Initialize request.
     */
    private final String appKey;

    /**
     * One vector per listener kind, and each vector is the lock for its own membership changes; a
     * kind may serve several event names.
     */
    private Vector connectionListeners;
    private Vector capabilitiesListeners;
    private Vector channelAffiliationListeners;
    private Vector channelConfigListeners;
    /**
     * Receives ChannelSubscriptions, SubscribedChannels and ChildChannels events, which
     * notifyListeners tells apart by type code.
     */
    private Vector subscriptionListeners;
    private Vector pointToPointListeners;
    private Vector pubSubListeners;
    private Vector resultListeners;
    private Vector subscriptionStateListeners;
    private Vector nidListeners;
    /**
     * Set only after Initialize succeeds in checkConnected; ensureStarted rejects register,
     * unregister and getNid until then.
     */
    private boolean initialized = false;
    /**
     * Maps a list transaction id to the Vector of items gathered so far from partial list
     * messages; readList removes the entry when the part flagged end arrives.
     */
    private Hashtable pendingLists;
    /**
     * Guards eventMask, so a mask computation and the request that sends it are never interleaved
     * with another listener change.
     */
    private final Object eventMaskLock = new Object();
    /**
     * OR of the mask bits (16, 256, 512) the server has acknowledged; it changes only after a
     * successful UpdateSubscription.
     */
    private int eventMask;
    /**
     * Major and minor protocol version numbers filled by open() and passed to
     * NotificationMessage2.readHeader; they stay {0, 0} until open() runs.
     */
    private int[] serverVersion = new int[2];

    /**
     * Every listener vector and the pending-list table start empty, and the mask starts at zero,
     * so no event kinds are requested until a listener is added.
     */
    public OmbClient(String appId, String appKey) throws IOException {
        super("localmsg://nokia.ombserver", "2.2", messageNames);
        pendingLists = new Hashtable();
        connectionListeners = new Vector();
        capabilitiesListeners = new Vector();
        channelAffiliationListeners = new Vector();
        channelConfigListeners = new Vector();
        subscriptionListeners = new Vector();
        pointToPointListeners = new Vector();
        pubSubListeners = new Vector();
        resultListeners = new Vector();
        subscriptionStateListeners = new Vector();
        nidListeners = new Vector();
        eventMask = 0;
        this.appId = appId;
        this.appKey = appKey;
    }

    /**
     * Just queries OMB client version.
     */
    public OmbClient() throws IOException {
        // The listener vectors and pendingLists stay null here, so only open, fetching the version
        // and close are usable; close checks pendingLists for null because of this.
        super("localmsg://nokia.ombserver", "2.2", messageNames);
        pendingLists = null;
        connectionListeners = null;
        capabilitiesListeners = null;
        channelAffiliationListeners = null;
        channelConfigListeners = null;
        subscriptionListeners = null;
        pointToPointListeners = null;
        pubSubListeners = null;
        resultListeners = null;
        subscriptionStateListeners = null;
        nidListeners = null;
        eventMask = 0;
        this.appId = null;
        this.appKey = null;
    }

     public final void open() throws IOException {
         super.open();
         // Splits the version on '.': a protocol version of "2.2" gives serverVersion {2, 2}; it
         // needs at least two numeric parts.
         final String[] spl = StringSplitter.split(protocolVersion, '.');
         serverVersion[0] = Integer.parseInt(spl[0]);
         serverVersion[1] = Integer.parseInt(spl[1]);
    }

    /**
     * Requires an open connection (reason 10 otherwise), sends Initialize with appId and appKey,
     * and marks the client started only if the reply status is zero and an event struct follows;
     * other failures become reason 7.
     */
    public final void checkConnected() throws ReasonException {
        ensureConnected();

        MessageReader mr = null;
        try {
            MessageWriter req = new MessageWriter();
            long id = beginTransaction(req, "Initialize");
            Stanzas.writeServiceId(req, appId);
            Stanzas.writeAppId(req, appKey);
            req.endStruct();
            mr = sendRequest(req.output.toByteArray(), id, 0L);
            // Consumes the reply's event struct; a parse failure here becomes reason 7 and leaves
            // initialized false.
            mr.nextNamedOfType("event", -2);
            initialized = true;

        } catch (ReasonException ne) {
            throw ne;
        } catch (Exception e) {
            throw new ReasonException(7);
        }
    }

    /**
     * Sends GetStored on an open connection and checks only the reply status; nothing is returned
     * to the caller.
     */
    public final void fetchStored() throws ReasonException {
        ensureConnected();

        MessageReader mr = null;
        try {
            MessageWriter req = new MessageWriter();
            long id = beginTransaction(req, "GetStored");
            req.endStruct();
            mr = sendRequest(req.output.toByteArray(), id, 0L);
            mr.nextNamedOfType("event", -2);
        } catch (ReasonException ne) {
            throw ne;
        } catch (Exception e) {
            throw new ReasonException(7);
        }
    }

    /**
     * Describes the calling MIDlet from its AppDescriptor (display name, vendor, index and name)
     * in a Register request; auth_required is always sent as false, and req_user_auth comes from
     * the caller.
     */
    public final void register(MIDlet t, boolean reqUserAuth) throws ReasonException {
        try {
            // An IOException from reading the descriptor goes to the outer handler, which returns
            // without sending anything.
            AppDescriptor ad = AppDescriptor.findDescriptor(t);
            final String midletName = ad.getDisplayName();
            final String midletVendor = ad.getVendor();
            final int midletNo = ad.getIndex();
            final String midletNickname = ad.getName();
            final boolean authRequired = false;

            // Throws IllegalStateException unless checkConnected has succeeded; neither handler
            // below catches this unchecked exception.
            ensureStarted();

            MessageReader mr = null;
            try {
                MessageWriter req = new MessageWriter();
                long id = beginTransaction(req, "Register");
                req.writeString("midlet_name", midletName);
                req.writeString("midlet_vendor", midletVendor);
                req.writeUShort("midlet_no", midletNo);
                req.writeString("midlet_nname", midletNickname);
                req.writeBoolean("auth_required", authRequired);
                req.writeBoolean("req_user_auth", reqUserAuth);
                req.endStruct();
                mr = sendRequest(req.output.toByteArray(), id, 0L);
                mr.nextNamedOfType("event", -2);
            } catch (ReasonException ne) {
                throw ne;
            } catch (Exception e) {
                throw new ReasonException(7);
            }

        } catch (IOException e) {
        }
    }

    /**
     * Sends an empty Unregister request; it needs a started client and maps errors the same way
     * register's request does.
     */
    public final void unregister() throws ReasonException {
        ensureStarted();

        MessageReader mr = null;
        try {
            MessageWriter req = new MessageWriter();
            long id = beginTransaction(req, "Unregister");
            req.endStruct();
            mr = sendRequest(req.output.toByteArray(), id, 0L);
            mr.nextNamedOfType("event", -2);
        } catch (ReasonException ne) {
            throw ne;
        } catch (Exception e) {
            throw new ReasonException(7);
        }
    }

    /**
     * Returns a String Nid, an empty String or a StringKey message reference, depending on the
     * status the server reports (see requestNid).
     */
    public final Object getNid() throws ReasonException {
        return requestNid(appId);
    }

    /**
     * Drops any partly gathered multi-part lists before closing the connection.
     */
    public final void close() {
        if (pendingLists != null) {
            pendingLists.clear();
        }
        super.close();
    }

    /**
     * Add listener which gets all point-to-point message notifications
     * from OMB Server.
     *
     * @param listener must not be null.
     */
    public final void addPointToPointListener(StanzaHandler listener) {
        // The server is asked for bit 16 once the first point-to-point listener is added.
        addListener(pointToPointListeners, listener, 16);
    }

    /**
     * Remove a previously added point-to-point message listener invocation.
     *
     * @param listener must not be null.
     */
    public final void removePointToPointListener(StanzaHandler listener) {
        removeListener(pointToPointListeners, listener, 16);
    }

    /**
     * Add listener which gets all connection status notifications from OMB
     * Server. Among those notifications is included authentication issues.
     *
     * @param listener must not be null.
     */
    public final void addConnectionListener(ProgressListener listener) {
        // Besides requesting bit 256, adding a ProgressListener registers this client with
        // NotificationService (see addListener).
        addListener(connectionListeners, listener, 256);
    }

    /**
     * Remove a previously added connection listener invocation.
     *
     * @param listener must not be null.
     */
    public final void removeConnectionListener(ProgressListener listener) {
        // The client is removed from the registry once no connection listeners remain.
        synchronized (connectionListeners) {
            removeListener(connectionListeners, listener, 256);
            if (connectionListeners.isEmpty()) {
                NotificationService.getInstance().unregister(this);
            }
        }
    }

    /**
     * Add listener which gets all Nid change notifications from OMB Server.
     *
     * @param listener must not be null.
     */

    public final void addNidListener(NidListener listener) {
        // Bit 512 covers both NidReceived and NidInvalidated events.
        addListener(nidListeners, listener, 512);
    }

    /**
     * Remove a previously added Nid change listener invocation.
     *
     * @param listener must not be null.
     */
    public final void removeNidListener(NidListener listener) {
        removeListener(nidListeners, listener, 512);
    }

	/**
	 * Reads the event struct and its name, then for the matching name builds an argument array, a
	 * numeric event type and a target listener vector. Unknown names, ChannelMetadata and
	 * SentStored leave the vector null, so no listener is called. List events return early while
	 * their parts are still incomplete.
	 */
	protected final void onMessage(byte[] bytes) throws IOException, ParseException {
		MessageReader mr = new MessageReader(bytes, 0, bytes.length);
		mr.nextNamedOfType("event", 14);
		String name = mr.nextNamedOfType("name", 13).getCharString();
        Vector list = null;
        Object[] args = null;
        int type = -1;

        if ("Capabilities".equalsIgnoreCase(name)) {
            // Args are the message id read as the presentity and the capability strings.
            String presentity = Stanzas.parseMsgId(mr);
            String[] caps = (String [])mr.nextNamed("capabilities").getArray(10);
            args = new Object[] {
                presentity, caps
            };
            type = 1;
            list = capabilitiesListeners;

        } else if ("ChannelAffiliations".equalsIgnoreCase(name)) {
            final String transId = Stanzas.parseMsgId(mr);
            final ResourcePath filter = Stanzas.parseChannelPath(mr);
            // Null means more parts of this transaction are still to come, so the event is held
            // back until the end part arrives.
            final Object[] arr = readList(2, transId, mr, null);
            if (arr == null) {
                return;
            }
            args = new Object[] {
                transId, filter, (PresenceKey[])arr
            };
            type = 2;
            list = channelAffiliationListeners;

        } else if ("ChannelConfiguration".equalsIgnoreCase(name)) {
            String transId = Stanzas.parseMsgId(mr);
            ResourcePath cid = Stanzas.parseChannelPath(mr);
            StateHolder channelConfig = Stanzas.parseChannelConfig(mr);
            args = new Object[] {
                transId, cid, channelConfig
            };
            type = 3;
            list = channelConfigListeners;

        } else if ("ChannelSubscriptions".equalsIgnoreCase(name)) {
            String transId = Stanzas.parseMsgId(mr);
            final ResourcePath filter = Stanzas.parseChannelPath(mr);
            // The channel path read here is handed to each parsed subscription as their shared
            // channel.
            final Object[] arr = readList(4, transId, mr, filter);
            if (arr == null) {
                return;
            }
            args = new Object[] {
                transId, (Subscription[])arr
            };
            type = 4;
            list = subscriptionListeners;

        } else if ("SubscribedChannels".equalsIgnoreCase(name)) {
            String transId = Stanzas.parseMsgId(mr);
            String contactid = Stanzas.parseAppId(mr);
            final Object[] arr = readList(14, transId, mr, null);
            if (arr == null) {
                return;
            }
            args = new Object[] {
                transId, contactid, (Subscription[])arr
            };
            type = 14;
            list = subscriptionListeners;

        } else if ("ChildChannels".equalsIgnoreCase(name)) {
            String transId = Stanzas.parseMsgId(mr);
            final ResourcePath filter = Stanzas.parseChannelPath(mr);
            final Object[] arr = readList(15, transId, mr, null);
            if (arr == null) {
                return;
            }
            args = new Object[] {
                transId, filter, (ResourceKey[])arr
            };
            type = 15;
            list = subscriptionListeners;

        } else if ("ChannelMetadata".equalsIgnoreCase(name)) {
            // ignore

        } else if ("PointToPoint".equalsIgnoreCase(name)) {
            final NotificationMessage2 sm = new NotificationMessage2();
            // The header parser takes the version parsed in open(), so events handled before
            // open() see {0, 0}.
            sm.readHeader(mr, serverVersion);
            args = new Object[] {
            	sm
            };
            type = 5;
            list = pointToPointListeners;

        } else if ("PubSub".equalsIgnoreCase(name)) {
            final NotificationMessage2 sm = new NotificationMessage2();
            sm.readHeader(mr, serverVersion);
            args = new Object[] {
            	sm
            };
            type = 6;
            list = pubSubListeners;

        } else if ("Result".equalsIgnoreCase(name)) {
            // result_type 1, 2 and 3 map to event types 9, 8 and 10; any other value keeps type
            // -1, which falls to the default case in notifyListeners.
            final short resultType = mr.nextNamed("result_type").getShort();
            final String resultId = mr.nextNamed("result_id").getString();
            final ErrorCode code = ErrorCode.fromCode(mr.nextNamed("error_code").getInt());
            args = new Object[] { resultId, code };
            list = resultListeners;
            switch (resultType) {
            case 1:
                type = 9;
                break;
            case 2:
                type = 8;
                break;
            case 3:
                type = 10;
                break;
            }

        } else if ("SubscriptionState".equalsIgnoreCase(name)) {
            final short state = mr.nextNamed("sub_state").getShort();
            final ResourcePath cid = Stanzas.parseChannelPath(mr);
            args = new Object[] { cid, new Integer(state) };
            type = 7;
            list = subscriptionStateListeners;

        } else if ("SentStored".equalsIgnoreCase(name)) {
            // ignore

        } else if ("AuthFailed".equalsIgnoreCase(name)) {
            // auth_type 2 maps to type 13 and any other value to 12; args stays null for this
            // event.
            final short authType = mr.nextNamed("auth_type").getShort();
            if (authType == 2) {
                type = 13;
            } else {
                type = 12;
            }
            list = connectionListeners;

        } else if ("ConnStatus".equalsIgnoreCase(name)) {
            final short connStatus = mr.nextNamed("conn_status").getShort();
            final short reason = mr.nextNamed("reason").getShort();
            // Both shorts are boxed so that notifyListeners can unbox them for onProgress.
            args = new Object[] { new Integer(connStatus), new Integer(reason) };
            type = 11;
            list = connectionListeners;

        } else if ("NidReceived".equalsIgnoreCase(name)) {
            final String nid = mr.nextNamed("nid").getString();
            args = new Object[] { nid };
            type = 17;
            list = nidListeners;

        } else if ("NidInvalidated".equalsIgnoreCase(name)) {
            // There is no payload, and the nid-invalidated case in notifyListeners does not read
            // args.
            args = null;
            type = 18;
            list = nidListeners;
        }

        if (list != null) {
            notifyListeners(type, args, list);
        }
	}

    /**
     * Collects list items that may arrive in several messages under the same
     * transaction id; returns the complete array once the last part is read,
     * otherwise null.
     */
    private Object[] readList(final int id, final String transId, MessageReader mr,
                              Object commonArg)
                throws ParseException, IOException {
        // The item count of this part; on the first part of a transaction the pending vector is
        // created with this as its capacity, and later parts reuse it.
        final short len = mr.nextNamed("list_len").getShort();
        Vector accum = getPendingList(transId, len);
        for (int i = 0; i < len; i++) {
            Object obj = null;
            switch (id) {
                case 14:
                    obj = Stanzas.parseSubscriptionFlag(mr, true);
                    break;
                case 15:
                    obj = Stanzas.parseIdentity(mr);
                    break;
                case 2:
                    obj = Stanzas.parseAffiliation(mr);
                    break;
                case 4:
                    obj = Stanzas.parseSubscription(mr, (ResourcePath)commonArg);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            accum.addElement(obj);
        }

        // For a list of 5 sent as parts of 3 and 2 items, the first call stores 3 items and
        // returns null; the second adds 2, sees end true, removes the table entry and returns an
        // array of 5.
        final boolean end = mr.nextNamed("end").getBoolean();
        if (end) {
            synchronized (pendingLists) {
                pendingLists.remove(transId);
            }
            final int size = accum.size();
            Object[] result;
            // The array's element type matches the cast in onMessage: Subscription for 14 and 4,
            // ResourceKey for 15 and PresenceKey for 2; any other id throws
            // IllegalArgumentException.
            switch (id) {
                case 14:
                    result = new Subscription[size];
                    break;
                case 15:
                    result = new ResourceKey[size];
                    break;
                case 2:
                    result = new PresenceKey[size];
                    break;
                case 4:
                    result = new Subscription[size];
                    break;
                default:
                    throw new IllegalArgumentException();
            }
            accum.copyInto(result);
            return result;
        }
        return null;
    }

    /**
     * Reason 10 whenever the base connection reports it is not connected.
     */
    private final void ensureConnected() throws ReasonException {
        if (!isConnected()) {
            throw new ReasonException(10);
        }
    }

    /**
     * Opens the event struct with the request name and a fresh id from nextId. The caller writes
     * the body, must call endStruct before sending, and passes the id to sendRequest so the reply
     * can be matched.
     */
    private long beginTransaction(MessageWriter mw, final String transName) throws IOException {
        final long transId = nextId();
        mw.startStruct("event");
        mw.writeCharString("name", transName);
        mw.writeULong("trans_id", transId);
        return transId;
    }

    /**
     * Sends the bytes and waits for the reply with the same transaction id. A nonzero status field
     * becomes a ReasonException carrying that status, an I/O failure becomes reason 10 and a parse
     * failure reason 7.
     */
    private final MessageReader sendRequest(final byte[] bytes,
                                            final long transId,
                                            final long timeout)
                        throws ReasonException {
        int reason = 0;
        MessageReader mr = null;
        try {
            mr = requestWithTimeout(bytes, transId, 0L);
            reason = mr.nextNamed("status").getInt();
        } catch (IOException e) {
            reason = 10;
        } catch (ParseException e) {
            reason = 7;
        }
        if (reason != 0) {
            throw new ReasonException(reason);
        }
        return mr;
    }

    /**
     * Adds the listener once, ignoring duplicates, and registers this client with
     * NotificationService for ProgressListener instances. The vector lock is released before
     * eventMaskLock is taken. Example: with eventMask 16, adding a Nid listener gives 16|512 =
     * 528, which is sent; a second Nid listener gives 528 again, and nothing is sent.
     */
    private void addListener(Vector list, final Object listener, final int mask) {
        synchronized (list) {
            if (!list.contains(listener)) {
                list.addElement(listener);
                if (listener instanceof ProgressListener) {
                    NotificationService.getInstance().register(this);
                }
            }
        }
        synchronized (eventMaskLock) {
            final int newMask = eventMask | mask;
            if (newMask != eventMask) {
                sendEventMask(newMask);
            }
        }
    }

    /**
     * Clears the bit only once the vector becomes empty: with eventMask 528, removing the last Nid
     * listener sends 528 & ~512 = 16. The request is sent even when the bit was already clear.
     * Locks are taken in the order vector, then eventMaskLock, as in addListener.
     */
    private void removeListener(Vector list, final Object listener, final int mask) {
        synchronized (list) {
            list.removeElement(listener);
            synchronized (eventMaskLock) {
                if (list.size() == 0) {
                    final int newMask = eventMask & ~mask;
                    sendEventMask(newMask);
                }
            }
        }
    }

    /**
     * When not connected it returns without updating eventMask, so the next addListener that
     * computes a different mask sends the bit again. Any failure of the request reaches the add or
     * remove call as an unchecked IllegalStateException, with eventMask unchanged.
     */
    private void sendEventMask(final int mask) {
        try {
            if (!isConnected()) {
                return;
            }
            ensureConnected();
            MessageWriter mw = new MessageWriter();
            final long transId = beginTransaction(mw, "UpdateSubscription");
            mw.writeHeader((byte) 6, "event_subscriptions");
            mw.writeInt(mask);
            mw.endStruct();
            sendRequest(mw.output.toByteArray(), transId, 0L);
        
            eventMask = mask;
        } catch (Exception e) {
            throw new IllegalStateException();
        }
    }

    /**
     * Walks the vector by index, fetching each element under the vector lock and rechecking the
     * size, so listeners removed in the meantime end the loop instead of causing an exception.
     * Callbacks run outside the lock, and any Throwable from one listener is swallowed so the rest
     * are still called.
     */
    private static void notifyListeners(final int type, Object[] args, Vector listeners) {
        for (int i = 0; i < listeners.size(); i++) {
            try {
                Object listener = null;
                synchronized (listeners) {
                    if (i >= listeners.size()) {
                        break;
                    }
                    listener = listeners.elementAt(i);
                }
                switch (type) {
                    case 1: // capabilities
                    {
                        new StringKey((String)args[0]);
                        break;
                    }
                    case 2: // channel affiliations
                    {
                        new StringKey((String)args[0]);
                        break;
                    }
                    case 3: // channel configuration
                    {
                        new StringKey((String)args[0]);
                        break;
                    }
                    case 4: // channel subscriptions
                    {
                        new StringKey((String)args[0]);
                        break;
                    }
                    case 5: // point to point
                    {
                        final NotificationMessage2 m = (NotificationMessage2)args[0];
                        ((StanzaHandler)listener).handle(m);
                        break;
                    }
                    case 7: // subscription state
                    {
                        ((Integer)args[1]).intValue();
                        break;
                    }
                    case 8: // result
                    {
                        new StringKey((String)args[0]);
                        break;
                    }
                    case 9: // result
                    {
                        new StringKey((String)args[0]);
                        break;
                    }
                    case 11: // connection status
                    {
                        // args holds the boxed connection status and reason built in onMessage.
                        final Integer connStatus = (Integer)args[0];
                        final Integer reason = (Integer)args[1];
                        ((ProgressListener)listener).onProgress(connStatus.intValue(), reason.intValue());
                        break;
                    }
                    case 12: // authentication failed
						((ProgressListener)listener).onComplete();
                        break;
                    case 14: // subscribed channels
                    {
                        new StringKey((String)args[0]);
                        break;
                    }
                    case 15: // child channels
                    {
                        new StringKey((String)args[0]);
                        break;
                    }
                    case 17: // nid received
                    {
                        final String nid = (String)args[0];
                        ((NidListener)listener).nidReceived(nid);
                        break;
                    }
                    case 18: // nid invalidated
                        ((NidListener)listener).nidInvalidated();
                        break;
                    // Type 19 is produced only by notifyConnectionError, which passes null args,
                    // so this case uses fixed values and does not read them.
                    case 19: // connection error
                        ((ProgressListener)listener).onProgress(-1, 10);
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Returns null for a blank field value; otherwise it wraps the value in a Jid.
     */
    public static final Jid readOptionalChannel(final String field, MessageReader mr)
            throws ParseException, IOException {
        String v = mr.nextNamed(field).getString();
        return StringUtil.isBlank(v) ? null : new Jid(v);
    }

    /* --------------------------- wake up ----------------------------- */

    public final void setWakeUp(final boolean flag) throws ReasonException {
        // Needs neither a started client nor an explicit connection check; only the reply status
        // is checked, and errors are mapped by toClientException.
        try {
            MessageWriter mr = new MessageWriter();
            long id = beginTransaction(mr, "SetWakeUp");
            mr.writeBoolean("wakeup", flag);
            mr.endStruct();
            sendRequest(mr.output.toByteArray(), id, 0L);
        } catch (Exception e) {
            throw toClientException(e);
        }
    }

    public final boolean getWakeUp() throws ReasonException {
        try {
            MessageWriter mr = new MessageWriter();
            long id = beginTransaction(mr, "GetWakeUp");
            mr.endStruct();
            final MessageReader reply = sendRequest(mr.output.toByteArray(), id, 0L);
            // Read only after sendRequest has confirmed a zero status.
            return reply.nextNamed("wakeup").getBoolean();
        } catch (Exception e) {
            throw toClientException(e);
        }
    }

    /**
     * Set the maximum receive interval.
     * @param numSeconds maximum receive interval in seconds
     */
    public final void setReceiveAtLatest(final int numSeconds) throws ReasonException {
        // Seconds become milliseconds in int arithmetic, so 90 gives 90000. Negative input is
        // rejected, and so is a product that wraps past Integer.MAX_VALUE into a negative value
        // (3000000 gives -1294967296).
        final int millis = numSeconds * 1000;
        if (millis < 0) {
            throw new IllegalArgumentException();
        }
        try {
            MessageWriter mr = new MessageWriter();
            long id = beginTransaction(mr, "SetReceiveAtLatest");
            mr.writeULong("receive_at_latest", (long) millis);
            mr.endStruct();
            sendRequest(mr.output.toByteArray(), id, 0L);
        } catch (Exception e) {
            throw toClientException(e);
        }
    }

    /**
     * Get the maximum receive interval.
     * @return maximum receive interval in seconds
     */
    public final int getReceiveAtLatest() throws ReasonException {
        try {
            MessageWriter mr = new MessageWriter();
            long id = beginTransaction(mr, "GetReceiveAtLatest");
            mr.endStruct();
            final MessageReader reply = sendRequest(mr.output.toByteArray(), id, 0L);
            final long millis = reply.nextNamed("receive_at_latest").getULong();
            // Integer division truncates: 90500 ms returns 90 seconds.
            return (int)(millis / 1000L);
        } catch (Exception e) {
            throw toClientException(e);
        }
    }

    /**
     * A ReasonException passes through unchanged, an IOException becomes reason 10 and anything
     * else reason 7, the same codes sendRequest uses.
     */
    private static ReasonException toClientException(Exception e) {
        if (e instanceof ReasonException) {
            return (ReasonException)e;
        } else if (e instanceof IOException) {
            return new ReasonException(10);
        } else {
            return new ReasonException(7);
        }
    }

    /* --------------------------- Nid ----------------------------- */

    private Object requestNid(final String id) throws ReasonException {
        // Needs a started client. The reply carries a message reference, a request status and a
        // nid string: status 1 returns the nid, status 3 returns an empty String, and any other
        // status returns the reference key, so callers must check the type of the returned object.
        ensureStarted();

        MessageReader mr = null;
        try {
            MessageWriter req = new MessageWriter();
            long transId = beginTransaction(req, "GetNid");
            Stanzas.writeServiceId(req, id);
            req.endStruct();
            mr = sendRequest(req.output.toByteArray(), transId, 0L);
            final StringKey key = Stanzas.parseMessageRef(mr);
            final short status = mr.nextNamed("nid_req_status").getShort();
            final String nid = mr.nextNamed("nid").getString();
    
            switch (status) {
                case 1:
                    return nid;
                case 3:
                    return "";
                default:
                    return key;
            }
    
        } catch (ReasonException ne) {
            throw ne;
        } catch (Exception e) {
            throw new ReasonException(7);
        }
    }

    /**
     * Gets or creates the vector under the pendingLists lock, so parts of one transaction always
     * share a single vector.
     */
    private Vector getPendingList(final String id, final int initialCapacity) {
        Vector v;
        synchronized (pendingLists) {
            v = (Vector)pendingLists.get(id);
            if (v == null) {
                v = new Vector(initialCapacity);
                pendingLists.put(id, v);
            }
        }
        return v;
    }

    /* ------------------------ software version -------------------------- */

    private String fetchClientVersion() {
        // Returns null on any failure, including a nonzero reply status.
        String version = null;
        try {
            MessageWriter mw = new MessageWriter();
            final long id = beginTransaction(mw, "GetClientVersion");
            mw.endStruct();
            final MessageReader reply = sendRequest(mw.output.toByteArray(), id, 0L);
            version = reply.nextNamed("client_version").getString();
        } catch (Exception e) {
            // ignore
        }
        return version;
    }

    /**
     * Opens a short-lived connection with the no-argument constructor, asks for the client version
     * and always closes the connection in finally; no checkConnected is needed. Null means opening
     * or the request failed.
     */
    public static String queryClientVersion() {
        OmbClient omb = null;
        String version = null;
        try {
            omb = new OmbClient();
            omb.open();
            version = omb.fetchClientVersion();
        } catch (Exception e) {
            // ignore
        } finally {
            if (omb != null) {
                omb.close();
            }
        }
        return version;
    }

    /**
     * Guards calls that need a successful Initialize; it throws an unchecked exception rather than
     * a ReasonException.
     */
    private final void ensureStarted() {
        if (!initialized) {
            throw new IllegalStateException();
        }
    }

    public final void notifyConnectionError() {
        // Delivers type 19 to connection listeners, which receive onProgress(-1, 10).
        notifyListeners(19, null, connectionListeners);
    }

}
