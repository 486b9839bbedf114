/*
 * Listens for incoming SMS through the messaging service and looks for an activation code in each
 * one. A message counts only if it contains the marker text in any letter case; the code is the
 * first run of exactly four digits. When a code is found, listening stops and the code goes to the
 * subclass through onActivationCodeReceived. The constructor starts listening and stop ends it.
 */
package com.jalreren.s40.util;

import com.jalreren.s40.serviceapi.MessagingServiceAPI;
import com.jalreren.s40.serviceapi.ServiceApiProvider;

public abstract class SMSCatcher {

        /**
         * Messages that do not contain this text, compared in lower case, are ignored.
         */
        private static final String VIBER_TEXT      = "Viber";

        private static final int     CODE_LENGTH = 4;
        /**
         * '0' and '9' bound the digit range; only ASCII digits count toward the code.
         */
        private static final char ZERO_DIGIT_CODE = 0x30; //48 ascii
        private static final char NINE_DIGIT_CODE = 0x39;

        //  Services
        private MessagingServiceAPI messagingAPI = null;

        /**
         * 
         * @param message
         */
        private void out( String message )
        {
                Logger.print( "SMSCatcher: " + message );
        }

        /**
         * If the service provider returns no messaging API, no listener is registered and no code
         * can arrive; stop then does nothing.
         */
        public SMSCatcher( ) {
                  //  Services
                messagingAPI = ServiceApiProvider.getMessagingServiceAPI();

                  if (messagingAPI != null) {
                         messagingAPI.setMessageListener(new MessagingServiceAPI.MessageListener() {
                          public void onMessageReceived(String message) {
                                  checkMessage( message );
                          }
                } );
                }

                
        }

        public abstract void onActivationCodeReceived( String activationCode );

        /**
         * public method to stop SMSCatching
         */
        public synchronized void stop( )
        {
                if (messagingAPI != null) {
                          messagingAPI.stop( );
                  }
        }

        /**
         * 
         * @param messageText
         */
        private void checkMessage( String messageText )
        {
                out( "checkMessage()" );

                // A message without the marker, such as "code 1234", is ignored before any digit
                // scanning.
                if( messageText == null || messageText.toLowerCase().indexOf( VIBER_TEXT.toLowerCase() ) == -1 )
                    return;

                String activationCode = getActivationCode(messageText);
                out( "checkMessage(): activationCode" + activationCode );

                if( activationCode != null )
                {
                        // Listening stops before the subclass receives the code.
                        stop( );
                        onActivationCodeReceived( activationCode );
                }
        }

       /**
        * Counts consecutive digits and resets the count at each other character. A run of exactly
        * four digits ends the scan: at the following non-digit, or at the end of the text. Runs of
        * three or five digits are skipped. For example, "Code 1234." returns "1234" when the
        * period is reached, "PIN 5678" returns "5678" at the last character, and "Code 12345"
        * returns null.
        */
       private String getActivationCode( String messageText ) {
       out( "getActivationCode(): msgTxt: " + messageText );
                String activationCode = null;
                if (messageText != null) {
                        int digitsCounter = 0;
                        for (int i=0;i<messageText.length();i++) {
                                char character = messageText.charAt(i);
                                if (character >= ZERO_DIGIT_CODE && character <= NINE_DIGIT_CODE) {
                                        ++digitsCounter;
                                        if (digitsCounter == CODE_LENGTH && i == messageText.length()-1) {
                                                //last symbol
                                                return messageText.substring(i-CODE_LENGTH+1);
                                        }
                                }
                                else {
                                        if (digitsCounter == CODE_LENGTH) {
                                                activationCode = messageText.substring(i-CODE_LENGTH, i);
                                                break;
                                        }
                                        digitsCounter = 0;
                                }
                        }
                }
                return activationCode;
        }

}
