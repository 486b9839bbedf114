/*
 * Connects to the phone's messaging local-message endpoint, announces protocol 2.2 and starts a
 * reader thread running readEvents, which decodes each incoming event and dispatches it by name.
 * setMessageListener starts a thread that sends SubscribeMessages once the version is ready, and
 * the reply stores subscriptionId. A MessageNotify for an SMS under that subscription makes the
 * service request the message's type and body text. The GetMessageEntity reply then hands the text
 * to the listener. Every request uses trans_id 1, and the reply parsers that read trans_id accept
 * only 1.
 */
package com.jalreren.s40.service;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.nokia.mid.s40.io.LocalMessageProtocolMessage;
import com.jalreren.s40.util.Logger;

public final class MessagingService extends ServiceBaseApi {
    private final byte[] buffer = new byte[1024]; // for receive()

    /**
     * -1 means no subscription. The reader thread sets it from the SubscribeMessages reply and
     * restores -1 on an OK Unsubscribe reply; close sends Unsubscribe only when it is not -1.
     */
    private int subscriptionId = -1;
    /**
     * Set on the caller's thread and read on the reader thread when a message body arrives.
     */
    private MessageListener listener = null;

    /**
     * The connection is opened before the reader starts because readEvents fetches it once and
     * returns at once if it is null.
     */
    protected MessagingService() {
        super();
        openConnection("localmsg://nokia.messaging");
        sendProtocolVersions("2.2");

        MessagingReader reader = new MessagingReader(this);
        reader.start();
    }

    /**
     * A null listener is ignored and the previous one kept. Each non-null call starts its own
     * subscribing thread, so repeated calls send repeated SubscribeMessages requests.
     */
    public final void setMessageListener(MessageListener list) {
        if (list != null) {
            listener = list;
            MessageListenerThread thread = new MessageListenerThread(this);
            thread.start();
        }
    }

    /**
     * The Unsubscribe request is sent without waiting for its reply, and a send failure is only
     * logged, before the base connection is closed.
     */
    public final void close() {
        if (subscriptionId != -1) {
            LocalMessageProtocolConnection connection = getMessageConnection();
            if (connection != null) {
                try {
                    DataEncoder encoder = new DataEncoder("Conv-BEB");
                    encoder.putStart(14, "event");
                    encoder.put(13, "name", "Unsubscribe");
                    encoder.put(5, "trans_id", 1L);
                    encoder.put(5, "subscription_id", subscriptionId);
                    encoder.putEnd(14, "event");
                    byte[] message = encoder.getData();
                    connection.send(message, 0, message.length);
                } catch (Exception e) {
                    Logger.describeError(e, "MessagingServiceAPI", "unsubscribeMessages");
                }
            }
        }

        super.close();
    }

    private static void log(String message) {
        Logger.log("INFO", "MessagingServiceAPI: " + message);
    }

    /**
     * Asks for two fields of the notified message, its type and body text, in one entries list;
     * the reply is handled by parseGetMessageEntity.
     */
    private void requestMessageEntity(long messageId) {
        LocalMessageProtocolConnection conn = getMessageConnection();
        if (conn != null) {
            try {
                DataEncoder encoder = new DataEncoder("Conv-BEB");
                encoder.putStart(14, "event");
                encoder.put(13, "name", "GetMessageEntity");
                encoder.put(5, "trans_id", 1L);
                encoder.put(7, "message_id", messageId);
                encoder.putStart(16, "entries");
                encoder.put(10, "entity_element", "message_type");
                encoder.put(10, "entity_element", "body_text");
                encoder.putEnd(16, "entries");
                encoder.putEnd(14, "event");
                byte[] data = encoder.getData();
                conn.send(data, 0, data.length);
            } catch (Exception e) {
                Logger.describeError(e, "MessagingServiceAPI", "getMessageEntity");
            }
        }
    }

    /**
     * Each pass receives into a fresh message, so replies share no buffer. Unknown event names are
     * ignored, and any exception is logged while the loop carries on until open is false.
     */
    static void readEvents(MessagingService self) {
        log("readEvents()");
        LocalMessageProtocolConnection connection = self.getMessageConnection();
        if (connection != null) {
            while (self.open) {
                try {
                    LocalMessageProtocolMessage message = connection.newMessage(null);
                    connection.receive(message);

                    DataDecoder decoder = new DataDecoder("Conv-BEB", message.getData(), 0, message.getLength());
                    decoder.getStart(14);

                    String methodName = decoder.getString(13);
                    if ("Common".equalsIgnoreCase(methodName)) {
                        self.handleCommonEvent(decoder);
                    } else {
                        if ("SubscribeMessages".equalsIgnoreCase(methodName)) {
                            parseSubscribeMessages(self, decoder);
                        } else if ("Unsubscribe".equalsIgnoreCase(methodName)) {
                            parseUnsubscribeMessages(self, decoder);
                        } else if ("MessageNotify".equalsIgnoreCase(methodName)) {
                            parseMessageNotify(self, decoder);
                        } else if ("GetMessageEntity".equalsIgnoreCase(methodName)) {
                            parseGetMessageEntity(self, decoder);
                        }
                    }

                    decoder.getEnd(14);
                } catch (Exception e) {
                    Logger.describeError(e, "MessagingServiceAPI", "readEvents");
                }
            }
        }
    }

    /**
     * Called from MessageListenerThread once the version is ready; the reply arrives on the reader
     * thread and is handled by parseSubscribeMessages.
     */
    static void subscribeMessages(MessagingService self) {
        LocalMessageProtocolConnection connection = self.getMessageConnection();
        if (connection != null) {
            try {
                DataEncoder encoder = new DataEncoder("Conv-BEB");
                encoder.putStart(14, "event");
                encoder.put(13, "name", "SubscribeMessages");
                encoder.put(5, "trans_id", 1L);
                encoder.putEnd(14, "event");
                byte[] message = encoder.getData();
                connection.send(message, 0, message.length);
            } catch (Exception e) {
                Logger.describeError(e, "MessagingServiceAPI", "subscribeMessages");
            }
        }
    }

    /**
     * Fields are read in the order the reply carries them, each name checked before its value, and
     * && stops at the first mismatch, leaving subscriptionId unchanged. For example, trans_id 1,
     * status OK and subscription_id 7 set subscriptionId to 7.
     */
    private static void parseSubscribeMessages(MessagingService self, DataDecoder decoder) {
        try {
            if ("trans_id".equalsIgnoreCase(decoder.getName())
                    && decoder.getInteger(5) == 1L
                    && "status".equalsIgnoreCase(decoder.getName())
                    && "OK".equalsIgnoreCase(decoder.getString(10))
                    && "subscription_id".equalsIgnoreCase(decoder.getName())) {
                self.subscriptionId = (int) decoder.getInteger(5);
            }
        } catch (Exception e) {
            Logger.describeError(e, "MessagingServiceAPI", "parseSubscribeMessages");
        }
    }

    /**
     * Clears the subscription only for an OK reply to trans_id 1; any other reply leaves it as it
     * is.
     */
    private static void parseUnsubscribeMessages(MessagingService self, DataDecoder decoder) {
        try {
            if ("trans_id".equalsIgnoreCase(decoder.getName())
                    && decoder.getInteger(5) == 1L
                    && "status".equalsIgnoreCase(decoder.getName())
                    && "OK".equalsIgnoreCase(decoder.getString(10))) {
                self.subscriptionId = -1;
            }
        } catch (Exception e) {
            Logger.describeError(e, "MessagingServiceAPI", "parseUnsubscribeMessages");
        }
    }

    /**
     * Only an SMS notification whose subscription_id equals the stored one triggers a fetch. With
     * subscriptionId 7, a notify carrying 7, SMS and message_id 42 sends GetMessageEntity for
     * message 42.
     */
    private static void parseMessageNotify(MessagingService self, DataDecoder decoder) {
        try {
            if ("subscription_id".equalsIgnoreCase(decoder.getName())
                    && decoder.getInteger(5) == self.subscriptionId
                    && "message_type".equalsIgnoreCase(decoder.getName())
                    && "SMS".equalsIgnoreCase(decoder.getString(10))
                    && "message_id".equalsIgnoreCase(decoder.getName())) {
                long messageId = decoder.getInteger(7);
                self.requestMessageEntity(messageId);
            }
        } catch (Exception e) {
            Logger.describeError(e, "MessagingServiceAPI", "parseMessageNotify");
        }
    }


    /**
     * Delivers text only for an OK reply to trans_id 1 whose entity section, opened with
     * getStart(15), holds message_type SMS followed by body_text.
     */
    private static void parseGetMessageEntity(MessagingService self, DataDecoder decoder) {
        log("parseGetMessageEntity()");

        try {
            if ("trans_id".equalsIgnoreCase(decoder.getName())
                    && decoder.getInteger(5) == 1L
                    && "status".equalsIgnoreCase(decoder.getName())
                    && "OK".equalsIgnoreCase(decoder.getString(10))
                    && "message_id".equalsIgnoreCase(decoder.getName())) {
                // the message id is read but not used
                decoder.getInteger(7);

                if ("entity".equalsIgnoreCase(decoder.getName())) {
                    decoder.getStart(15);
                    if ("message_type".equalsIgnoreCase(decoder.getName())
                            && "SMS".equalsIgnoreCase(decoder.getString(10))
                            && "body_text".equalsIgnoreCase(decoder.getName())) {
                        String messageText = decoder.getString(10);
                        // Null or empty body text, or no listener yet, drops the message without
                        // any callback.
                        if (messageText != null && messageText.length() > 0 && self.listener != null) {
                            self.listener.onMessageText(messageText);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.describeError(e, "MessagingServiceAPI", "parseGetMessageEntity");
        }
    }
}
