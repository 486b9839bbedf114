package com.jalreren.s40.viberapi;

/**
 * Custom exception to handle bad server errors
 */

public final class ViberCustomErrorException extends ViberRequestFailedException {

    /**
     * Carries a custom error message from the server.
     */
    public ViberCustomErrorException(String errMsg) {
        super(errMsg);
    }

}//ViberCustomErrorException
