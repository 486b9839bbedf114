/*
 * Dismisses the waiting dialog; verifyNumber queues it through runSerially after each number
 * check.
 */
package com.jalreren.s40.contact.picker;

import com.jalreren.s40.screens.WaitingScreen;

final class DismissWaitingRunnable implements Runnable {

    DismissWaitingRunnable(ContactScreenPresenter presenter) {
    }

    public final void run() {
        WaitingScreen.dismissWaitingDialog();
    }
}
