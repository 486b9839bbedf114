package app;

/**
 * Callback receiving the service name and client info of each status notification.
 */
public interface StatusListener2 {
    public void onNotification(String serviceName, ClientInfo clientInfo);
} // StatusListener2
