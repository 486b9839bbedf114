/*
 * Sends one outgoing text or picture message and reports the result through the client's message
 * store; it also acts as the upload item for a picture. run picks one of four send URLs by message
 * kind and by whether the group type is 0, builds an XML body and posts it when the network is
 * usable. A status of 1 with a message token stamps the message and queues it with code 1.
 * Failures queue code 2 with a connection flag, or a contact-leave notification on status 4.
 */
package com.jalreren.s40.api;

import com.ui.screen.GraphicsUtils;
import com.jalreren.s40.codec.HexCodec;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.ContactLeaveNotification;
import com.jalreren.s40.data.OutgoingPictureMessage;
import com.jalreren.s40.data.TextMessage;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.NetworkHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import com.jalreren.s40.viberapi.GeneralInfoHelper;

final class SendMessageTask implements UploadItem, Task
{
    /**
     * This is either a TextMessage or an OutgoingPictureMessage, depending on the constructor
     * used; equality and every upload callback test it.
     */
    private Message message;
    private final ViberApiImpl client;

    protected SendMessageTask(ViberApiImpl client, TextMessage message)
    {
        this.client = client;
        this.message = null;
        this.message = message;
    }
    
    protected SendMessageTask(ViberApiImpl client, OutgoingPictureMessage picMessage)
    {
        this.client = client;
        this.message = null;
        this.message = picMessage;
    }
    
    public final void run()
    {
        String token = null;
        long time = 0;
        HttpRequest request = null;
        String status = "";
    
        // This is set by an IOException during the post, or later when the network was not usable,
        // and is reported as count 1 instead of 0.
        boolean connectionFailed = false;
        
        boolean networkAvailable = false;
            
        try
        {
            networkAvailable = NetworkHelper.isNetworkUsable();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // A message of any other class leaves request null, so nothing is sent. The failure path
        // below then reports count 1 if the network was unusable and 0 otherwise.
        if(message instanceof TextMessage)
        {
            if (message.getGroupType() == 0)
            {
                request = new HttpRequest(ApiUrls.SEND_TEXT_URL);
    
            }
            else {
                request = new HttpRequest(ApiUrls.SEND_TEXT_TO_GROUP_URL);
    
            }
        }
        else if(message instanceof OutgoingPictureMessage)
        {
            if (message.getGroupType() == 0)
            {
                request = new HttpRequest(ApiUrls.SEND_MEDIA_URL);
    
            }
            else
            {
                request = new HttpRequest(ApiUrls.SEND_MEDIA_TO_GROUP_URL);
            }
        }
        
        if (request != null)
        {
            request.addParam("udid", GeneralInfoHelper.getUDID());
            request.addParam("access_token", ViberApiImpl.getSession(this.client).getToken());
            request.addParam("format", "xml");
    
            XmlBuilder xmlBuilder = new XmlBuilder();
            xmlBuilder.openTag("request");
            // Direct messages (group type 0) are addressed with to_number in CDATA; group messages
            // use a plain group_id element.
            if (message.getGroupType() == 0) {
                xmlBuilder.writeCdataElement("to_number", message.getGroupKey());
    
            }
            else
            {
                xmlBuilder.writeElement("group_id", message.getGroupKey());
    
            }
            
            if(message instanceof TextMessage)
            {
                xmlBuilder.writeCdataElement("text", ((TextMessage) message).getText());
            }
            xmlBuilder.writeElement("seq", String.valueOf(message.getSequence()));
            
            xmlBuilder.openTag("location");
            xmlBuilder.writeElement("lon", String.valueOf(message.getLongitude()));
            xmlBuilder.writeElement("lat", String.valueOf(message.getLatitude()));
            xmlBuilder.closeTag("location");
            
            if(message instanceof OutgoingPictureMessage)
            {
                xmlBuilder.writeElement("media_type", "1");
                xmlBuilder.writeElement("object_id", String.valueOf(((OutgoingPictureMessage) message).getObjectId()));
                xmlBuilder.writeElement("text", "");
                 // The thumbnail file is sent inline as hex text; if the encoder returns null, an
                 // empty thumbnail element is written instead.
                 byte bytes_arr[] = MediaContentHelper.getFileData(((OutgoingPictureMessage) message).getThumbnailURL());
                String data = HexCodec.getInstance().bytesToHex(bytes_arr);
                if (data != null) 
                {
                    xmlBuilder.writeElement("thumbnail", data);
                }
                else
                {
                    xmlBuilder.writeElement("thumbnail", "");
                }
            }
            xmlBuilder.closeTag("request");
    
            byte data[] = null;
            request.setContentType("text/xml");
            try {
                // The body is encoded as UTF-8, and the platform default charset is used only if
                // UTF-8 is unsupported.
                data = xmlBuilder.toXml().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e)
            {
                data = xmlBuilder.toXml().getBytes();
            }
            request.setBody(data);
    
            if (networkAvailable)
            {
                try
                {
                    time = System.currentTimeMillis();
                    String response = request.execute("POST");
                    long l = System.currentTimeMillis() - time;
                    // When the round trip takes more than a minute, the send time moves to its
                    // midpoint: a request started at 10,000 ms that takes 70,000 ms gets time
                    // 45,000.
                    if (l > 60000)
                    {
                        time += l / 2;
                    }
                    XmlParser respParser = new XmlParser(response);
                    status = respParser.getSingleNodeValue("status");
                    // Only status 1 yields a token; any other status leaves token null and goes to
                    // the failure reporting below.
                    if ("1".equalsIgnoreCase(status))
                    {
                        token = respParser.getSingleNodeValue("message_token");
                        Logger.info(new StringBuffer().append("PARSING END ").append(GraphicsUtils.measureElapsed(System.currentTimeMillis())).toString());
                    }
                    
                }
                catch (IOException e)
                {
                    ViberApiImpl.logMessage(this.client, new StringBuffer().append("ViberAPI: failed to send message: ioexception ").append(e).toString());
                    connectionFailed = true;
                }
                catch (Exception e)
                {
                    // Parse errors and other exceptions are logged but do not count as a
                    // connection failure.
                    ViberApiImpl.logMessage(this.client, new StringBuffer().append("ViberAPI: failed to send message: ").append(e).toString());
    
                }
            }
        }
    
        if (token == null)
        {
            // Status 4 reports a contact-leave notification for the group key instead of a send
            // failure.
            if ("4".equalsIgnoreCase(status))
            {
                ViberApiImpl.getMessageStore(this.client).enqueue(ContentMessage.createFile(new ContactLeaveNotification(message.getGroupKey())));
            }
            else
            {
                // Without a usable network no request was made, so the failure is reported as a
                // connection failure.
                if ((!connectionFailed) && (!networkAvailable))
                {
                    connectionFailed = true;
                }
                // Count 1 means the connection failed or there was no network; 0 means the server
                // answered without a token.
                ViberApiImpl.getMessageStore(this.client).enqueue(ContentMessage.createWithNodeCount(2, this.message, connectionFailed ? 1 : 0));
            }
            return;
        }
    
        // The send time is the request's start time, possibly moved by the long-round-trip rule
        // above.
        message.setToken(token);
        message.setTimeSent(time);
    
        ViberApiImpl.logMessage(this.client, new StringBuffer().append("send new Message: message with seq: ").append(message.getSequence()).append(": time_sent: ").append(time).toString());
        ViberApiImpl.getMessageStore(this.client).enqueue(ContentMessage.createWithNode(1, this.message));
    }

    
    public final void cancel(){
            // Cancelling queues code 2 for the message through createWithNode, with no connection
            // flag.
            ViberApiImpl.getMessageStore(this.client).enqueue(ContentMessage.createWithNode(2, this.message));
    }
    
    public final boolean equals(Object obj)
    {
        boolean res = false;
        if ((obj != null) && ((obj instanceof SendMessageTask)))
        {
            // Equality depends on the identity of the wrapped message, not its content.
            res = ((SendMessageTask) obj).message == message;
        }
        return res;
    }
    
    /**
     * A dirty message has its flag cleared and this call ignored; only picture messages get the id
     * and are handed to the sender, which sends them.
     */
    public final void setObjectId(long objectId)
    {
        if (message.dirty) {
            message.dirty = false;
            return;
        }
        if(message instanceof OutgoingPictureMessage)
        {
            ((OutgoingPictureMessage) message).setObjectId(objectId);
            // With the id set, the next run writes it as the object_id element.
            ViberApiImpl.getTaskQueue(this.client).enqueue(this);
        }
       
    }
    
    public final void reportDone()
    {
        // As in setObjectId, a dirty message only has its flag cleared; otherwise a picture
        // message is queued with code 2.
        if (message.dirty)
        {
            message.dirty = false;
            return;
        }
        if(message instanceof OutgoingPictureMessage)
        {
            ViberApiImpl.getMessageStore(client).enqueue(ContentMessage.createWithNode(2, message));
        }
    }
    
    
    public final boolean hasMoreChunks()
    {
        boolean hasmore = false;
        if(message instanceof OutgoingPictureMessage)
        {
            // Picture messages report more chunks while their status is 1; text messages never do.
            hasmore = message.getStatus() == 1;
        }
        return hasmore;
    }
    
    public final int getType()
    {
        // Type 1 marks a picture upload; -1 means the message has nothing to upload.
        int i = -1;
        if(message instanceof OutgoingPictureMessage)
        {
            i = 1;
        }
        return i;
    }

    public final long getSeq()
    {
        long l = 0L;
        if(message instanceof OutgoingPictureMessage)
        {
            l = ((OutgoingPictureMessage) message).getSequence();
        }
        return l;
    }

    public final int getSize()
    {
        int l = 0;
        if(message instanceof OutgoingPictureMessage)
        {
            l = ((OutgoingPictureMessage) message).getUploadedSize();
        }
        return l;
    }

    public final void setProgress(int i)
    {
        if(message instanceof OutgoingPictureMessage)
        {
            ((OutgoingPictureMessage) message).setUploadedSize(i);
        }
    }
    
    public final String getPath()
    {
        String pathString = null;
        if (message instanceof OutgoingPictureMessage)
        {
            pathString = ((OutgoingPictureMessage) message).getImageURL();
        }
        return pathString;
    }
    
    public final void setPath(String path)
    {
        // Null or empty paths are ignored. The path is recorded only once, because after
        // markUploaded(true) later calls leave the first path in place.
        if ((path != null) && (path.length() > 0))
        { 
            if((message instanceof OutgoingPictureMessage) && (((OutgoingPictureMessage) message).isUploaded() == false) )
            {
                ((OutgoingPictureMessage) message).setImageURL(path);           
                ((OutgoingPictureMessage) message).markUploaded(true);
           
            }
        }
        
    }
    
    public final boolean isLocal()
    {
        // Returns true only for an uploaded picture whose path is set and whose file still exists;
        // text messages return false, and so does a picture that fails any of these checks.
        boolean b = true;
        if (message instanceof OutgoingPictureMessage)
        {
            if (((OutgoingPictureMessage) message).isUploaded() == false
               || getPath() == null || !MediaContentHelper.isFileExists(getPath()))
            {
                return false;
            }
        } 
        else 
        {
             b = false;
        }
        return b;
    }
    
    public final Message getMessage()
    {
        return message;
    }
}
