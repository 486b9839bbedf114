/*
 * Runnable that sendDeactivateAccount queues through runSerially to call showDeactivationResult
 * once the unregister attempt has ended.
 */
package com.jalreren.s40.screens;

final class DeactivationResultTask implements Runnable {
    private final MoreScreen menu;

    DeactivationResultTask(MoreScreen menu) {
        this.menu = menu;
    }

    public void run() {
        MoreScreen.showDeactivationResult(menu);
    }
}
