/*
 * Checked exception for Viber API input and output errors. The protected constructor stores a
 * redirect target as the message and records the redirected flag.
 */
package com.jalreren.s40.viberapi;

/**
 * Viber API input output exception.
 */
public class ViberIOException extends Exception {
    
    private boolean isRedirected = false;
            
    public ViberIOException(String errMsg) {
        super(errMsg);
    }
    
    protected ViberIOException(String redirectedToAddress, boolean isRedirected) {
        this(redirectedToAddress);
        this.isRedirected = isRedirected;
    }

    protected boolean getIsRedirected() {
        return isRedirected;
    }
}
