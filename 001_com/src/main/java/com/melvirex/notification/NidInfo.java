/*
 * Carries the notification ID delivered after a push registration.
 */
package com.melvirex.notification;

public interface NidInfo {

	String getNid();
}
