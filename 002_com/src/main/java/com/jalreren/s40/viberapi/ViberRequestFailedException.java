package com.jalreren.s40.viberapi;

/**
 * Request failed exception is thrown when it was impossible to process Viber
 * request normally.
 */
public class ViberRequestFailedException extends Exception {

  /** Unknown failure error message. */
  public static final String ERR_MSG_REQUEST_FAILED = "Request failed";

  /**
   * Creates an exception instance with the given error message.
   * 
   * @param errMsg exception message.
   */
  public ViberRequestFailedException(String errMsg) {

    // Callers may pass ERR_MSG_REQUEST_FAILED when no more specific reason is known.
    super(errMsg);
  }
}
