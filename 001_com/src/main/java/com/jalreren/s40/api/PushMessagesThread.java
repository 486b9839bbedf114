/*
 * Worker thread that runs PushMessagesProcessor.processMessages; a Throwable escaping it is
 * printed and described through Logger, and the thread then ends without rethrowing.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;

final class PushMessagesThread extends Thread {

    private final PushMessagesProcessor processor;

    PushMessagesThread(PushMessagesProcessor processor) {
        this.processor = processor;
    }

    @Override
    public final void run() {
        try {
            PushMessagesProcessor.processMessages(processor);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Logger.describeError(throwable, "PushMessageProcessor", "addPushMessage", "EXPECTED");
        }
    }
}
