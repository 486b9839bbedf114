/*
 * Reassembles streamed server text into XML messages and dispatches each one. enqueue adds
 * non-empty strings to a shared queue. It starts a new ParserThread whenever none is marked
 * running or the last one has died. runParserLoop drains the queue one item at a time under the
 * queue lock, joins fragments in partialMessage until they parse, and clears running when the
 * queue is empty. dispatch routes each parsed message by its first matching tag. Most tags become
 * ContentMessages on NotificationQueue; some change token, contact or app state directly.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.data.ContactJoinNotification;
import com.jalreren.s40.data.Message;
import com.jalreren.s40.data.ContactLeaveNotification;
import com.jalreren.s40.sync.AddressBookSynchronizer;
import com.jalreren.s40.sync.Contact;
import com.jalreren.s40.sync.ContactManager;
import com.jalreren.s40.sync.PhoneNumber;
import com.jalreren.s40.screens.WelcomeScreen;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.Utils;
import com.jalreren.s40.xml.tree.Element;

import java.util.Vector;

final class StreamingBuffer {

   /**
    * Volatile so the double-checked locking in getInstance publishes a fully built instance to
    * other threads.
    */
   private static volatile StreamingBuffer instance = null;
   
   /**
    * Shared between enqueue and the parser thread; its monitor also guards running and
    * parserThread.
    */
   private Vector messageQueue = new Vector();
   private boolean running = false;
   private boolean stopped = false;
   private Thread parserThread = null;
   /**
    * Holds unparsed fragments joined by newlines until they form valid XML; only the parser thread
    * touches it.
    */
   private String partialMessage = null;

   private StreamingBuffer() {
      // nada
   }
   
   public static StreamingBuffer getInstance() {
      if (null == instance)   {
	   synchronized (StreamingBuffer.class) {
	      if (null == instance) {
		 instance = new StreamingBuffer();
	      }
	   }	      
      }
      
      return instance;
   }
   
   public final void enqueue(String arg) {
	   try {
		   Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

	      if (null != arg && 0 < arg.length()) {
	         synchronized (this.messageQueue) {
	            this.messageQueue.addElement(arg);
	            // Checking isAlive as well as running lets a new parser start if the previous
	            // thread died with an exception before clearing running.
	            if (!this.running || this.parserThread == null || !this.parserThread.isAlive() )
	            {
	               this.running = true;

	               this.parserThread = new ParserThread(this);
	               this.parserThread.start();
	            }
	         }
	      }
	}

    /**
     * Tags are tested in a fixed order and the first match returns, so a message that also holds a
     * later tag is handled only once.
     */
    private void dispatch(XmlParser xml) {
    	
        if(xml.hasNode("challenge")){
        	String val = xml.getSingleNodeValue("challenge");
        	// An empty or missing challenge value leaves the token unchanged.
        	if(val!=null && val.length()>0 ) AppToken.getInstance().refreshToken(val);
            
            return;
        }else if(xml.hasNode("should_share_address_book")){
            StreamingHandler.getInstance().resetRetry();
            ContactManager.getInstance().requestRefresh();
           
            refreshContacts();
            return;
         }else if(xml.hasNode("connected")){
            StreamingHandler.getInstance().resetRetry();
            // A full refresh is requested here only before the first address book sync completes.
            // The empty refresh message is enqueued in both cases.
            if(!AddressBookSynchronizer.getInstance().isFirstSyncComplete())ContactManager.getInstance().requestRefresh();
            
            refreshContacts();
            return;
         }else if(xml.hasNode("group_changed")) {
            NotificationQueue nq = NotificationQueue.getInstance();
            ContentMessage cm = MessageParser.parseGroupChanged(xml.getFirstNode("group_changed"));
            if(cm != null) nq.enqueue(cm);
        	
            return;
        }else if(xml.hasNode("message_delivered")) {
            ContentMessage cm =(MessageParser.parseMessageDelivered(xml.getFirstNode("message_delivered")));
            if(cm != null)NotificationQueue.getInstance().enqueue(cm);
            
            return;
        }else if(xml.hasNode("message_received") || xml.hasNode("group_message_received")  ) {
            String tag = "message_received";
            // When both tags are present, the group tag wins.
            if(xml.hasNode("group_message_received") ) tag ="group_message_received";
            
            Message msg = MessageParser.parseReceivedMessage(xml.getFirstNode(tag));
            if(msg != null) {
               NotificationQueue nq = NotificationQueue.getInstance();
               ContentMessage cm = ContentMessage.createWithNode(3, msg);
               nq.enqueue(cm);
            }
            
            return;
        }else if(xml.hasNode("system_message_received")) {
            ContentMessage msg = MessageParser.parseSystemMessage(xml.getFirstNode("system_message_received"));
            NotificationQueue nq = NotificationQueue.getInstance();
            if(msg != null){	
            	nq.enqueue(msg);
            }
            
            return;
        }else if(xml.hasNode("user_is_typing") || xml.hasNode("group_user_is_typing") ) {
            String number = xml.getSingleNodeValue("from_number");
            String skip = null;
            if(xml.hasNode("group_id") ) skip = xml.getSingleNodeValue("group_id");
            
            if(null != number && number.length() > 0) {
               try {
                  int active = Integer.parseInt(xml.getSingleNodeValue("active"));
                  // The sender number gets a leading "+"; from_number "123" with active "2"
                  // becomes "+123" with the flag true. skip stays null for one-to-one typing.
                  ContentMessage res = ContentMessage.createFlagged(skip, new StringBuffer("+").append(number).toString(), active > 0);
                  NotificationQueue nq = NotificationQueue.getInstance();
                  nq.enqueue(res);
               }catch(Exception e){
            	   // a malformed typing notification is ignored
               }
            }
            
            return;
        }else if(xml.hasNode("registered_numbers")) {
        	handleRegisteredNumbers(xml);
            
            return;
        }else if(xml.hasNode("unregistered_numbers")) {
        	handleUnregisteredNumbers(xml);
            
            return;
        }else if(xml.hasNode("status")) {
            // Only status "4" acts: it deactivates the app context and builds the welcome screen.
            // Other status values are ignored.
            if("4".equalsIgnoreCase(xml.getSingleNodeValue("status")) ) {
            	AppContext.getInstance().deactivate();
                
            	new WelcomeScreen();
                
            }
            
            return;
         }else if(xml.hasNode("update_photo") ){
                    //service will send number if a contact has changed photo on the service;
            String e164 = null;            
            String download = null;
             
            // original_number is preferred over canonized_number.
            if(xml.hasNode("original_number") ) e164 = xml.getSingleNodeValue("original_number");
            else if(xml.hasNode("canonized_number") ) e164 =  xml.getSingleNodeValue("canonized_number");
                
            if(xml.hasNode("download_id") ) download = xml.getSingleNodeValue("download_id");
            
            // A download is requested whenever both number and download id exist, including when
            // the id is empty.
            if(null != e164 && null != download) ViberApiImpl.getInstance().downloadContactPhoto(e164, download);
            //single contact updated
            if( null != download && download.length() <= 0 && null != e164) {
            	Contact contact = ContactManager.getInstance().getContact(e164);
                String name = Utils.replaceAll(new StringBuffer().append(contact.getName()).append("Photo.jpg").toString(), " ", "");
                MediaContentHelper.deleteFile(new StringBuffer().append(MediaContentHelper.viberDir).append(name).toString());
                ContactManager.getInstance().setContactImage(contact, "");
            }
         }
		}

	/**
	 * Each Item with a non-empty original_number adds two messages to NotificationQueue: a photo
	 * message for the original and canonized pair, then a join notification stamped with the
	 * current time.
	 */
	private static void handleRegisteredNumbers(XmlParser xml) {
		Element elmRegNum[] = XmlParser.getNodeArray(xml.getFirstNode("registered_numbers"), "Item");

		if (elmRegNum != null) {
		    NotificationQueue nq = NotificationQueue.getInstance();

		    for (int nCountReg = 0; nCountReg < elmRegNum.length; ++nCountReg) {
		        if (null != elmRegNum[nCountReg]) {
		            String num1 = XmlParser.getNodeValue(elmRegNum[nCountReg],
		                    "original_number");

		            if (null != num1 && 0 < num1.length()) {
		                String num2 = XmlParser.getNodeValue(elmRegNum[nCountReg],
		                        "canonized_number");
		                PhoneNumber canonic_num = new PhoneNumber(num1, num2);
		                ContentMessage cmThumb = ContentMessage.createPhoto(canonic_num);
		                nq.enqueue(cmThumb);
		                ContactJoinNotification dnReg = new ContactJoinNotification(num1,
		                        System.currentTimeMillis());
		                nq.enqueue(ContentMessage.createFile(dnReg));
		            }
		        }
		    }
		}
	}

	/**
	 * Each non-empty Item value becomes one leave notification; empty or null values are skipped.
	 */
	private static void handleUnregisteredNumbers(XmlParser xml) {
		String result[] = XmlParser.getNodeValues(xml
				.getFirstNode("unregistered_numbers"),
				"Item");

		if (result != null) {
			for (int i = 0; i < result.length; ++i) {
				if (null != result[i] && 0 < result[i].length()) {
					NotificationQueue nq = NotificationQueue
							.getInstance();
					ContactLeaveNotification tn = new ContactLeaveNotification(result[i]);
					ContentMessage cm = ContentMessage.createFile(tn);
					nq.enqueue(cm);
				}
			}
		}
	}

	/**
	 * Enqueues an empty ContentMessage; it is sent after both the address book request and the
	 * connected event.
	 */
	private static void refreshContacts(){
        NotificationQueue nq = NotificationQueue.getInstance();
        ContentMessage res = ContentMessage.createEmpty();
        
        nq.enqueue(res);
	}
	 
	 /**
	  * Runs until the queue is empty. It sleeps 200 ms before each take, so short bursts of
	  * fragments can collect in the queue.
	  */
	 static void runParserLoop(StreamingBuffer buffer) {
	      while(true) {
	         
	         try {
	               Thread.sleep(200);
	            } catch (InterruptedException e) {
	               e.printStackTrace();
	            }
	            Thread.yield();

	         String msg = null;

	         synchronized(buffer.messageQueue) {
	            if(buffer.messageQueue.isEmpty()) {
	               // Clearing running under the same lock that enqueue uses means a message added
	               // after this point always starts a new parser.
	               buffer.running = false;
	               return;
	            }else { 
	                msg = (String)buffer.messageQueue.elementAt(0);
	               // Because elementAt(0) was just read, this removes that first entry.
	               buffer.messageQueue.removeElement(msg);
	               new StringBuffer("ParseMessage: msg: ").append(msg);
	            }
	         }

	         try {
	            if( null != msg) {
	               // A bare newline is kept only as a separator inside a pending fragment; with
	               // nothing pending it is dropped.
	               if(!msg.equals("\n") ) {
	                	Object xml = new XmlParser(msg);
	                  if(false == ((XmlParser)xml).isValid() ) {
	                     // "<a>" followed by "</a>" becomes "<a>\n" and then "<a>\n</a>". That
	                     // text parses, so it is dispatched and the buffer cleared.
	                     if(null == buffer.partialMessage) {
	                        StringBuffer accum = new StringBuffer(msg);
	                         accum.append('\n');
	                        buffer.partialMessage = accum.toString();
	                     }else{
	                        // the message may complete an earlier partial one
	                        StringBuffer comp = new StringBuffer(buffer.partialMessage);
	                        comp.append(msg);
	                        buffer.partialMessage = comp.toString();
	                        xml = new XmlParser(buffer.partialMessage);
	                        if(((XmlParser)xml).isValid() ) {
	                           buffer.partialMessage = null;
	                           buffer.dispatch((XmlParser)xml);
	                        }else{
	                           comp = new StringBuffer(buffer.partialMessage);
	                           comp.append('\n');
	                           buffer.partialMessage = comp.toString();
	                        }
	                     }
	                  }else{
	                     // A message that parses on its own is dispatched and discards any pending
	                     // fragment.
	                     buffer.partialMessage = null;
	                     buffer.dispatch((XmlParser)xml);
	                  }
	               }else if(null != buffer.partialMessage) {
	                  StringBuffer comp = new StringBuffer(buffer.partialMessage);
	                  comp.append(msg);
	                  buffer.partialMessage = comp.toString();
	               }
	            }
	         }catch(Exception e) {
	            // Errors from parsing or dispatch are logged and the loop moves on to the next
	            // queued item.
	            Logger.describeError(e, "StreamingMessagesProcessor", "parseMessages");
	         }
	      }
	 }
}
