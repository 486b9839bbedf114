/*
 * Talks to the platform UI status service over a local message connection and tells an
 * ActivityListener when power saving is reported as disabled. The constructor registers itself for
 * the version callback, opens the connection, sends protocol version 1.6 and starts a
 * StatusEventThread that loops in readEvents. onVersionReceived sends a Query event that
 * subscribes to power_saving. readEvents decodes each message, routing Common events to
 * handleCommonEvent and ChangeNotify events to the power_saving check.
 */
package com.jalreren.s40.service;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.jalreren.s40.util.Logger;

import java.io.IOException;

public final class StatusService
    extends ServiceBaseApi implements VersionListener
{

    /**
     * Reused for every received message; readEvents decodes only as many bytes as each receive
     * reports.
     */
    private final byte readBuffer[] = new byte[1024];
    private ActivityListener listener;

    protected StatusService(ActivityListener activityListener)
    {
        listener = null;
        if (activityListener != null)
            listener = activityListener;
        setListener(this);
        // The connection has to exist before the reader thread starts, since readEvents fetches it
        // once and returns at once when it is null.
        openConnection("localmsg://nokia.ui-status");
        sendProtocolVersions("1.6");
        (new StatusEventThread(this)).start();
    }

	public final void onVersionReceived()
    {
        LocalMessageProtocolConnection localmessageprotocolconnection;
        localmessageprotocolconnection = getMessageConnection();
        if(localmessageprotocolconnection != null)
            try
            {
            	// The tags 14, 13, 15 and 10 pair with the ones readEvents decodes. With no
            	// connection nothing is sent, and any failure is only logged.
            	DataEncoder dataencoder = new DataEncoder("Conv-BEB");
            	dataencoder.putStart(14, "event");
            	dataencoder.put(13, "name", "Query");
            	dataencoder.putStart(15, "subscriptions");
            	String s = "Enable";
            	dataencoder.put(10, "power_saving", s);
            	dataencoder.putEnd(15, "subscriptions");
            	dataencoder.putEnd(14, "event");
            	byte abyte0[];
            	abyte0 = dataencoder.getData();
            	localmessageprotocolconnection.send(abyte0, 0, abyte0.length);
            	return;
            }
            catch(Exception exception)
            {    
	            String s1 = "StatusServiceAPI";
	            String s2 = "updateSubscription";
            	Logger.logException(exception, s1, s2);
            	return;
            }
    }

    protected final ActivityListener getListener()
    {
        return listener;
    }

    static void readEvents(StatusService statusservice)
    {
        LocalMessageProtocolConnection localmessageprotocolconnection = statusservice.getMessageConnection();
        if(localmessageprotocolconnection != null)
    	{
	        do
	        {
	            // The loop ends on the first pass that finds open false.
	            if(!statusservice.open)
	                break;
	            
	            try
	            {
		            int bytesRead = localmessageprotocolconnection.receive(statusservice.readBuffer);
		            DataDecoder decoder = new DataDecoder("Conv-BEB", statusservice.readBuffer, 0, bytesRead);
		            decoder.getStart(14);
		            
		            String buf = decoder.getString(13);
		            if("Common".equalsIgnoreCase(buf))
		            {
		                statusservice.handleCommonEvent(decoder);
		            }    
		            else if("ChangeNotify".equalsIgnoreCase(buf))
		            {
		            	try {
							decoder.getStart(15);
							buf = decoder.getName();
							// A power_saving entry carries a nested structure holding one value
							// string.
							if(buf.equals("power_saving"))
							{
								decoder.getStart(14);
								buf = decoder.getString(10);
								decoder.getEnd(14);
								// Power saving turned off: notify the listener
								if(buf.equals("Disabled"))
								{
								 	if(statusservice.listener != null)
			            			{
			            				statusservice.listener.onActivity();
			            			}
								}    
							}
							decoder.getEnd(15);
							
						} catch (IOException ioe) {
			            	Logger.logException(ioe, "StatusServiceAPI", "parseChangeNotify: chanegNotify oops");
							ioe.printStackTrace();
						}
		            }
		            decoder.getEnd(14);
					
	            } catch (Exception e) {
	            	// A failure on one message is logged and the loop goes on to the next receive.
	            	Logger.logException(e, "StatusServiceAPI", "readEvents");
	            }
	        } while(true);
    	}
    }
    
}
