/*
 * Builds the presenter's keyword table. Each conversation maps to an array of words from its
 * display name. For type-1 conversations, words from the sender of the message the presenter finds
 * for it are added too. All work runs under the presenter's update lock, so readers taking that
 * lock never see a half-filled table.
 */
package com.jalreren.s40.chatlist;

import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.BackgroundTask;

import java.util.Hashtable;
import java.util.Vector;

final class LabelLoadTask extends BackgroundTask
{
    private final Vector contacts;

    private final MainScreenPresenter owner;

    LabelLoadTask(MainScreenPresenter mainscreenpresenter, String s, String s1, Object obj, Vector vector) {
        super(s, s1, obj);
        owner = mainscreenpresenter;
        contacts = vector;
    }

    public final void run() {
        synchronized (MainScreenPresenter.getUpdateLock(owner)) {
            // A null or empty list leaves the table null rather than empty.
            if (contacts == null || contacts.size() <= 0) {
                MainScreenPresenter.setKeywords(owner, null);
                return;
            }
            // Sized to the conversation count, since each conversation gets one entry.
            MainScreenPresenter.setKeywords(owner, new Hashtable(contacts.size()));
            Vector vector = new Vector();
            // Read once per run. It is added as a word when the found message has no sender
            // number.
            String s = AppContext.getInstance().getLocalizer().get("YOU").toLowerCase();
            for (int i = 0; i < contacts.size(); i++) {
                Conversation contact = (Conversation)contacts.elementAt(i);
                String phoneNumber = contact.getNumber();
                String phoneNumber2;
                phoneNumber2 = MainScreenPresenter.getDataManager(owner).getDisplayName(phoneNumber);
                // The word vector is reused across conversations, so it is cleared each pass to
                // keep words from carrying over.
                vector.removeAllElements();
                MainScreenPresenter.addWords(owner, vector, phoneNumber2);

                Message message = null;
                if (contact.getType() == 1) {
                    message = owner.findMessage(contact);
                }
                // Example: a type-1 conversation whose message has an empty number gets its
                // display-name words plus the lowercased localized YOU string.
                if (message != null) {
                    String phoneNumber3;
                    phoneNumber3 = message.getPhoneNumber();
                    if (phoneNumber3 != null && phoneNumber3.length() > 0)
                    {
                        phoneNumber3 = MainScreenPresenter.getDataManager(owner).getDisplayName(phoneNumber3);
                        MainScreenPresenter.addWords(owner, vector, phoneNumber3);
                    } else
                    {
                        vector.addElement(s);
                    }
                }
                // Copying into a fresh array keeps stored entries independent of the reused
                // vector.
                String[] s2 = new String[vector.size()];
                vector.copyInto(s2);
                MainScreenPresenter.getKeywords(owner).put(contact, s2);
            }
        }
    }
}
