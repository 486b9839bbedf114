/*
 * Turns raw text chunks from the streaming connection into notification events. parseNewMessage
 * queues each non-empty chunk in a shared Vector and starts a worker thread when none is running.
 * The worker (parseMessage) empties the queue and joins chunks in pendingMessage until XMLParser
 * reports a complete document. It hands each parsed document to parseXMLContent, which picks one
 * handler by the first matching node name. The handlers read node values, convert times and
 * numbers, and post events to ViberNotificationQueue; a few call StreamingHandler, ContactManager,
 * the API or the application manager directly. The messages Vector is the lock that guards both
 * the queue and the inProgress flag.
 */
package com.jalreren.s40.viberapi;

import com.sun.lwuit.Display;
import com.jalreren.s40.data.ContactJoinNotification;
import com.jalreren.s40.data.ContactLeaveNotification;
import com.jalreren.s40.data.DataManagerFactory;
import com.jalreren.s40.data.IncomingPictureMessage;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.data.contacts.ContactPhoneNumber;
import com.jalreren.s40.codec.HexCodec;
import com.jalreren.s40.util.BooleanUtil;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.ViberApplicationManager;
import com.jalreren.s40.xml.tree.Element;

import java.util.Vector;

final class StreamingMessagesProcessor {
	
	/**
	 * Volatile so that the double-checked locking in getInstance gives other threads a fully built
	 * instance.
	 */
	private static volatile StreamingMessagesProcessor instance = null;
	/**
	 * Chunks waiting for the worker, oldest first; every access to it is synchronized on this
	 * Vector.
	 */
	private Vector messages = new Vector ();
	/**
	 * True while a worker thread owns the queue. The worker resets it, under the messages lock,
	 * only when it finds the queue empty.
	 */
	private boolean inProgress = false;
	/**
	 * Checked before each chunk; once it is set, the worker returns and any chunks still queued
	 * are left unprocessed.
	 */
	private boolean stop = false;
	private Thread parsingThread = null;
	
	/**
	 * Text gathered from chunks that did not parse alone, with a newline after each; null when no
	 * document is being assembled. It is read and written only inside parseMessage.
	 */
	private String pendingMessage = null;
    
    private StreamingMessagesProcessor() {
    }
    
    /**
     * The outer null test skips locking once the instance exists; the inner test stops two threads
     * that both saw null from building two instances.
     */
    public static StreamingMessagesProcessor getInstance(){
      if (instance == null)
      {
          // maybe the variable was initialized while the current thread was waiting .... 
          synchronized(StreamingMessagesProcessor.class)
          {
              if (instance == null)
              {
                instance = new StreamingMessagesProcessor();
              }
          } 
      }
      return instance;
    }
    
    public void stop() {
    	this.stop = true;
    }
    
    private void out (String message) {
    	Logger.print ("STREM_MSG_PROCCS: " + message);
    }
	
    /**
     * Null or empty chunks are dropped. Enqueuing and the check for a running worker happen under
     * one lock. So a worker that is finding the queue empty either sees this chunk, or has already
     * cleared inProgress and a new thread is started here. The isAlive test also covers a worker
     * that ended without clearing inProgress.
     */
    public void parseNewMessage (String msg) {
        if (msg != null && msg.length () > 0) {
        	synchronized (messages) {
        		messages.addElement (msg);
                if (!this.inProgress 
                	|| this.parsingThread == null
                	|| !this.parsingThread.isAlive ()) {
                	
                	this.inProgress = true;
                    this.parsingThread = new Thread () {
                        public void run () {
                        	parseMessage ();
                        }
                    };
                    
                    this.parsingThread.start ();
                }
        	}
        }
    }
    
    /**
     * Runs on the worker thread. Each pass removes the head of the queue under the lock, then
     * parses outside it so producers are not blocked during XML work.
     */
    final void parseMessage () {
        String msg;
        
        while (!this.stop) {
        	msg = null;
        	synchronized (messages) {
	        	if (messages.isEmpty ()) {
	        		this.inProgress = false;
	        		return;
	        	}
	        	
	        	msg = (String)messages.elementAt (0);
	        	// The first element equal to msg is the one at index 0, so this removes exactly
	        	// the head.
	        	messages.removeElement (msg);
	
	        	out ("ParseMessage: msg: " + msg);
        	}

            try {
                if (msg != null) {
                    // A bare newline chunk only extends a document already in progress; on its own
                    // it is ignored.
                    if (msg.equals ("\n")) {
                        if (this.pendingMessage != null) {
                            this.pendingMessage = (this.pendingMessage + msg);
                        }
                        continue;
                    }
                    // A chunk that parses by itself is treated as a whole document, and any
                    // partial text gathered so far is discarded.
                    XMLParser xmlParser = new XMLParser(msg);
    
                    if (xmlParser.isParsed()) {
                        this.pendingMessage = null;
                        parseXMLContent(xmlParser);
                        continue;
                    }
                    // Otherwise the chunk either starts a new partial document or is appended to
                    // the current one, and the joined text is tried again. Example: "<a>" fails
                    // alone, so pending becomes "<a>\n". Then "</a>" fails alone, pending becomes
                    // "<a>\n</a>", and that is dispatched if it parses.
                    if (this.pendingMessage == null) {
                        this.pendingMessage = (msg + '\n');
                        continue;
                    }
                    this.pendingMessage += msg;
                    
                    xmlParser = new XMLParser(pendingMessage);
                    
                    if (xmlParser.isParsed()) {
                        this.pendingMessage = null;
                        parseXMLContent(xmlParser);
                        continue;
                    }
                    // Still incomplete, so a separating newline is kept before the next chunk is
                    // appended.
                    this.pendingMessage += '\n';
                }
            } catch (Exception e) {
                // Any exception from parsing or from a handler ends work on this chunk only; the
                // loop goes on with the next queued chunk. One example is a NumberFormatException
                // from a non-numeric field.
                System.out.println ("StreamingMessagesProcessor: failed to process the message: " + e);
            }
        }
    }


    /**
     * Only the first matching branch runs, in this fixed order, so a document holding both
     * "connected" and "message_received" is handled as connected only. A document matching no
     * branch is dropped without any log beyond the entry line.
     */
    private void parseXMLContent (XMLParser xmlParser) {
    	out ("parseXMLContent()");
    	
        String value;

        if (xmlParser.isNodeExists("challenge")) {
        	out ("parseXMLContent(): XML_NODE_CHALLENGE");
            value = xmlParser.getSingleNodeValue("challenge");
            if (value != null && value.length() > 0) {
                AppToken.getInstance().refreshToken(value);
            }
        } else if (xmlParser.isNodeExists("should_share_address_book")) {
        	out ("parseXMLContent(): XML_NODE_SHOULD_SHARE_ADDRESS_BOOK");
            // Marks the stream connected and posts the push-connected event, the same as the
            // "connected" branch, with shareContacts called in between.
            StreamingHandler.getInstance().connected();
        	ContactManager.getInstance().shareContacts();
            processPushConnected();
        } else if (xmlParser.isNodeExists("connected")) {
        	out ("parseXMLContent(): XML_NODE_CONNECTED");
            StreamingHandler.getInstance().connected();
            processPushConnected();
        } else if (xmlParser.isNodeExists("group_changed")) {
        	out ("parseXMLContent(): XML_NODE_GROUP_CHANGED");
        	processGroupChanged (xmlParser);
        } else if (xmlParser.isNodeExists("message_delivered")) {
        	out ("parseXMLContent(): XML_NODE_MESSAGE_DELIVERED");
        	processMessageDelivered (xmlParser);
        } else if (xmlParser.isNodeExists("message_received")
        		|| xmlParser.isNodeExists("group_message_received")) {
        	out ("parseXMLContent(): XML_NODE_MESSAGE_RECEIVED");
            processMessageReceived(xmlParser);
        } else if (xmlParser.isNodeExists("system_message_received")) {
            out ("parseXMLContent(): XML_NODE_SYSTEM_MESSAGE_RECEIVED");
        	processSystemMessageReceived(xmlParser);
        } else if (xmlParser.isNodeExists("user_is_typing")) {
        	out ("parseXMLContent(): XML_NODE_USER_IS_TYPING");
            processIsTyping(xmlParser);
        } else if(xmlParser.isNodeExists("registered_numbers")) {
        	out ("parseXMLContent(): XML_NODE_REGISTERED_NUMBERS");
            processRegisteredNumbers(xmlParser);
        } else if(xmlParser.isNodeExists("unregistered_numbers")) {
        	out ("parseXMLContent(): XML_NODE_UNREGISTERED_NUMBERS");
            processUnregisteredNumbers(xmlParser);
        } else if(xmlParser.isNodeExists("status")) {
        	

            String contactPhoneNumbersStatus = xmlParser.getSingleNodeValue("status");
            // Only status "4" (any case) acts: the application is deactivated and then exited. Any
            // other status value is ignored.
            if ("4".equalsIgnoreCase(contactPhoneNumbersStatus)) {
            	out ("parseXMLContent(): XML_NODE_REQUEST_STATUS");
                out ("SERVER_RESPONSE_XML_STATUS_NOT_REGISTERED");
                out ("Deactivate and Exit Application");
            	ViberApplicationManager.getInstance().deactivateApplication();
                Display.getInstance ().exitApplication ();
            }
        }
        else if(xmlParser.isNodeExists("update_photo")) {
        	out ("parseXMLContent(): XML_NODE_UPDATE_PHOTO");
            processUserPhotoUpdate(xmlParser);
        }
    }
    
    private void processMessageDelivered (XMLParser xmlParser) {
    	// time_delivered is seconds, possibly fractional; "12.5" gives 12500 ms. The cast
    	// truncates any fraction of a millisecond, and a non-numeric value throws.
    	long messageDeliveredTime = (long) (1000 * Double.parseDouble (xmlParser.getSingleNodeValue ("time_delivered")));
    	String msgToken = xmlParser.getSingleNodeValue ("message_token");
    	
    	ViberNotificationQueue.getInstance ().
    		addToQueue (ViberNotificationQueue.NotificationEvent.createMessageDeliveredEvent (msgToken, messageDeliveredTime));
    }
    
    private void processGroupChanged (XMLParser xmlParser) {
    	String groupID = xmlParser.getSingleNodeValue ("group_id");
    	// message_type and flags must be numeric. Otherwise parseInt throws and the catch in
    	// parseMessage drops the whole event.
    	int type = Integer.parseInt (xmlParser.getSingleNodeValue ("message_type"));
    	String phoneNumber = xmlParser.getSingleNodeValue ("phone_number");
    	String groupName = xmlParser.getSingleNodeValue ("group_name");
    	String timeChanged = xmlParser.getSingleNodeValue ("time_changed");
    	int flags = Integer.parseInt (xmlParser.getSingleNodeValue ("flags"));
    	
    	// seconds with an optional fraction, turned into milliseconds
    	int dotPos = timeChanged.indexOf ('.');
    	// Example: "12.3" gives "12" plus "300" taken from "12.3000", so 12300. "12.34567" keeps
    	// three digits, giving 12345, so extra digits are cut, not rounded. "12" gives 12000.
    	long time = 0;
    	if (dotPos != -1) {
    		time = Long.parseLong (timeChanged.substring (0, dotPos)
    				+ (timeChanged + "000").substring (dotPos + 1, dotPos + 4));
    	} else {
    		time = Long.parseLong (timeChanged + "000");
    	}
    	
    	ViberNotificationQueue.getInstance ().addToQueue (
    			ViberNotificationQueue.NotificationEvent.createGroupChangedEvent (
    					groupID,
    					type,
    					phoneNumber,
    					groupName,
    					time,
    					flags));
    }

    /**
     * Only message_type 0 (text) and 1 (picture) produce a message; any other type posts no event.
     */
    private void processMessageReceived(XMLParser xmlParser) {
        Message incomingMessage = null;
        int msgType = Integer.parseInt(xmlParser.getSingleNodeValue("message_type"));
        switch (msgType) {
            case 0:
                incomingMessage = DataManagerFactory.getDataManager().createIncomingTxtMessage (xmlParser.getSingleNodeValue("text"));   
                break;
            case 1:
                incomingMessage = DataManagerFactory.getDataManager().createIncomingPicMessage (
                		xmlParser.getSingleNodeValue("bucket_name"),
                        xmlParser.getSingleNodeValue("download_id"));
                break;
            default:
                incomingMessage = null;
        }
        if (incomingMessage != null) {
            incomingMessage.setToken(xmlParser.getSingleNodeValue("message_token"));
            incomingMessage.setSequence (Long.parseLong (xmlParser.getSingleNodeValue ("message_seq")));
            
            String phoneNumber = xmlParser.getSingleNodeValue ("phone_number");
            
            // A non-empty phone number gets a leading '+' and sets group type 0. The group_id
            // check below can change that to group type 1.
            if (phoneNumber != null && phoneNumber.length () > 0) {
                incomingMessage.setPhoneNumber('+' + phoneNumber);
                incomingMessage.setGroupType (0);
            }
            
            // group_id becomes the message ID, which also names the thumbnail file below. The
            // value "0" (any case) leaves the group type as set above.
            if (xmlParser.isNodeExists("group_id")) {
            	String groupID = xmlParser.getSingleNodeValue("group_id");
                incomingMessage.setID (groupID);
                if (!groupID.equalsIgnoreCase("0")) {
                	incomingMessage.setGroupType (1);
                }
            } else {
            	out ("---ERR---------XML_NODE_GROUP_ID not exist");
            }
            incomingMessage.setFlags (Integer.parseInt(xmlParser.getSingleNodeValue("flags")));
            // The location node must carry numeric lat and lon; a parse failure throws and the
            // message is dropped.
            Element locationNode = xmlParser.getSingleNode ("location");
            incomingMessage.setLatitude (Float.parseFloat (XMLParser.getSingleNodeValue (locationNode, "lat")));
            incomingMessage.setLongitude (Float.parseFloat (XMLParser.getSingleNodeValue (locationNode, "lon")));
            
            incomingMessage.setSilent (BooleanUtil.strToBool (xmlParser.getSingleNodeValue ("Silent")));
            incomingMessage.setSelf (BooleanUtil.strToBool (xmlParser.getSingleNodeValue ("Self")));
            
            String timeSent = xmlParser.getSingleNodeValue ("time_sent");
            
            if (timeSent != null) {
	            // Same seconds to milliseconds conversion as in processGroupChanged, with a short
	            // fraction padded to three digits.
	            int dotPos = timeSent.indexOf ('.');
	            
	            long time = 0;
	            if (dotPos != -1) {
		            time = Long.parseLong (timeSent.substring (0, dotPos) 
		            			+ (timeSent + "000").substring (dotPos + 1, dotPos + 4));
	            } else {
	                time = Long.parseLong (timeSent + "000");
	            }
            	
            	// The value from StreamingHandler.getDelay() is added to the converted server time
            	// before it is stored.
            	incomingMessage.setTimeSent (time + StreamingHandler.getDelay ());
            }

            // The cast relies on a type 1 message being an IncomingPictureMessage. The hex
            // thumbnail is decoded to bytes and saved as a jpg named from the message ID, and the
            // saved path is stored on the message.
            if (incomingMessage.getMessageType() == 1) {
            	out ("processMessageReceived(): pic msg");
                byte [] imageThumbBytes = HexCodec.getInstance().hexToBytes(xmlParser.getSingleNodeValue("thumbnail"));

                String thumbPath = MediaContentHelper.saveImage (
                		imageThumbBytes,
                        "thumb_" + MediaContentHelper.generateFileName (incomingMessage.getID ()),
                        "jpg");
                ((IncomingPictureMessage)incomingMessage).setThumbnailURL (thumbPath);
                
                out ("processMessageReceived(): pic msg path: " +thumbPath);
            }

            // Both normal and system messages are posted with event type 3.
            ViberNotificationQueue.getInstance().
            	addToQueue (ViberNotificationQueue.NotificationEvent.createMessageEvent (3, incomingMessage));
        }
    }

    /**
     * Builds a text message flagged as system. Unlike processMessageReceived, the sender comes
     * from "from" with no '+' prefix, and no group, flags or location fields are read.
     */
    private void processSystemMessageReceived(XMLParser xmlParser) {
    	Message systemMessage = DataManagerFactory.getDataManager().createIncomingTxtMessage(xmlParser.getSingleNodeValue("text"));
    	if (systemMessage != null) {
    		systemMessage.setIsSystem (true);
    		systemMessage.setToken(xmlParser.getSingleNodeValue("message_token"));
    		systemMessage.setSequence (Long.parseLong (xmlParser.getSingleNodeValue ("message_seq")));
    		systemMessage.setPhoneNumber (xmlParser.getSingleNodeValue ("from"));
    		
            String timeSent = xmlParser.getSingleNodeValue ("time_sent");

            // Uses the same seconds-to-milliseconds conversion and delay offset as for normal
            // messages; a missing time_sent leaves the time unset.
            if (timeSent != null) {
	            int dotPos = timeSent.indexOf ('.');
	            
	            long time = 0;
	            if (dotPos != -1) {
		            time = Long.parseLong (timeSent.substring (0, dotPos) 
		            			+ (timeSent + "000").substring (dotPos + 1, dotPos + 4));
	            } else {
	                time = Long.parseLong (timeSent + "000");
	            }
            	
            	systemMessage.setTimeSent (time + StreamingHandler.getDelay ());
            }

    		ViberNotificationQueue.getInstance().
            	addToQueue (ViberNotificationQueue.NotificationEvent.createMessageEvent (3, systemMessage));
        }
    }
    
    /**
     * Each Item with a non-empty original_number yields two events in order. The first is a
     * number-registered event carrying the original and canonized numbers; the second is a join
     * notification stamped with the current local time. Null items and a null item array are
     * skipped.
     */
    private void processRegisteredNumbers(XMLParser xmlParser) {

        Element registeredNumbersNode = xmlParser.getSingleNode("registered_numbers");
        Element[] contactNodes = XMLParser.getArrayNodes(registeredNumbersNode, "Item");
        
        if (contactNodes != null) {
        	ViberNotificationQueue notificationQueue = ViberNotificationQueue.getInstance();
            
        	for (int i = 0; i < contactNodes.length; i++) {
	            if (contactNodes[i] != null) {
	                String orignalNumber = XMLParser.getSingleNodeValue(contactNodes[i], "original_number");
	                if (orignalNumber == null || orignalNumber.length() <= 0) {
	                    continue;
	                }
	                String canonizedNumber = XMLParser.getSingleNodeValue (contactNodes[i], "canonized_number");
	                
	                notificationQueue.addToQueue (
	                		ViberNotificationQueue.NotificationEvent.createNumberRegisteredEvent (
	                				new ContactPhoneNumber (orignalNumber, canonizedNumber)));
	                
	                notificationQueue.addToQueue (ViberNotificationQueue.NotificationEvent.createNotificationReceivedEvent (
	                        new ContactJoinNotification (orignalNumber, System.currentTimeMillis ())));
	            }
        	}
        }
    }
    
    /**
     * Items here are read as plain values, not nodes; each non-empty number yields one leave
     * notification.
     */
    private void processUnregisteredNumbers(XMLParser xmlParser) {

        Element unregisteredNumbersNode = xmlParser.getSingleNode("unregistered_numbers");
        String[] contactNodes = XMLParser.getArrayValues(unregisteredNumbersNode, "Item");
        
        if (contactNodes != null) {

        	for (int i = 0; i < contactNodes.length; i++) {
	            if (contactNodes[i] != null && contactNodes[i].length () > 0) {
	                ViberNotificationQueue.getInstance ().addToQueue (ViberNotificationQueue.NotificationEvent.createNotificationReceivedEvent (
	                        new ContactLeaveNotification (contactNodes[i])));
	            }
        	}
        }
    }
     
    private void processPushConnected() {
        ViberNotificationQueue.getInstance().
        		addToQueue(ViberNotificationQueue.NotificationEvent.createPushConnectedEvent());
    }
    
    /**
     * The number gets a '+' prefix, and any active value above zero means typing. A non-numeric
     * active value is swallowed here, so no event is posted and parseMessage never sees the error.
     */
    private void processIsTyping (XMLParser xmlParser) {
        String contactNumber = xmlParser.getSingleNodeValue("from_number");
        if (contactNumber != null && contactNumber.length() > 0) {
            try {
                int typingStatus = Integer.parseInt(xmlParser.getSingleNodeValue("active"));
                ViberNotificationQueue.getInstance().addToQueue (
                		ViberNotificationQueue.NotificationEvent.createIsTypingEvent ('+' + contactNumber, typingStatus > 0));
            } catch (Exception e) {
                // ignore
            }
        }
    }
    
    /**
     * original_number is preferred over canonized_number. The photo download is requested only
     * when both a number and a download_id are present.
     */
    private void processUserPhotoUpdate(XMLParser xmlParser) {
        String contactNumber = null;
        String contactDownloadID = null;
        
        if(xmlParser.isNodeExists("original_number")) {
            contactNumber = xmlParser.getSingleNodeValue("original_number");
        } else if (xmlParser.isNodeExists("canonized_number")) {
            contactNumber = xmlParser.getSingleNodeValue("canonized_number");
        }
        
        if (xmlParser.isNodeExists("download_id")) {
            contactDownloadID = xmlParser.getSingleNodeValue("download_id");
        }
        
        if (contactNumber != null && contactDownloadID != null) {
            ViberAPIFactory.getViberAPI().downloadContactPhoto(contactNumber, contactDownloadID);
        }
    }  
}// StreamingMessagesProcessor
