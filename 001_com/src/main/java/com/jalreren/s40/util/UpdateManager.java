/*
 * Tracks whether message syncing and contact syncing have finished, and supplies the localized
 * syncing text that screens show in the meantime. In app state 3 it listens to the API and the
 * contact manager. Their callbacks, or polling in getSyncingText, mark each part synced, remove
 * the listener and refresh the current screen. In any other state both parts count as synced
 * straight away.
 */
package com.jalreren.s40.util;

import com.b.a.textfield.ScreenCanvas;
import com.ui.screen.ScreenManager;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactListener;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.api.ContentListenerAdapter;
import com.jalreren.s40.api.ViberApiImpl;
import com.jalreren.s40.contact.picker.ContactScreen;
import com.jalreren.s40.chatlist.MainScreenPresenter;
import com.jalreren.s40.chatlist.MainScreenView;

public final class UpdateManager extends ContentListenerAdapter implements ContactListener {
    /**
     * Public flags that the methods below read and set under this object's lock; none of them sets
     * a flag back to false.
     */
    public boolean messagesSynced = false;
    public boolean contactsSynced = false;

    public UpdateManager() {
        // Outside state 3 no listener is added, so both flags are set to true here and
        // getSyncingText then returns null.
        if (ViberSettings.getInstance().getAppState() == 3) {
            ViberApiImpl.getInstance().addListener(this);
            ContactManager.getInstance().addListener(this);
            return;
        }
        logInfo("APP_STATE_NOT_REGISTERED");
        this.messagesSynced = true;
        this.contactsSynced = true;
    }

    private static void logInfo(final String message) {
        Logger.log("INFO", "UpdateManager: "+message);
    }

    public final synchronized String getSyncingText(int screenType) {
        String dimmedText;
        dimmedText = null;
        if (!this.messagesSynced) {
            // Readiness is polled on every call as well as reported by callback. The first true
            // result runs the matching handler, reentrantly on the same lock, to unregister and
            // refresh the screen.
            this.messagesSynced = ViberApiImpl.getInstance().isReady();
            if (this.messagesSynced) {
                onReset();
            }
        }
        if (!this.contactsSynced) {
            this.contactsSynced = ContactManager.getInstance().isReady();
            if (this.contactsSynced) {
                onSyncFinished();
            }
        }
        // Types 0 and 1 show the messages text first. Once messages are synced they check
        // contacts, and if both are synced they fall through to case 2, which also finds contacts
        // synced and leaves null. Type 2 reports contacts only, and any other type gets null.
        // Example: type 1 with messages synced and contacts not gives CONTACTS_SYNCHING; type 2
        // with messages unsynced and contacts synced gives null.
        switch (screenType) {
            case 0:
            case 1:
                if (!this.messagesSynced) {
                    dimmedText = AppContext.getInstance().getLocalizer().getString("MESSAGES_SYNCHING");
                    break;
                } else if (!this.contactsSynced) {
                    dimmedText = AppContext.getInstance().getLocalizer().getString("CONTACTS_SYNCHING");
                    break;
                }
            case 2:
                if (!this.contactsSynced) {
                    dimmedText = AppContext.getInstance().getLocalizer().getString("CONTACTS_SYNCHING");
                    break;
                }
        }
        return dimmedText;
    }

    public final synchronized void onReset() {
        logInfo("onRecentMessagesReceived()");
        // Removing the listener makes this a one-time transition.
        ViberApiImpl.getInstance().removeListener(this);
        this.messagesSynced = true;
        ScreenManager.getInstance();
        // The current screen is laid out again after the flag changes.
        ScreenManager.getCurrentScreen().layoutItems();
    }

    /**
     * Per-contact changes and the start of a sync need no action here.
     */
    public final void onContactChanged(Contact contact) {
    }

    public final void onSyncStarted() {
    }

    public final synchronized void onSyncFinished() {
        logInfo("onContactsUpdated()");
        ContactManager.getInstance().removeListener(this);
        this.contactsSynced = true;
        ScreenManager.getInstance();
        ScreenCanvas currentCanvas = ScreenManager.getCurrentScreen();
        if (currentCanvas != null) {
            // A contact screen is rebuilt. A new ContactScreen is created, with type 9 in
            // participant mode or with the current screenType otherwise, and only then is the old
            // screen closed.
            if (currentCanvas instanceof ContactScreen) {
                ContactScreen currentCs = (ContactScreen) currentCanvas;
                if (currentCs.participantMode) {
                    new ContactScreen(9);
                } else {
                    new ContactScreen(currentCs.screenType);
                }
                currentCs.close();
            } else if (currentCanvas instanceof MainScreenView) {
                ((MainScreenPresenter) ((MainScreenView) currentCanvas).getPresenter()).reloadConversations();
                ((MainScreenView) currentCanvas).repaint();
            } else {
                // Any other screen is simply laid out again.
                currentCanvas.layoutItems();
            }
        }
    }
}
