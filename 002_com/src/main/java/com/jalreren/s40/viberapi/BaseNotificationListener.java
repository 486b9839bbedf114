package com.jalreren.s40.viberapi;

import com.jalreren.s40.data.GroupNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.ViberNotification;
import com.jalreren.s40.data.contacts.ContactPhoneNumber;

/**
 * Base class for components that want to interacts with notification service.
 * By default all callbacks are empty. If the component requires some specified callbacks
 * it's possible do override only these callbacks.
 *
 */
public abstract class BaseNotificationListener implements INotificationListener {
    /**
     * Each callback is an empty no-op, so a subclass overrides only the events it handles and all
     * other notifications are silently ignored.
     */
    public void onMessageSent(Message message) {}
    public void onMessageDelivered(String stringToken, long date) {}
    public void onMessageFailed(Message message, int failureCause) {}
    public void onNotificationReceived(ViberNotification notification) {}
	public void onDeliveredConfirmationSent(String stringToken) {}
	public void onDeliveredConfirmationFailed(String stringToken, long date) {}
	public void onMessageReceived(Message message) {}
	public void onReceivedConfirmationSent(String stringToken) {}
	public void onReceivedConfirmationFailed(String stringToken, long date) {}
    public void onDownloadComplete(Message message) {}
    public void onDownloadFailed(Message message, int failureCause) {}
    public void onPushConnected() {}
	public void onNumberRegistered(ContactPhoneNumber numberInfo) {}
	public void onUserIsTyping(String destNumber, boolean isTyping) {}
    public void onMessageReadFailed(String stringToken, long date) {}
    public void onMessageReadSent(String stringToken) {}
    /**
     * The trailing semicolon after the body is an empty member declaration and has no effect.
     */
    public void onGroupChanged(GroupNotification notif) {};
}
