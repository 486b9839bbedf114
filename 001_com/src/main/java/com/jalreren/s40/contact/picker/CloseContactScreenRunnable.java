/*
 * Runs through runSerially from closeScreen. It closes the presenter's view, then creates the main
 * screen view to take its place.
 */
package com.jalreren.s40.contact.picker;

import com.jalreren.s40.chatlist.MainScreenView;

final class CloseContactScreenRunnable implements Runnable {
    
    private final ContactScreenPresenter presenter;

    CloseContactScreenRunnable(ContactScreenPresenter presenter) {
        this.presenter = presenter;
    }

    public final void run() {
        ContactScreenPresenter.getView(presenter).close();
        new MainScreenView();
    }
}
