package com.jalreren.s40.screens;

import com.jalreren.s40.Viber;
import com.jalreren.s40.util.SmsCatcher;

/**
 * Incoming SMS listener class.
 * Handles received activation codes and supplies them to the form
 * for further submission.
 */
final class ActivationCodeReceiver extends SmsCatcher {

    private final EnterCodeScreen screen;


    ActivationCodeReceiver(EnterCodeScreen screen) {
        this.screen = screen;
    }

    public void onActivationCode(final String activationCode) {
        // A null or empty code is ignored and listening goes on.
        if (activationCode != null
                && activationCode.length() > 0) {
            if (EnterCodeScreen.getAccessCodeEditor(screen) != null) {
                // Fill the received activation code into the editor,
                // and stop the reception of SMS.
                EnterCodeScreen.getAccessCodeEditor(screen).setEditorContent(activationCode);
                // Stops after the first code, so later messages cannot overwrite the filled
                // editor.
                this.stop();
                // Stop the WaitingScreen if it is showing.
                synchronized (EnterCodeScreen.getLock(screen)) {
                    if (WaitingScreen.isShowing()) {
                        WaitingScreen.dismissWaitingDialog();
                    }
                }
                // The list is refreshed on the UI thread through callSerially.
                Viber.runSerially(
                        new ListRefreshTask(this), "onActivationCodeReceived", "", screen);
            }
        }
    }

    static EnterCodeScreen getScreen(ActivationCodeReceiver receiver) {
        return receiver.screen;
    }
}
