/*
 * Static access point for the services. Messaging services and calling sessions are new on every
 * call, while the file-browsing connection and the image-scaling service are each created once and
 * kept in static fields.
 */
package com.jalreren.s40.service;

public final class ServiceFactory
{
    private static StatusService handler = null;

    private static FileBrowsingServiceApi connection = null;
    private static ImageScalingService imageScalingService = null;

    public static MessagingService createMessagingService()
    {
        return new MessagingService();
    }

    /**
     * The one cached connection is closed if open, given the new listener and reopened, so an
     * earlier caller's listener is replaced.
     */
    public static FileBrowsingServiceApi getConnection(FileSelectListener listener)
    {
        if (connection == null)
        {
            connection = new FileBrowsingServiceApi();
        }

        if (connection.open)
        {
            connection.close();
        }
        
        connection.setFileSelectListener(listener);
        connection.open();

        return connection;
    }

    public static ImageScalingService getImageScalingService()
    {
        if (imageScalingService == null)
        {
        	imageScalingService = new ImageScalingService();
        }
        
        return imageScalingService;
    }

    
    /**
     * A new StatusService replaces the stored one unless the current handler already has an equal
     * listener.
     */
    public static void setHandler(ActivityListener listener)
    {
        if (handler == null || !handler.getListener().equals(listener))
        {
            handler = new StatusService(listener);
        }
    }

    public static CallingServiceApi createSession()
    {
        return new CallingServiceApi();
    }

}
