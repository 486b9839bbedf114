// Stand-in for the map library's Contact: the phone, fax, web and e-mail of a place.
package com.nokia.maps.common;

public class Contact {
    private final String phone;
    private final String fax;
    private final String url;
    private final String email;

    public Contact(String phone, String fax, String url, String email) {
        this.phone = phone;
        this.fax = fax;
        this.url = url;
        this.email = email;
    }
}
