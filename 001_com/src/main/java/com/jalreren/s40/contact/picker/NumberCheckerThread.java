/*
 * Runs the number check that checkNumber starts, in the background. It calls verifyNumber, which
 * queues dismissal of the waiting dialog, and stores the result through setChecking. A failure is
 * rethrown as a RuntimeException with a described error.
 */
package com.jalreren.s40.contact.picker;

import com.jalreren.s40.util.Logger;

final class NumberCheckerThread extends Thread {
    
    private final ContactScreenPresenter presenter;
    private final String number;

    NumberCheckerThread(ContactScreenPresenter presenter, String number) {
        this.presenter = presenter;
        this.number = number;
    }

    public final void run() {
        try {
            ContactScreenPresenter.setChecking(presenter, ContactScreenPresenter.verifyNumberOf(presenter, number));
        } catch (Throwable t) {
            throw new RuntimeException(Logger.describeError(t, "ContactScreenPresenter", "checkNumber()", "Unhandled Excpetion occured during run processCheckNumber(number) in separate thread."));
        }
    }
}
