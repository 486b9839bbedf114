/*
 * Wraps an email string as ContactInfo; getInfo and toString both return it, or an empty string
 * when null.
 */
package com.jalreren.s40.data.contacts;

/**
 * ContactEmail class. Contact email representation.
 */
final class ContactEmail extends ContactInfo {

    private String email = null;

    protected ContactEmail(String email) {
        this.email = email;
    }

    @Override
    public String getInfo() {
        return toString();
    }

    public String toString() {
	return email!=null? email: "";
    }   
 
}
