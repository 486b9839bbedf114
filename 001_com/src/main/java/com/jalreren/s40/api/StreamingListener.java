package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * The listener for the stream.
 * Receives messages from the server and add them into streaming buffer
 */
final class StreamingListener implements StreamConnectionListener
{
    private static String LOG_PREFIX                = "STREAMING:\n";
    private StreamingBuffer buffer                = StreamingBuffer.getInstance();
    /**
     * pending collects the bytes of the current line until a newline arrives.
     */
    private String msg                = "";
    private ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /**
     * Returns log prefix for streaming
     *
     * @return Returns log prefix for streaming
     */
    static String getLogPrefix()
    {
        return LOG_PREFIX;
    }

    /**
     *  No args constructor
     */
    StreamingListener()
    {
    }

    /**
     * if the stream is closed clear received messages
     */
    public void onStreamClosed()
    {
        // Store the current time as soon as possible
        StreamingHandler.setServerTime(System.currentTimeMillis());
        // The partial line is dropped so that a reconnect never joins it to the next message.
        this.msg = "";
        this.pending.reset();
    }

    /**
     * Add the next ByteBuffer to Buffer
     * @param b byte
     */
    public void onByte(int b)
    {
        // a newline ends a message
        if (b == 10)
        {
            // The whole line is decoded at once, so multi-byte UTF-8 characters split across bytes
            // decode correctly.
            this.msg = decode(this.pending.toByteArray());
            this.pending.reset();
            logInfo("ApiConstants.VIBER_STREAMING_DELIMITER: msg: " + this.msg);
            // An empty line is still enqueued, as the single newline character.
            if (this.msg == null || this.msg.length() == 0)
            {
                buffer.enqueue(((char)b) + "");
                Logger.log("NETWORK", LOG_PREFIX + "\\n\n");
            }
            else
            {
                buffer.enqueue(this.msg);
                Logger.log("NETWORK", LOG_PREFIX + this.msg + "\n");
                this.msg = "";
            }
        }
        else if (b > 0)
        {
            // Zero and negative values are dropped; only positive bytes become part of a message.
            this.pending.write(b);
        }
    }

    private static String decode(byte[] data)
    {
        try
        {
            return new String(data, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Falls back to the platform default encoding if UTF-8 is not supported.
            return new String(data);
        }
    }

    /**
     * Add the next streaming message to the buffer without checking for \n.
     * @param message the received message
     */
    public void onMessage(String message)
    {
        this.msg = "";
        this.pending.reset();
        if (message != null && message.length() > 0)
        {
            buffer.enqueue(message);
            Logger.log("NETWORK", LOG_PREFIX + message + "\n");
        }
        else
        {
            logInfo("onMessageRead(): message is null");
        }
    }

    /**
     * Log information message
     *
     * @param msg Message to be logged as info
     */
    private static void logInfo(final String msg)
    {
        Logger.log("INFO", "StrLinstener: " + msg);
    }
}
