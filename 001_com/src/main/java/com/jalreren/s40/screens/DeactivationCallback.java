/*
 * Tap listener for the account-deactivated dialog: a tap queues a DeactivationFinisher through
 * runSerially, and that finisher reaches the menu through getMenu.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.TapListener;

final class DeactivationCallback implements TapListener {
    private final MoreScreen menu;

    DeactivationCallback(MoreScreen menu) {
        this.menu = menu;
    }

    public void onTap() {
        Viber.runSerially(new DeactivationFinisher(this),
                "onDeactivationComplete()",
                "Unhandled Excpetion occured during run deactivateApplication() in callSerially thread.", menu);
    }

    /**
     * Static accessor so DeactivationFinisher can read the private menu field.
     */
    static MoreScreen getMenu(DeactivationCallback cb) {
        return cb.menu;
    }
}
