/*
 * A notification of kind 2 stamped with the current time when created; the phone number it holds
 * doubles as its description.
 */
package com.jalreren.s40.data;

public class ContactLeaveNotification extends ViberNotification {

    private String phoneNumber = null;
    
    public ContactLeaveNotification(String phone) {
        super(2, System.currentTimeMillis());
        phoneNumber = phone;
    }
    
    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getNotificationDescription() {
        return phoneNumber;
    }

}
