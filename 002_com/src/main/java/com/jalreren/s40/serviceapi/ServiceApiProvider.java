package com.jalreren.s40.serviceapi;

/**
 * Instantiates new instances of service API
 * 
 */
public final class ServiceApiProvider
{

    /**
     * Holds the single status subscription. Only one listener is active at a time.
     */
    private static StatusServiceAPI statusSAPI = null;

    /**
     * Creates MessagingServiceAPI instance
     * 
     * @return messaging service api instance
     */
    public static MessagingServiceAPI getMessagingServiceAPI()
    {
        return new MessagingServiceAPI();
    }

    /**
     * Creates FileBrowsingServiceAPI instance
     * 
     * @return file browsing service api instance
     */
    public static FileBrowsingServiceAPI getFileUIServiceAPI()
    {
        return new FileBrowsingServiceAPI();
    }

    /**
     * Creates ImageScalingServiceAPI instance
     * 
     * @return ImageScalingServiceAPI service api instance
     */
    public static ImageScalingServiceAPI getImageScalingServiceAPI()
    {
        return new ImageScalingServiceAPI();
    }

    /**
     * Subscribes for power saving changes.
     * 
     * @param l
     *            listener
     */
    public static void subscribeOnPhoneStatus(IPhoneActivationListener l)
    {
        // A different listener replaces the current instance without unsubscribing the old one or
        // stopping its connection.
        if (statusSAPI == null || !statusSAPI.getStatusListener().equals(l))
        {
            statusSAPI = new StatusServiceAPI(l);
        }
    }

    /**
     * Unsubscribes from power saving changes.
     * 
     * @param l
     *            listener
     */
    public static void unsubscribeOnPhoneStatus(IPhoneActivationListener l)
    {
        // Does nothing unless l is the listener currently subscribed.
        if (statusSAPI != null && statusSAPI.getStatusListener().equals(l))
        {
            statusSAPI.unsubscribe();
            statusSAPI = null;
        }
    }

}
