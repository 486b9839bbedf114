/*
 * Runs StreamingBuffer's parser loop on its own thread. Any Throwable escaping the loop is
 * described through Logger and rethrown as a RuntimeException, which ends the thread.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;

final class ParserThread extends Thread {

	
	   private final StreamingBuffer parser;
	   ParserThread(StreamingBuffer queue){
	      this.parser = queue;
	   }

	   @Override
	     public final void run() {
	        try {
	           StreamingBuffer.runParserLoop(this.parser);
	        }catch(Throwable e) {
	           throw new RuntimeException(Logger.describeError(e,"StreamingMessageProcessor","parseNewMessage", "Unhandled Excpetion occured during parseMessage."));
	        }
	     }
	   
}
