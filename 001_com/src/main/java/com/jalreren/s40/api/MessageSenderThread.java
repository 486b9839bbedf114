/*
 * Worker thread that drains the MessageSender queue by calling processQueue; any Throwable
 * escaping it is described through Logger and rethrown as a RuntimeException, which ends the
 * thread.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;

final class MessageSenderThread extends Thread {

    private final MessageSender sender;

    MessageSenderThread(MessageSender messagesender) {
        sender = messagesender;
    }

    @Override
    public final void run() {
        try {
            MessageSender.processQueue(sender);
        } catch (Throwable throwable) {
            throw new RuntimeException(Logger.describeError(throwable,
                    "MessageSender", "sendMessage",
                    "Unhandled Excpetion occured during sending a message."));
        }
    }
}
