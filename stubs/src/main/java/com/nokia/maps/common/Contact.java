// Stand-in for the map library's Contact (the phone, fax, web and e-mail of a place): the app makes one
// for a found place; nothing reads it back.
package com.nokia.maps.common;

public class Contact {
    public Contact(String phone, String fax, String url, String email) {
    }
}
