package com.jalreren.s40.chatlist;

final class ClearSelectionTask implements Runnable {

    private final MainScreenView mainScreen;

    /**
     * Create a new ClearSelectionTask.
     * 
     * @param screen the MainScreenView whose selection is cleared
     */
    ClearSelectionTask(MainScreenView screen) {
        mainScreen = screen;
    }

    /**
     * Passing null clears the selection on the main screen.
     */
    public final void run() {
        MainScreenView.setSelection(mainScreen, null);
    }

}
