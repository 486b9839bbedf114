/*
 * Operations a contact screen view calls on its presenter: choosing which list to show for a
 * screen state, searching it, acting on the chosen contacts and leaving the screen. Screen states
 * are the IContactScreen constants.
 */
package com.jalreren.s40.ui.contacts;

import com.sun.lwuit.Form;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.contacts.IViberContact;

import java.util.Vector;

public interface IContactScreenPresenter {

    public void openContactScreen(int screenState);

    public void chooseContacts(Vector contacts, Form previousForm, int screenState);

    public void showAllContacts();

    public void showViberOnlyContacts();

    public Vector getContacts(int screenState);

    public Vector search(String text, int screenState);

    public void release();

    public void closeContactScreen();

    public void forwardMessage(Message message, Object obj);

    public void sendMessageTo(IViberContact contact);
    
    public void addParticipants();
   
    public void openSettingsScreen();

    /**
     * True when the number matches the phone's own stored number.
     */
    public boolean compareNumberWithRegisteredOnThisPhobeNumber(String phoneNumber);

}
