package app;

/**
 * Receives status notifications after a successful subscribe.
 */
public interface StatusListener {
    public void onNotification(String serviceName, ClientInfo clientInfo);
} // StatusListener
