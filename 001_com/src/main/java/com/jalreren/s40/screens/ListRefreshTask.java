/*
 * Runnable that calls EnterCodeScreen.onContinue on the screen held by the given
 * ActivationCodeReceiver.
 */
package com.jalreren.s40.screens;

final class ListRefreshTask implements Runnable {

    private final ActivationCodeReceiver owner;

    ListRefreshTask(ActivationCodeReceiver receiver)
    {
        owner = receiver;
    }

	public final void run()
    {
        EnterCodeScreen.onContinue(ActivationCodeReceiver.getScreen(owner));
    }
}
