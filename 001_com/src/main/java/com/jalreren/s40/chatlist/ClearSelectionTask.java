package com.jalreren.s40.chatlist;

final class ClearSelectionTask implements Runnable {

    private final MainScreenView mainScreen;

    /**
     * Create a new ClearSelectionTask.
     * 
     * @param screen the released MainScreenView
     */
    ClearSelectionTask(MainScreenView screen) {
        mainScreen = screen;
    }

    /**
     * Drops the updating bar painter of the released main screen.
     */
    public final void run() {
        MainScreenView.clearUpdatingBarPainter(mainScreen, null);
    }

}
