package com.melvirex.notification;

/**
 * Controls a push subscription: start and stop it, request the NID, and set the wake-up, message
 * limit and notifications-enabled options; each call may throw NotificationException.
 */
public interface PushService {

	void start() throws NotificationException;

	void stop() throws NotificationException;

	void requestNid() throws NotificationException;

	void setWakeUp(boolean wakeup) throws NotificationException;

	void setReceiveAtLatest(int maxMessages) throws NotificationException;

	void setNotificationsEnabled(boolean enabled) throws NotificationException;
}
