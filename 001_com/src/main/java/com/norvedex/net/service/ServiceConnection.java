/*
 * Client for a local message service. open connects through ConnectionUtil, optionally checks a
 * protocol version handshake, and starts run as a reader thread. The reader decodes each message
 * as Conv-BEB. Conversations listed in supportedTypes go to a MessageDispatcher created on first
 * need, which calls onMessage. Other messages are matched to a waiting request by their trans_id
 * or discovery_id field, or to the oldest pending request. request registers a lock under its key,
 * sends, and waits up to 50 seconds for the reader to put a decoder in its place. close wakes
 * every waiter and stops the dispatcher. Call open before request, or checkOpen throws.
 */
package com.norvedex.net.service;

import com.util.connection.ConnectionUtil;
import com.util.connection.Logger;
import com.util.connection.OrderedHashtable;
import com.jalreren.s40.util.Utils;
import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;

import java.io.IOException;
import java.util.Enumeration;

public class ServiceConnection implements Runnable
{
    /**
     * Maps each Long request key to the lock object its caller waits on, replaced by the reply
     * decoder once answered. Insertion order lets run fall back to the oldest entry.
     */
    private OrderedHashtable pending = new OrderedHashtable();
    /**
     * Null means closed; isOpen, checkOpen and the reader loop all test it.
     */
    private LocalMessageProtocolConnection connection;
    private MessageDispatcher dispatcher;
    /**
     * Holds the handshake result trimmed to two parts; for example, 2.1.3 becomes 2.1.
     */
    private String protocolVersion;
    private long nextId = 0;
    private String uri;
    private String handshake;
    /**
     * Conversation names routed to the dispatcher, compared ignoring case. When null, every
     * message goes to pending requests.
     */
    private String[] supportedTypes;

    /**
     * Create a new ServiceConnection.
     *
     * @param uri               the connection URI
     * @param handshake         the handshake string to send after opening the connection, or <code>null</code> not to post a handshake
     * @param supportedTypes    supported conversation categories for asynchronous dispatch or <code>null</code>
     */
    protected ServiceConnection(String uri, String handshake, String[] supportedTypes)
    {
        this.uri = uri;
        this.handshake = handshake;
        this.supportedTypes = supportedTypes;
    }

    /**
     * Linear case-insensitive scan; it needs a non-null supportedTypes, which run checks first.
     */
    private final boolean isSupported(String conversation)
    {
        for (int i = 0; i < supportedTypes.length; i++)
        {
            if (supportedTypes[i].equalsIgnoreCase(conversation))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Determine if the connection is open.
     *
     * @return <code>true</code> if it is, <code>false</code> otherwise
     */
    public final boolean isOpen()
    {
        return connection != null;
    }

    /**
     * Check the connection is open and throw an IOException if it's not.
     */
    protected final void checkOpen() throws IOException
    {
        if (!isOpen())
        {
            throw new IOException("ServiceConnectionS40Codec closed");
        }
    }

    /**
     * Open the connection to the service.
     */
    protected synchronized void open() throws IOException
    {
        // Returns at once when already open, so a second call starts no second reader thread.
        if (connection != null) return;

        Logger.trace("ServiceConnectionS40Codec.open: uri::::",uri);
        this.connection = ConnectionUtil.openConnection(uri);

        if (handshake != null)
        {
            boolean ok = false;
            try
            {
            // Do handshake
            byte[] outbuffer;
            byte[] inbuffer;

            // Sends the encoded handshake and blocks for a single reply message.
            outbuffer = Utils.encodeProtocolVersion(handshake);
            connection.send(outbuffer,0,outbuffer.length);

            LocalMessageProtocolMessage message = connection.newMessage(null);

            connection.receive(message);
            inbuffer = message.getData();

            // The reply must parse to at least two fields, the first equal to ProtocolVersion
            // ignoring case. Anything else throws, and the finally block closes.
            String[] versions = Utils.parseCommonMessage(inbuffer,0,message.getLength());

            if (versions == null || versions.length < 2 || versions[0].equalsIgnoreCase("ProtocolVersion") == false)
            {
                throw new IOException("Invalid response");
            }

            // An empty version field counts as no version found.
            protocolVersion = (!versions[1].equals("")) ? versions[1] : null;

            if (protocolVersion == null)
            {
                // The finally block calls close again; it finds connection null and skips the
                // teardown.
                close();

                throw new IOException("no supported protocol version found");
            }

            // Keeps the text up to the second dot. For 3.0.12, iDot is 1, iDot2 is 3 and the
            // result is 3.0; with one dot or none the string stays whole.
            int iDot = protocolVersion.indexOf('.');
            int iDot2 = protocolVersion.indexOf('.',iDot + 1);

            if (iDot2 != -1)
            {
                protocolVersion = protocolVersion.substring(0,iDot2);
            }

            // The result is unused. A non-numeric version throws NumberFormatException, which
            // leaves ok false, so the connection is closed.
            Double.parseDouble(protocolVersion);
            ok = true;
            }
            finally
            {
                if (!ok)
                {
                    close();
                }
            }
        }

        // Reached only when there is no handshake or the handshake succeeded.
        new Thread(this).start();

    }

    /**
     * Close the connection.
     */
    protected void close()
    {
        // Nulling connection first makes checkOpen and the reader loop see the connection as
        // closed. Each waiter is removed and woken, then finds no decoder and gets the closed
        // IOException from checkOpen.
        if (connection != null)
        {
            ConnectionUtil.closeConnection(connection);
            connection = null;

            Enumeration e = pending.keys();

            while (e.hasMoreElements())
            {
                Object target = pending.remove(e.nextElement());

                if (target != null)
                {
                    synchronized (target)
                    {
                        target.notifyAll();
                    }
                }
            }
        }

        if (dispatcher != null)
        {
            dispatcher.stop();
        }
    }

    /**
     * Synchronized on the connection, so sends from different threads go out one at a time; throws
     * when closed.
     */
    private synchronized void sendBytes(byte[] buffer, int offset, int length) throws IOException
    {
        checkOpen();
        connection.send(buffer,0,length);
    }

    /**
     * @return the next request ID
     */
    protected final synchronized long nextRequestId()
    {
        // Post-increment, so the first call returns 0 and the next returns 1. The lock gives
        // concurrent callers distinct ids.
        return nextId++;
    }

    /**
     * Overload to handle a server-side message.
     *
     * @param buffer the buffer holding the Conv-BEB encoded message
     */
    protected void onMessage(byte[] buffer) throws IOException
    {
    }

    /**
     * Send a request and wait for the response with the given key.
     */
    protected final DataDecoder request(byte[] buffer, long key) throws IOException
    {
        // The key must equal the trans_id or discovery_id the reply carries. Otherwise the reply
        // can only reach this call through the oldest-request fallback.
        return sendAndWait(buffer,key,50000);
    }

    private DataDecoder sendAndWait(byte[] buffer, long key, long timeout) throws IOException
    {
        checkOpen();

        Object wait = new Object();
        Long request = new Long(key);

        // Registered before sending so a fast reply from the reader thread finds the waiter.
        pending.putOrdered(request,wait,true);

        // The send happens inside this lock. The reader's notifyAll needs the same lock, so it
        // cannot run before wait releases it, and no wakeup is lost.
        synchronized (wait)
        {
            sendBytes(buffer,0,buffer.length);

            try
            {
                // Returns on notify, timeout or interrupt; the entry is checked the same way in
                // each case.
                wait.wait(50000);
            }
            catch (InterruptedException e)
            {
            }
        }

        // Removing the entry leaves no stale key for later oldest-request fallbacks.
        Object data = pending.remove(request);

        if (data != null && data instanceof DataDecoder)
        {
            return (DataDecoder) data;
        }
        else
        {
            // A connection closed meanwhile is reported as closed rather than timed out.
            if (!(data instanceof DataDecoder))
            {
                checkOpen();
            }

            throw new IOException("Request timed out");
        }
    }

    /**
     * Reads the first field's type and name. Only a field named trans_id or discovery_id, in any
     * case, of type 2, 4, 5 or 7 yields a key, read with getInteger of that same type. Any other
     * field, or an IOException, gives null.
     */
    private static final Long extractKey(DataDecoder decoder)
    {
        try
        {
            int type = decoder.getType();
            String key = decoder.getName();

            if ("trans_id".equalsIgnoreCase(key) || "discovery_id".equalsIgnoreCase(key))
            {
                // Extract transaction or discovery ID
                long transactionId = -1;

                switch (type)
                {
                    case 2:
                        transactionId = decoder.getInteger(2);

                        break;

                    case 4:
                        transactionId = decoder.getInteger(4);

                        break;

                    case 5:
                        transactionId = decoder.getInteger(5);

                        break;

                    case 7:
                        transactionId = decoder.getInteger(7);

                        break;

                    default:

                        return null;
                }

                return new Long(transactionId);
            }
            else
            {
                return null;
            }
        }
        catch (IOException e)
        {
            return null;
        }
    }

    /**
     * Runs until connection becomes null or a receive fails. One message object is reused for
     * every receive.
     */
    public void run()
    {
        LocalMessageProtocolConnection lb = connection;

        LocalMessageProtocolMessage message = null;

        if (lb != null)
        {
            message = lb.newMessage(null);
        }

        while (connection != null)
        {
            // This is where the data is received
            try
            {
                lb.receive(message);
            }
            catch (IOException e)
            {
                // A failed receive closes the connection, which wakes every waiting request.
                close();

                return;
            }
            catch (RuntimeException e)
            {
                // Runtime errors propagate and end the reader thread.
                throw e;
            }

            // Any exception while decoding or routing drops only this message, and the loop
            // continues.
            try
            {
                // Copy the received data
                byte[] inbuffer = new byte[message.getLength()];

                // Copied because the next receive reuses the message buffer while this copy may
                // still sit in the dispatcher queue.
                System.arraycopy(message.getData(),0,inbuffer,0,inbuffer.length);

                DataDecoder decoder2;
                DataDecoder decoder = decoder2 = new DataDecoder("Conv-BEB",inbuffer,0,inbuffer.length);
                // Every message starts with its conversation name, which picks the route below.
                String conversation = readMessageName(decoder2);

                // close may have run on another thread meanwhile; the loop stops without routing.
                if (connection == null)
                {
                    break;
                }


                // Matching conversations go to the dispatcher thread, so onMessage runs off the
                // reader thread.
                if (supportedTypes != null && isSupported(conversation))
                {
                    if (dispatcher == null)
                    {
                        dispatcher = new MessageDispatcher(this);

                        new Thread(dispatcher).start();
                    }

                    dispatcher.enqueue(inbuffer);
                }
                else
                {
                    Long key = extractKey(decoder);

                    // With no key, the stored reply is a fresh decoder placed just after the
                    // message name, not the one extractKey read from.
                    if (key == null)
                    {
                        decoder = decoder2 = new DataDecoder("Conv-BEB",inbuffer,0,inbuffer.length);
                        readMessageName(decoder2);
                    }

                    if (key == null)
                    {
                        // With no id in the message, the reply goes to the oldest pending request
                        // key.
                        key = (Long) pending.removeOldestKey();
                    }

                    // When no waiter is registered under the key, the message is dropped.
                    Object target = pending.get(key);

                    if (target != null)
                    {
                        synchronized (target)
                        {
                            // Swapped in under the lock the waiter sleeps on, so sendAndWait sees
                            // the decoder when it wakes.
                            pending.putOrdered(key,decoder,false);

                            target.notifyAll();
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Opens the outer structure with getStart(14) and returns its first string, read with
     * getString(13). Malformed input throws IOException.
     */
    private static String readMessageName(DataDecoder decoder) throws IOException
    {
        decoder.getStart(14);

        final String conversationType = decoder.getString(13);

        return conversationType;
    }
}
