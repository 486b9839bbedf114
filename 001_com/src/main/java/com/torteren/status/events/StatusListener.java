/*
 * Empty marker type used for the phone-status listener fields.
 */
package com.torteren.status.events;

public interface StatusListener {
}
