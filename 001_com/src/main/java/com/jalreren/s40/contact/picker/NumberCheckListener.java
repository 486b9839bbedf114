/*
 * Shows connectivity alerts on the picker. The presenter registers it on the settings history
 * provider and removes it in close(). Event 1 brings the no-connectivity alert and event 2 the
 * no-service alert, both built from the presenter's localizer; any other event is only logged.
 */
package com.jalreren.s40.contact.picker;

import com.jalreren.s40.data.HistoryListener;
import com.jalreren.s40.util.Logger;

final class NumberCheckListener extends HistoryListener {
    
    private final ContactScreenPresenter presenter;

    NumberCheckListener(ContactScreenPresenter presenter) {
        this.presenter = presenter;
    }

    public final void onCountChanged(int event) {
        Logger.log("INFO", "in ContactScreenPresent.ContactsEventsListener.onFailedToCheckNumber");
        switch (event) {
            case 1:
                ContactScreenPresenter.getView(presenter).showAlert(ContactScreenPresenter.getResources(presenter).getString("NO_CONNECTIVITY"), ContactScreenPresenter.getResources(presenter).getString("NO_INTERNET_CONNECTION"));
                break;
            case 2:
                ContactScreenPresenter.getView(presenter).showAlert(ContactScreenPresenter.getResources(presenter).getString("NO_SERVICE"), ContactScreenPresenter.getResources(presenter).getString("NO_SERVICE_TEXT"));
                break;
        }
    }
}
