package com.jalreren.s40.chatlist;

import com.jalreren.s40.data.FileInfo;
import com.jalreren.s40.util.BaseTask;

/**
 * Offers a notification dialog for each pending file whose state is 1.
 */
final class UnreadLoadTask extends BaseTask
{
    private final MainScreenPresenter owner;

    UnreadLoadTask(MainScreenPresenter mainscreenpresenter, String s, String s1, Object obj) {
        super(s, s1, obj);
        owner = mainscreenpresenter;
    }

    public final void run() {
        FileInfo unreads[] = MainScreenPresenter.getNotifier(owner).getPendingFiles();
        // A null or empty pending list shows nothing.
        if (unreads != null && unreads.length != 0) {
            for (int i = 0; i < unreads.length; i++)
                if (unreads[i].getState() == 1) {
                    MainScreenPresenter.showNotificationDialog2(owner, unreads[i]);
                }

        }
    }

}
