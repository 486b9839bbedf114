/*
 * Runnable that has the presenter flush its pending updates when run.
 */
package com.jalreren.s40.chatlist;

final class RefreshTask
        implements Runnable
{
    private final MainScreenPresenter owner;

    RefreshTask(MainScreenPresenter mainscreenpresenter) {
        owner = mainscreenpresenter;
    }

    public final void run() {
        MainScreenPresenter.flushPendingUpdates(owner);
    }
}
