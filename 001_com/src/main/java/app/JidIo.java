/*
 * Client for a local message server on protocol 2.3. It logs a service in, registers a MIDlet,
 * asks for a NID, changes delivery settings and dispatches incoming events to listeners. Each
 * request opens an event struct through beginTransaction, adds its fields, closes the struct and
 * goes through transact, which turns a non-zero reply status into a ReasonException. login must
 * succeed before register, unregister and getNid. Incoming messages reach handleMessage, which
 * parses the named event, joins list events split over several messages in pendingLists, and
 * passes the result to one listener vector through notifyListeners.
 */
package app;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import com.jalreren.s40.util.Utils;

import a.bp;
import napi.StringUtil;

public final class JidIo extends MessageClient implements Marker {

    /**
     * Event names handed to the MessageClient constructor together with the protocol version.
     */
    private static final String[] eventNames;

    /**
     * Service id written into Initialize; getNid also asks for a NID for this id.
     */
    private final String jid;

    private final String appId;

    /**
     * Each listener vector receives one family of events chosen in handleMessage.
     * subscriptionListeners serves three different list events.
     */
    private Vector connectionListeners;

    private Vector capabilityListeners;

    private Vector affiliationListeners;

    private Vector configListeners;

    private Vector subscriptionListeners;

    private Vector pointToPointListeners;

    private Vector pubSubListeners;

    private Vector resultListeners;

    private Vector subStateListeners;

    private Vector nidListeners;

    /**
     * Set only by a successful login. checkStarted tests it.
     */
    private boolean started;

    /**
     * Maps a message id to the Vector of list items collected so far for a list event spread over
     * several messages. The entry is removed once its end flag arrives.
     */
    private Hashtable pendingLists;

    /**
     * Guards subscribedFlags, so concurrent addListener calls do not send overlapping
     * UpdateSubscription requests.
     */
    private final Object lock = new Object();

    /**
     * Event bitmask last acknowledged by the server through UpdateSubscription. It starts empty.
     */
    private int subscribedFlags;

    /**
     * Major and minor protocol numbers. They are filled by initVersion and passed to
     * ChannelMessage.parseBase, and both are 0 until initVersion runs.
     */
    private int[] version;

    public JidIo(final String jid, final String appId) {
        super("localmsg://nokia.ombserver", "2.3", eventNames);
        started = false;
        pendingLists = new Hashtable();
        subscribedFlags = 0;
        connectionListeners = new Vector();
        capabilityListeners = new Vector();
        affiliationListeners = new Vector();
        configListeners = new Vector();
        subscriptionListeners = new Vector();
        pointToPointListeners = new Vector();
        pubSubListeners = new Vector();
        resultListeners = new Vector();
        subStateListeners = new Vector();
        nidListeners = new Vector();
        version = new int[2];
        this.jid = jid;
        this.appId = appId;
    }

    /**
     * Leaves the listener vectors and pendingLists null. close tolerates the null map, but
     * addListener synchronizes on its vector, which throws NullPointerException when the vector is
     * null, so registering listeners needs the two-argument constructor.
     */
    public JidIo() {
        super("localmsg://nokia.ombserver", "2.3", JidIo.eventNames);
        started = false;
        pendingLists = null;
        subscribedFlags = 0;
        connectionListeners = null;
        capabilityListeners = null;
        affiliationListeners = null;
        configListeners = null;
        subscriptionListeners = null;
        pointToPointListeners = null;
        pubSubListeners = null;
        resultListeners = null;
        subStateListeners = null;
        nidListeners = null;
        version = new int[2];
        jid = null;
        appId = null;
    }

    public final void initVersion() {
        super.initVersion();
        // A version of 2.3 yields {2, 3}.
        this.version[0] = Integer.parseInt(StringUtil.split(this.protocolVersion, '.')[0]);
        this.version[1] = Integer.parseInt(StringUtil.split(this.protocolVersion, '.')[1]);
    }

    /**
     * Must succeed before register, unregister and getNid, which check started. started is set
     * only after the reply status is 0. Not connected gives reason 10, any other non-Reason
     * failure gives 7; each is thrown as a ReasonException.
     */
    public final void login() throws ReasonException {
        try {
            ensureConnected();
            try {
                final BinaryWriter binaryWriter = new BinaryWriter();
                final long beginTransaction = this.beginTransaction(binaryWriter, "Initialize");
                // Fields are written in sequence: the service id from jid comes first, then
                // app_id.
                Utils.setServiceId(binaryWriter, this.jid);
                binaryWriter.writeString("app_id", this.appId);
                binaryWriter.endStruct();
                this.transact(binaryWriter.out.toByteArray(), beginTransaction).expectNamedType("event", -2);
                // Reached only when transact saw status 0 and the reply held an event struct.
                this.started = true;
            } catch (ReasonException ex) {
                throw ex;
            } catch (Exception ex2) {
                throw new ReasonException(7, (byte)0);
            }
        } catch (Throwable t) {
            // The outer catch rethrows the same throwable unchanged, whether it is a
            // ReasonException or an IllegalStateException.
            throw sneakyThrow(t);
        }
    }

    /**
     * Checks the connection but not started, so it can run before login.
     */
    public final void getStored() throws ReasonException {
        try {
            ensureConnected();
            try {
                final BinaryWriter binaryWriter = new BinaryWriter();
                final long beginTransaction = this.beginTransaction(binaryWriter, "GetStored");
                binaryWriter.endStruct();
                // Only the connection is checked here; started is not required.
                this.transact(binaryWriter.out.toByteArray(), beginTransaction).expectNamedType("event", -2);
            } catch (ReasonException ex) {
                throw ex;
            } catch (Exception ex2) {
                throw new ReasonException(7, (byte)0);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Throws IllegalStateException until login has succeeded.
     */
    public final void register(final MIDlet midlet, final boolean requireUserAuth) throws ReasonException {
        try {
                final AppDescriptor descriptor;
                final String name;
                final String vendor;
                final int index;
                final String label;
                final boolean badgeUpdate;
                final JidIo client = this;
                final MIDlet midlet2 = midlet;
                final boolean userAuth = requireUserAuth;
                // The descriptor is looked up before checkStarted, so the lookup runs even when
                // login has not yet succeeded.
                descriptor = AppDescriptor.find(midlet2);
                name = descriptor.getName();
                vendor = descriptor.getVendor();
                index = descriptor.getIndex();
                label = descriptor.getLabel();
                badgeUpdate = descriptor.isBadgeUpdate();
                final JidIo target = client;
                target.checkStarted();
                try {
                    final BinaryWriter binaryWriter = new BinaryWriter();
                    final long beginTransaction = target.beginTransaction(binaryWriter, "Register");
                    binaryWriter.writeUtf16String("midlet_name", name);
                    binaryWriter.writeUtf16String("midlet_vendor", vendor);
                    binaryWriter.writeUShort("midlet_no", index);
                    binaryWriter.writeUtf16String("midlet_nname", label);
                    // auth_required is always sent as false; only req_user_auth follows the
                    // argument.
                    binaryWriter.writeBoolean("auth_required", false);
                    binaryWriter.writeBoolean("req_user_auth", userAuth);
                    binaryWriter.writeBoolean("nna_badge_update", badgeUpdate);
                    binaryWriter.endStruct();
                    target.transact(binaryWriter.out.toByteArray(), beginTransaction).expectNamedType("event", -2);
                } catch (ReasonException ex) {
                    throw ex;
                } catch (Exception ex2) {
                    throw new ReasonException(7, (byte)0);
                }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final void unregister() throws ReasonException {
        try {
            final JidIo client = this;
            // Unregister needs a prior login, just like Register.
            client.checkStarted();
            try {
                final BinaryWriter binaryWriter = new BinaryWriter();
                final long beginTransaction = client.beginTransaction(binaryWriter, "Unregister");
                binaryWriter.endStruct();
                client.transact(binaryWriter.out.toByteArray(), beginTransaction).expectNamedType("event", -2);
            } catch (ReasonException ex) {
                throw ex;
            } catch (Exception ex2) {
                throw new ReasonException(7, (byte)0);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The result type depends on the nid_req_status of the reply: it is the nid as a String, an
     * empty String, or a NamedKey, which is null when the reply has no message id. Callers must
     * check which type they got.
     */
    public final Object getNid() throws ReasonException {
        return this.fetchNid(this.jid);
    }

    public final void close() {
        // Drops any partly collected lists, so no pending entry outlives the connection.
        if (this.pendingLists != null) {
            this.pendingLists.clear();
        }
        super.close();
    }

    /**
     * Registering a listener also subscribes its event bit with the server when that bit is not
     * yet set.
     */
    public final void addPointToPointListener(final StanzaHandler stanzaHandler) {
        this.addListener(this.pointToPointListeners, stanzaHandler, 16);
    }

    public final void addConnectionListener(final StatusListener statusListener) {
        this.addListener(this.connectionListeners, statusListener, 256);
    }

    public final void addNidListener(final NidListener nidListener) {
        this.addListener(this.nidListeners, nidListener, 512);
    }

    /**
     * Parses one incoming event and notifies the listeners for its name, compared without regard
     * to case. ChannelMetadata, SentStored and unknown names leave vector null, so no listener is
     * called. A list event also returns early while more parts are still expected.
     */
    protected final void handleMessage(final byte[] array) throws MessageFormatException, IOException {
        Vector vector = null;
        int eventType = -1;
        Object[] array2 = null;
        final BinaryReader binaryReader = new BinaryReader(array, 0, array.length);
        // The message must open with an event struct whose first field is the event name.
        binaryReader.expectNamedType("event", 14);
        final String name = binaryReader.expectNamedType("name", 13).getEncodedString();
        if ("Capabilities".equalsIgnoreCase(name)) {
            final String messageId = Utils.parseMessageId(binaryReader);
            final String[] array3 = (String[])binaryReader.expectNamed("capabilities").getArray(10);
            array2 = new Object[] { messageId, array3 };
            eventType = 1;
            vector = this.capabilityListeners;
        } else if ("ChannelAffiliations".equalsIgnoreCase(name)) {
            final String messageId2 = Utils.parseMessageId(binaryReader);
            final ResourcePath channelPath = Utils.parseChannelPath(binaryReader);
            final ScopedId[] array4;
            // Null means that later messages with the same message id continue the list.
            if ((array4 = (ScopedId[])this.readList(2, messageId2, binaryReader, null)) == null) {
                return;
            }
            array2 = new Object[] { messageId2, channelPath, array4 };
            eventType = 2;
            vector = this.affiliationListeners;
        } else if ("ChannelConfiguration".equalsIgnoreCase(name)) {
            final String messageId3 = Utils.parseMessageId(binaryReader);
            final ResourcePath channelPath2 = Utils.parseChannelPath(binaryReader);
            final StateCode channelConfig = new StateCode();
            // The reader is sequential, so every channel_conf field must be read in this order
            // even when its value is thrown away. endGroup rejects trailing fields.
            binaryReader.expectNamedType("channel_conf", 14);
            StateCode.checkState(binaryReader.expectNamed("type").getShort());
            Utils.parseOptionalString("title", binaryReader);
            Utils.parseOptionalString("description", binaryReader);
            binaryReader.expectNamed("pub_access_model").getShort();
            channelConfig.validate();
            final short subAccessModel = binaryReader.expectNamed("sub_access_model").getShort();
            channelConfig.validate();
            // Only sub_access_model is kept, as the state of the config; pub_access_model is read
            // and dropped.
            channelConfig.state = subAccessModel;
            binaryReader.expectNamed("publish_apps").getArray(10);
            binaryReader.expectNamed("blocked_apps").getArray(10);
            binaryReader.expectNamed("subscribe_apps").getArray(10);
            binaryReader.endGroup();
            array2 = new Object[] { messageId3, channelPath2, channelConfig };
            eventType = 3;
            vector = this.configListeners;
        } else if ("ChannelSubscriptions".equalsIgnoreCase(name)) {
            final String messageId4 = Utils.parseMessageId(binaryReader);
            final Subscription[] array5;
            // The channel path is an argument to readList, so it is read from the stream before
            // readList reads list_len.
            if ((array5 = (Subscription[])this.readList(4, messageId4, binaryReader, Utils.parseChannelPath(binaryReader))) == null) {
                return;
            }
            array2 = new Object[] { messageId4, array5 };
            eventType = 4;
            vector = this.subscriptionListeners;
        } else if ("SubscribedChannels".equalsIgnoreCase(name)) {
            final String messageId5 = Utils.parseMessageId(binaryReader);
            final String appId = Utils.parseAppId(binaryReader);
            final Subscription[] array6;
            if ((array6 = (Subscription[])this.readList(14, messageId5, binaryReader, null)) == null) {
                return;
            }
            array2 = new Object[] { messageId5, appId, array6 };
            eventType = 14;
            vector = this.subscriptionListeners;
        } else if ("ChildChannels".equalsIgnoreCase(name)) {
            final String messageId6 = Utils.parseMessageId(binaryReader);
            final ResourcePath channelPath3 = Utils.parseChannelPath(binaryReader);
            final bp[] array7;
            if ((array7 = (bp[])this.readList(15, messageId6, binaryReader, null)) == null) {
                return;
            }
            array2 = new Object[] { messageId6, channelPath3, array7 };
            eventType = 15;
            vector = this.subscriptionListeners;
        } else if (!"ChannelMetadata".equalsIgnoreCase(name)) {
            if ("PointToPoint".equalsIgnoreCase(name)) {
                final ChannelMessage channelMessage = new ChannelMessage();
                // Parsing uses the version numbers from initVersion.
                channelMessage.parseBase(binaryReader, this.version);
                array2 = new Object[] { channelMessage };
                eventType = 5;
                vector = this.pointToPointListeners;
            } else if ("PubSub".equalsIgnoreCase(name)) {
                final ChannelMessage channelMessage2 = new ChannelMessage();
                channelMessage2.parseBase(binaryReader, this.version);
                array2 = new Object[] { channelMessage2 };
                eventType = 6;
                vector = this.pubSubListeners;
            } else if ("Result".equalsIgnoreCase(name)) {
                final short resultType = binaryReader.expectNamed("result_type").getShort();
                final String resultId = binaryReader.expectNamed("result_id").getStringValue();
                final ErrorCode fromCode = ErrorCode.fromCode(binaryReader.expectNamed("error_code").getIntegerValue());
                array2 = new Object[] { resultId, fromCode };
                vector = this.resultListeners;
                // Result types 1, 2 and 3 map to events 9, 8 and 10.
                switch (resultType) {
                    case 1: {
                        eventType = 9;
                        break;
                    }
                    case 2: {
                        eventType = 8;
                        break;
                    }
                    case 3: {
                        eventType = 10;
                        break;
                    }
                }
            } else if ("SubscriptionState".equalsIgnoreCase(name)) {
                final short subState = binaryReader.expectNamed("sub_state").getShort();
                array2 = new Object[] { Utils.parseChannelPath(binaryReader), new Integer(subState) };
                eventType = 7;
                vector = this.subStateListeners;
            } else if (!"SentStored".equalsIgnoreCase(name)) {
                if ("AuthFailed".equalsIgnoreCase(name)) {
                    // auth_type 2 becomes event 13; any other value becomes event 12.
                    eventType = ((binaryReader.expectNamed("auth_type").getShort() == 2) ? 13 : 12);
                    array2 = null;
                    vector = this.connectionListeners;
                } else if ("ConnStatus".equalsIgnoreCase(name)) {
                    final short connStatus = binaryReader.expectNamed("conn_status").getShort();
                    final short reason = binaryReader.expectNamed("reason").getShort();
                    eventType = 11;
                    array2 = new Object[] { new Integer(connStatus), new Integer(reason) };
                    vector = this.connectionListeners;
                } else if ("NidReceived".equalsIgnoreCase(name)) {
                    final String nid = binaryReader.expectNamed("nid").getStringValue();
                    eventType = 17;
                    array2 = new Object[] { nid };
                    vector = this.nidListeners;
                } else if ("NidInvalidated".equalsIgnoreCase(name)) {
                    // NidInvalidated carries no fields, so array2 stays null.
                    eventType = 18;
                    vector = this.nidListeners;
                }
            }
        }
        // vector stays null for events that have no listeners.
        if (vector != null) {
            notifyListeners(eventType, array2, vector);
        }
    }

    // Collects list items across messages; returns the full list once the "end" flag is set, else null.
    private Object[] readList(final int n, final String s, final BinaryReader binaryReader, final Object o) {
        // list_len counts only the items in this message, not the whole list.
        final short length = binaryReader.expectNamed("list_len").getShort();
        // All parts of one list share the Vector keyed by message id. For example, parts of 3 and
        // then 2 items, with end false and then true, return null first and then an array of 5.
        final Vector pendingList = this.getPendingList(s, length);
        for (int i = 0; i < length; ++i) {
            Object subscription;
            // The kind n is the event type chosen in handleMessage: 15 for ChildChannels, 4 for
            // ChannelSubscriptions, 14 for SubscribedChannels and 2 for ChannelAffiliations.
            switch (n) {
                case 15: {
                    subscription = new bp(Utils.parseChannelPath(binaryReader), Utils.parseOptionalString("name", binaryReader), (short)binaryReader.expectNamed("type").getInt());
                    break;
                }
                case 4: {
                    // Channel subscriptions reuse the channel path read once from the event
                    // header.
                    subscription = Utils.parseSubscription(binaryReader, (ResourcePath)o);
                    break;
                }
                case 14: {
                    subscription = Utils.parseSubscription(binaryReader);
                    break;
                }
                case 2: {
                    subscription = new ScopedId(readJid("jid", binaryReader), binaryReader.expectNamed("affiliation_type").getShort());
                    break;
                }
                default: {
                    throw new IllegalArgumentException();
                }
            }
            pendingList.addElement(subscription);
        }
        // The end flag follows the items. Only when it is set is the entry removed and a typed
        // array built.
        if (binaryReader.expectNamed("end").getBoolean()) {
            final String s2 = s;
            final JidIo client = this;
            synchronized (client.pendingLists) {
                client.pendingLists.remove(s2);
            }
            final int size = pendingList.size();
            Object[] array = null;
            switch (n) {
                case 14:
                // Kinds 4 and 14 both produce Subscription arrays.
                case 4: {
                    array = new Subscription[size];
                    break;
                }
                case 15: {
                    array = new bp[size];
                    break;
                }
                case 2: {
                    array = new ScopedId[size];
                    break;
                }
                default: {
                    throw new IllegalArgumentException();
                }
            }
            pendingList.copyInto(array);
            return array;
        }
        return null;
    }

    private final void ensureConnected() throws ReasonException {
        if (!this.isConnected()) {
            // Not being connected maps to reason 10, the same reason transact uses for an
            // IOException.
            throw new ReasonException(10, (byte)0);
        }
    }

    /**
     * Opens the event struct and leaves it open. Callers add their fields and call endStruct
     * before toByteArray, then pass the returned id to transact along with the bytes.
     */
    private long beginTransaction(final BinaryWriter binaryWriter, final String s) {
        final long transId = this.nextTransactionId();
        binaryWriter.beginStruct("event");
        binaryWriter.writeAsciiString("name", s);
        binaryWriter.writeULong("trans_id", transId);
        return transId;
    }

    /**
     * Sends the request and reads the status field of the reply. A send failure gives 10, a
     * malformed reply gives 7, and any non-zero status throws ReasonException. On success the
     * reader sits after status, so fetchNid can go on reading the remaining reply fields in order.
     */
    private final BinaryReader transact(final byte[] array, final long n) throws ReasonException {
        int status = 7;
        BinaryReader binaryReader = null;
        try {
            binaryReader = this.sendRequest(array, n, 0L);
            status = binaryReader.expectNamed("status").getIntegerValue();
        } catch (IOException ex) {
            status = 10;
        } catch (MessageFormatException ex2) {
            status = 7;
        }
        if (status != 0) {
            throw new ReasonException(status, (byte)0);
        }
        return binaryReader;
    }

    /**
     * Adds o once, then makes sure bit n is in the server's subscription mask. Adding a
     * StatusListener also submits this client to ConnectionManager.
     */
    private void addListener(final Vector vector, final Object o, final int n) {
        synchronized (vector) {
            if (!vector.contains(o)) {
                vector.addElement(o);
                if (o instanceof StatusListener) {
                    ConnectionManager.getInstance().submit(this);
                }
            }
        }
        final Object lock = this.lock;
        synchronized (lock) {
            // If the bit is already set, nothing is sent. For example, with flags 16, adding bit
            // 256 sends 272.
            if ((this.subscribedFlags | n) == this.subscribedFlags) {
                return;
            }
            final int subscribedFlags = this.subscribedFlags | n;
            final JidIo client = this;
            try {
                // When not connected, nothing is sent and flags stay unchanged, so a later
                // addListener for the same bit tries again.
                if (client.isConnected()) {
                    client.ensureConnected();
                    final BinaryWriter binaryWriter = new BinaryWriter();
                    final long beginTransaction = client.beginTransaction(binaryWriter, "UpdateSubscription");
                    binaryWriter.writeField((byte)6, "event_subscriptions");
                    binaryWriter.writeInt(subscribedFlags);
                    binaryWriter.endStruct();
                    client.transact(binaryWriter.out.toByteArray(), beginTransaction);
                    // The flags are stored only after a successful reply, so a failed update is
                    // retried by the next addListener for that bit.
                    client.subscribedFlags = subscribedFlags;
                }
            }
            catch (Exception ex) {
                // Any failure of the update becomes IllegalStateException, even though the
                // listener has already been added.
                throw new IllegalStateException();
            }
        }
    }

    // Passes the event to each listener in turn; failures of single listeners are ignored.
    private static void notifyListeners(final int n, final Object[] array, final Vector vector) {
        // The size is re-checked under the vector's lock at each step, so a removal during
        // dispatch ends the loop instead of throwing. The listener itself is called outside the
        // lock.
        for (int i = 0; i < vector.size(); ++i) {
            final Object elementAt;
            synchronized (vector) {
                if (i >= vector.size()) {
                    return;
                }
                elementAt = vector.elementAt(i);
            }
            try {
                // n is the eventType from handleMessage, or 19 when called from notifyError.
                switch (n) {
                    case 1: {
                        new NamedKey((String)array[0]);
                        break;
                    }
                    case 2: {
                        new NamedKey((String)array[0]);
                        break;
                    }
                    case 3: {
                        new NamedKey((String)array[0]);
                        break;
                    }
                    case 4: {
                        new NamedKey((String)array[0]);
                        break;
                    }
                    case 14: {
                        new NamedKey((String)array[0]);
                        break;
                    }
                    case 15: {
                        new NamedKey((String)array[0]);
                        break;
                    }
                    case 5: {
                        ((StanzaHandler)elementAt).handle((ChannelMessage)array[0]);
                        break;
                    }
                    case 7: {
                        ((Integer)array[1]).intValue();
                        break;
                    }
                    case 8: {
                        new NamedKey((String)array[0]);
                        break;
                    }
                    case 9: {
                        new NamedKey((String)array[0]);
                        break;
                    }
                    case 11: {
                        // ConnStatus passes conn_status and reason as the onProgress arguments.
                        final int n2 = ((Integer)array[0]).intValue();
                        final int n3 = ((Integer)array[1]).intValue();
                        ((StatusListener)elementAt).onProgress(n2, n3);
                        break;
                    }
                    case 12: {
                        ((StatusListener)elementAt).onComplete();
                        break;
                    }
                    case 19: {
                        ((StatusListener)elementAt).onProgress(-1, 10);
                        break;
                    }
                    case 17: {
                        ((NidListener)elementAt).onNidReceived((String)array[0]);
                        break;
                    }
                    case 18: {
                        ((NidListener)elementAt).onNidInvalidated();
                        break;
                    }
                }
            }
            catch (Throwable t) {}
        }
    }

    public static final Jid readJid(final String s, final BinaryReader binaryReader) {
        // A blank value yields null instead of a Jid.
        final String value = binaryReader.expectNamed(s).getStringValue();
        Jid jid;
        if (CommonUtil.isBlank(value)) {
            jid = null;
        }
        else {
            jid = new Jid(value);
        }
        return jid;
    }

    public static final void writeJid(final DataOutput dataOutput, final Jid jid) throws IOException {
        // A null jid writes a null string; otherwise the jid's toString form is written.
        if (jid == null) {
            StringIo.writeNullableString(null, dataOutput);
            return;
        }
        StringIo.writeNullableString(jid.toString(), dataOutput);
    }

    public final void setWakeUp(final boolean enabled) throws ReasonException {
        // These setters check neither the connection nor started. wrapException maps any failure
        // to a reason.
        try {
            final BinaryWriter binaryWriter = new BinaryWriter();
            final long beginTransaction = this.beginTransaction(binaryWriter, "SetWakeUp");
            binaryWriter.writeBoolean("wakeup", enabled);
            binaryWriter.endStruct();
            this.transact(binaryWriter.out.toByteArray(), beginTransaction);
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    public final void setReceiveAtLatest(final int seconds) throws ReasonException {
        // Seconds become milliseconds, so 30 gives 30000. A negative product is rejected before
        // anything is sent.
        final int millis = seconds * 1000;
        if (millis < 0) {
            throw new IllegalArgumentException();
        }
        try {
            final BinaryWriter binaryWriter = new BinaryWriter();
            final long beginTransaction = this.beginTransaction(binaryWriter, "SetReceiveAtLatest");
            binaryWriter.writeULong("receive_at_latest", millis);
            binaryWriter.endStruct();
            this.transact(binaryWriter.out.toByteArray(), beginTransaction);
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    public final void setAudioAlert(final boolean enabled) throws ReasonException {
        try {
            final BinaryWriter binaryWriter = new BinaryWriter();
            final long beginTransaction = this.beginTransaction(binaryWriter, "SetAudioAlert");
            binaryWriter.writeBoolean("audio_alert", enabled);
            binaryWriter.endStruct();
            this.transact(binaryWriter.out.toByteArray(), beginTransaction);
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    /**
     * Keeps a ReasonException as it is, maps IOException to reason 10 and anything else to 7, the
     * same mapping transact uses.
     */
    private static ReasonException wrapException(final Exception ex) {
        if (ex instanceof ReasonException) {
            return (ReasonException)ex;
        }
        if (ex instanceof IOException) {
            return new ReasonException(10, (byte)0);
        }
        return new ReasonException(7, (byte)0);
    }

    /**
     * Reply fields are read in order: message id, nid_req_status, then nid. Status 1 returns the
     * nid, status 3 an empty String, and anything else the NamedKey or null.
     */
    private Object fetchNid(final String s) {
        try {
            final JidIo client = this;
            client.checkStarted();
            try {
                final BinaryWriter binaryWriter = new BinaryWriter();
                final long beginTransaction = client.beginTransaction(binaryWriter, "GetNid");
                Utils.setServiceId(binaryWriter, s);
                binaryWriter.endStruct();
                final BinaryReader transact = client.transact(binaryWriter.out.toByteArray(), beginTransaction);
                final String messageId = Utils.parseMessageId(transact);
                final NamedKey namedKey = (messageId == null) ? null : new NamedKey(messageId);
                final short status = transact.expectNamed("nid_req_status").getShort();
                final String nid = transact.expectNamed("nid").getStringValue();
                if (status == 1) {
                    return nid;
                }
                if (status == 3) {
                    return "";
                }
                return namedKey;
            } catch (ReasonException ex) {
                throw ex;
            } catch (Exception ex2) {
                throw new ReasonException(7, (byte)0);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Creates the entry on first use, with the first part's item count as its capacity. The map
     * lock makes concurrent parts of one list share a single Vector.
     */
    private Vector getPendingList(final String s, final int n) {
        synchronized (this.pendingLists) {
            Vector vector = (Vector)this.pendingLists.get(s);
            if (vector == null) {
                vector = new Vector(n);
                this.pendingLists.put(s, vector);
            }
            return vector;
        }
    }

    private final void checkStarted() {
        if (!this.started) {
            throw new IllegalStateException();
        }
    }

    /**
     * Reports a failure to each connection listener as onProgress(-1, 10).
     */
    public final void notifyError() {
        notifyListeners(19, null, this.connectionListeners);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        eventNames = new String[] { "Capabilities", "ChannelAffiliations", "ChannelConfiguration", "ChannelSubscriptions", "PointToPoint", "PubSub", "SubscriptionState", "Result", "AuthFailed", "ConnStatus", "SubscribedChannels", "ChildChannels", "SentStored", "NidReceived", "NidInvalidated" };
    }
}
