/*
 * A notification of kind 1 holding the phone number given at construction, which also serves as
 * its description text.
 */
package com.jalreren.s40.data;

public class ContactJoinNotification extends ViberNotification {

    private String phoneNumber = null;

    public ContactJoinNotification(String phone, long time) {
        super(1, time);
        phoneNumber = phone;

    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getNotificationDescription() {
        return phoneNumber;
    }

}
