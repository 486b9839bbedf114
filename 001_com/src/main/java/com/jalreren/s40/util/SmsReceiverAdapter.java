/*
 * Bridge from the messaging service's listener interface to SmsCatcher: each received text, passed
 * in as num, goes to processMessage.
 */
package com.jalreren.s40.util;

import com.jalreren.s40.service.MessageListener;

final class SmsReceiverAdapter implements MessageListener {
    private final SmsCatcher owner;

    SmsReceiverAdapter(SmsCatcher owner) {
        this.owner = owner;
    }

    public final void onMessageText(String num) {
        SmsCatcher.processMessage(owner, num);
    }
}
