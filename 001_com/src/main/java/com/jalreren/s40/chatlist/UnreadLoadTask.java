/*
 * Reads the notifier's records and passes each type-1 record to the presenter's handleNotification
 * in array order. A null or empty array does nothing.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.data.ViberNotification;
import com.jalreren.s40.util.BackgroundTask;

final class UnreadLoadTask extends BackgroundTask
{
    private final MainScreenPresenter owner;

    UnreadLoadTask(MainScreenPresenter mainscreenpresenter, String s, String s1, Object obj) {
        super(s, s1, obj);
        owner = mainscreenpresenter;
    }

    public final void run() {
        ViberNotification unreads[] = MainScreenPresenter.getNotifier(owner).getRecords();
        if (unreads != null && unreads.length != 0) {
            for (int i = 0; i < unreads.length; i++)
                if (unreads[i].getType() == 1) {
                    MainScreenPresenter.handleNotification(owner, unreads[i]);
                }

        }
    }

}
