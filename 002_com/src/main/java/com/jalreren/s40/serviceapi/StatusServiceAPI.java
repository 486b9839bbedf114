/*
 * Connects to the native localmsg UI status service with protocol version 1.6 and reads its events
 * on a background thread while isConnected holds. When onVersionReceived is called, it sends a
 * Query that sets the power_saving subscription to Enable; unsubscribe sends the same Query with
 * Disable. A ChangeNotify whose power_saving value is Disabled calls the listener's
 * onStatusChanged, and other notifications are read and skipped.
 */
package com.jalreren.s40.serviceapi;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.jalreren.s40.util.Logger;

import java.io.IOException;

public class StatusServiceAPI extends BaseServiceAPI implements ISAPIListener
{

    private final String SERVICE_URI = "localmsg://nokia.ui-status";

    private final String PROTOCOL_VERSION = "1.6";

    private final String METHOD_QUERY = "Query";

    private final String METHOD_CHANGE_NOYIFY = "ChangeNotify";

    private final String LIST_SUBSCRIPTIONS = "subscriptions";

    private final String ATTRIBUTE_POWER_SAVING = "power_saving";

    private final String ATTRIBUTE_POWER_SAVER = "power_saver";

    private final String ATTRIBUTE_SCREEN_SAVER = "screen_saver";

    private final String ATTRIBUTE_SLEEP_MODE = "sleep_mode";

    private final String DISABLED_STATE = "Disabled";

    private final String VALUE_ENABLE = "Enable";

    private final String VALUE_DISABLE = "Disable";

    private final byte[] buffer = new byte[1024];

    private IPhoneActivationListener listener = null;

    /**
     * With a null listener the field stays null, so change notices are still read but never
     * reported. The object registers itself with setSAPIListener before connecting, and the reader
     * thread is started last.
     */
    protected StatusServiceAPI(IPhoneActivationListener l)
    {
        if (l != null)
        {
            listener = l;
        }
        setSAPIListener(this);
        connect(SERVICE_URI);
        versionNegotiation(PROTOCOL_VERSION);
        new Thread()
        {

            public void run()
            {
                readEvents();
            }
        }.start();
    }

    final void readEvents()
    {
        LocalMessageProtocolConnection connection = castConnection();
        if (connection != null)
        {
            while (isConnected)
            {
                try
                {
                    // Each event is read into the 1024-byte buffer field, and the decoder covers
                    // only the returned length, so bytes left over from an earlier, longer event
                    // are ignored.
                    int length = connection.receive(buffer);
                    DataDecoder decoder = new DataDecoder("Conv-BEB", buffer, 0, length);
                    decoder.getStart(14);
                    String eventName = decoder.getString(13);
                    if ("Common".equalsIgnoreCase(eventName))
                    {
                        parseCommon(decoder);
                    }else if (METHOD_CHANGE_NOYIFY.equalsIgnoreCase(eventName))
                    {
                        parseChangeNotifyMessage(decoder);
                    }
                    decoder.getEnd(14);
                }
                catch (Exception e)
                {
                    // A failure is only logged, and the loop goes on to the next receive.
                    Logger.print("ServiceRegistryAPI: failed to get response: " + e);
                }
            }
        }
    }

    private void parseChangeNotifyMessage(DataDecoder decoder)
    {
        try
        {
            decoder.getStart(15);
            String nameStr = decoder.getName();
            
            // Only a power_saving item is examined. Its value must equal Disabled exactly, case
            // included, unlike the case-insensitive checks in readEvents. So power_saving Disabled
            // calls onStatusChanged, while any other value or item name does nothing.
            if(nameStr.equals(ATTRIBUTE_POWER_SAVING))
            {
                decoder.getStart(14);
                String valueStr = decoder.getString(10);
                decoder.getEnd(14);
                
                if(valueStr.equals(DISABLED_STATE) && listener!=null)
                {
                    listener.onStatusChanged();
                }
            }
            decoder.getEnd(15);
        }
        catch (IOException e)
        {
            // Only IOException is caught here. Any other exception passes up to the catch in
            // readEvents.
            Logger.print("StatusServiceAPI: chanegNotify oops");
            e.printStackTrace();
        }

    }

    protected IPhoneActivationListener getStatusListener()
    {
        return listener;
    }

    private void subscribe()
    {
        updateSubscription(VALUE_ENABLE);
    }
    
    protected void unsubscribe()
    {
        updateSubscription(VALUE_DISABLE);
    }
    
    /**
     * Builds a Query event whose subscriptions list sets power_saving to the given value. An
     * encode or send failure is only logged, so callers get no sign that the change did not go
     * out.
     */
    private void updateSubscription(String subscription)
    {
        LocalMessageProtocolConnection connection = castConnection();
        if(connection != null)
        {
            try
            {
                DataEncoder encoder = new DataEncoder("Conv-BEB");
                encoder.putStart(14, "event");
                // <event>
                encoder.put(13, "name", METHOD_QUERY);
                // <name>
                encoder.putStart(15, LIST_SUBSCRIPTIONS);
                // <subscriptions>
                encoder.put(10, ATTRIBUTE_POWER_SAVING, subscription);
                // <power_saving>
                encoder.putEnd(15, LIST_SUBSCRIPTIONS);
                // </subscriptions>
                encoder.putEnd(14, "event");
                // </event>
                byte[] event = encoder.getData();
                connection.send(event, 0, event.length);
            }
            catch(Exception e)
            {
                Logger.print("Encoder exception");
            }
        }
    }

    /**
     * The subscription is sent only from here and never from the constructor.
     */
    public void onVersionReceived()
    {
        subscribe();
    }

}
