/*
 * Callback that MessagingService hands the non-empty body text of a fetched SMS.
 */
package com.jalreren.s40.service;

public interface MessageListener
{
    public void onMessageText(String messageText);
}
