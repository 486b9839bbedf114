/*
 * Keeps a long-lived streaming HTTP request open on a background thread and reconnects whenever it
 * ends. startStreaming launches a thread that runs runStreaming. That loop waits according to the
 * data service status, sends the request through runStreamingRequest, then sleeps with a doubling
 * back-off between 1 s and 1 min; connected resets the back-off. Response bytes go to
 * StreamingListener, which splits them into newline-delimited messages for
 * StreamingMessagesProcessor. Static fields record when the latest request was sent and when its
 * first response arrived, giving getDelay.
 */
package com.jalreren.s40.viberapi;

import com.jalreren.s40.data.contacts.ContactManager;
import com.jalreren.s40.util.CoverageStatusListener;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.WLANConnectionListener;

class StreamingHandler {
    private static volatile StreamingHandler instance = null;
    /**
     * 1000 ms × 60 × 10 = 600000 ms, that is ten minutes.
     */
    private static final long DATA_SERVICE_WAITING_TIME = 1000L * 60L * 10L;
	private static final long RECONNECTION_DELAY_MIN = 1000L * 1L;
	private static final long RECONNECTION_DELAY_MAX = 1000L * 60L * 1L;
	private static final int RECONNECTION_DELAY_FACTOR = 2;
	private Thread streamingThread = null;
	private AppToken appToken = null;
	private boolean stop = false;

	/**
	 * Doubles after each request and is capped at the maximum, giving sleeps of 1, 2, 4, 8, 16 and
	 * 32 s, then 60 s from then on (64 s is cut to 60 s).
	 */
	private long reconnectionDelay = StreamingHandler.RECONNECTION_DELAY_MIN;

	private WLANConnectionListener wlanListener = null;
	private CoverageStatusListener coverageListener = null;
	private HttpsRequest request = null;
	private StreamingHandler.StreamingListener streamingListener = null;
	/**
	 * True only between connected() on a still-open request and the end of runStreamingRequest.
	 */
	private boolean isActive = false;

    private StreamingHandler() {
		reconnectionDelay = RECONNECTION_DELAY_MIN;
		streamingListener = new StreamingListener();
		appToken = AppToken.getInstance();

		// Both listeners wake a runStreaming thread from its wait() only when the data service
		// status reads 0; otherwise the wait runs to its timeout.
		wlanListener = new WLANConnectionListener() {
			public void networkConnected() {
				Logger.print("WLAN connected\n");
				if (HttpsRequest.getDataServiceStatus() == 0) {
					synchronized(StreamingHandler.this) {
						StreamingHandler.this.notifyAll();
					}
				}
			}
			public void networkDisconnected(int reason) {
				Logger.print("WLAN disconnected, reason " + reason + "\n");
			}
		};
		coverageListener = new CoverageStatusListener() {
			public void coverageStatusChanged(int newStatus) {
				if (HttpsRequest.getDataServiceStatus() == 0) {
					synchronized(StreamingHandler.this) {
						StreamingHandler.this.notifyAll();
					}
				}
			}
		};
	}

	static Class cachedClass;
	public static StreamingHandler getInstance() {
		if (instance == null) {
            Class clazz;
            if (null != (clazz = cachedClass)) {                 
            } else {
                try
                {                 
                    cachedClass = clazz = Class.forName("com.jalreren.s40.viberapi.StreamingHandler");                     
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                } 
            }
			synchronized (clazz) {
				if (instance == null) {
					instance = new StreamingHandler();
				}
			}
		}
		return instance;
	}

	public boolean isActive() {
		return isActive;
	}

    /**
     * Loops until stopStreaming sets stop or a newer streaming thread replaces this one. Status 2
     * waits up to 10 minutes and status 1 waits 1 s
     * before the request; either wait ends early on notifyAll.
     */
    public void runStreaming() {
        while (isCurrentStreamingThread()) {
			Logger.print("SH: runStreaming()");
			if (2 == HttpsRequest.getDataServiceStatus()) {
				synchronized(this) {
					try {
						this.wait(DATA_SERVICE_WAITING_TIME);
					} catch (Exception ignore) {
					}
				}
			} else if (1 == HttpsRequest.getDataServiceStatus()) {
				synchronized(this) {
					try {
						this.wait(RECONNECTION_DELAY_MIN);
					} catch (Exception ignore) {
					}
				}
			}
			// Rechecked after the wait so that a stopStreaming during it does not send another
			// request.
			if (!isCurrentStreamingThread()) {
				break;
			}
			runStreamingRequest();

			try {
                Thread.sleep(reconnectionDelay);
            } catch (InterruptedException ex) {
            }
        
            // The back-off grows even after a stream that did connect; only connected() resets it.
            reconnectionDelay *= StreamingHandler.RECONNECTION_DELAY_FACTOR;

            if (reconnectionDelay > StreamingHandler.RECONNECTION_DELAY_MAX) {
                reconnectionDelay = StreamingHandler.RECONNECTION_DELAY_MAX;
            }
        }
    }

	/**
	 * Closing the active request ends the blocking send in runStreamingRequest. Setting stop and
	 * clearing streamingThread make the loop exit at its next check.
	 */
	public synchronized void stopStreaming() {
		stop = true;
		if (request != null) {
			request.close();
		}
		streamingThread = null;
	}

	private synchronized boolean isCurrentStreamingThread() {
		return !stop && Thread.currentThread() == streamingThread;
	}

    /**
     * After stopStreaming, streamingThread is null, so a new thread starts at once and the old one
     * exits at its next isCurrentStreamingThread check.
     */
    public synchronized void startStreaming() {
        if (streamingThread == null || !streamingThread.isAlive()) {
			stop = false;
            streamingThread = new Thread() {
				public void run() {
					runStreaming();
                }
            };
            streamingThread.start();
        }
    }

	private static void out(String str) {
		Logger.print(str);
		Logger.print(StreamingListener.STREAMING + str);
	}

    /**
     * Builds a fresh request on each call; access_token is added only when non-empty, and gennum
     * carries the address book revision.
     */
    private void runStreamingRequest() {
		request = new HttpsSocketRequest(ApiConstants.VIBER_HTTPREQUEST_STREAM);
        request.addParameter("format", "xml");
		request.addParameter("udid", GeneralInfoHelper.getUDID());

        String accessToken = appToken.getAccessToken();
		if (accessToken != null && accessToken.length() > 0) {
			request.addParameter("access_token", accessToken);
		}
		request.addParameter("gennum",
                String.valueOf(ContactManager.getInstance().getAddressBookRevision()));

        long cTime = System.currentTimeMillis();
        Class clazz;
        if (null != (clazz = cachedClass)) {                 
        } else {
            try
            {                 
                cachedClass = clazz = Class.forName("com.jalreren.s40.viberapi.StreamingHandler");                     
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            } 
        }
        // Setting responseTime equal to the send time makes getDelay read 0 until a response
        // arrives, and waitingForResponse lets only the first response time be stored.
        synchronized (clazz) {
			currentTime = cTime;
			responseTime = cTime;
			waitingForResponse = true;
        }
		// Seconds with a three-digit millisecond fraction.
		long cTimeSec = cTime / 1000L;
		int cTimeMilliSec = (int)(cTime % 1000L);
		// Example: cTime 12345042 gives cTimeSec 12345 and cTimeMilliSec 42. Adding 1000 gives
		// "1042", and substring(1) keeps "042", so the value is "12345.042".
		request.addParameter("current_time", String.valueOf(cTimeSec) + "." + String.valueOf(1000L + cTimeMilliSec).substring(1));
		request.addParameter("capabilities", "group");
		request.setListener(streamingListener);

        try {
            // Blocks for the life of the stream; a failure is logged and the loop retries after
            // the back-off.
            request.sendSocketRequestWithByteResponse(streamingListener);
        } catch (Exception ex) {
            out("StreamingHandler: streaming connection failed: " + ex);
        }
        // Reached on both a normal end and a failure, so isActive is cleared either way.
        synchronized (this) {
			isActive = false;
        }
    }
	
	private static long currentTime = 0;
	private static long responseTime = 0;
	private static boolean waitingForResponse = false;
	
	/**
	 * Only the first call after a request is sent counts; later calls are ignored until
	 * runStreamingRequest sets waitingForResponse again.
	 */
	protected static void setResponseTime(long aResponseTime) {
        Class clazz;
        if (null != (clazz = cachedClass)) {                 
        } else {
            try
            {                 
                cachedClass = clazz = Class.forName("com.jalreren.s40.viberapi.StreamingHandler");                     
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            } 
        }
        synchronized (clazz) {
			if (waitingForResponse) {
				responseTime = aResponseTime;
				waitingForResponse = false;
			}
        }
	}
	
	/**
	 * Milliseconds from sending the latest request to its first response, and 0 while still
	 * waiting.
	 */
	protected static long getDelay() {
		long aDelay = 0;
        Class clazz;
        if (null != (clazz = cachedClass)) {                 
        } else {
            try
            {                 
                cachedClass = clazz = Class.forName("com.jalreren.s40.viberapi.StreamingHandler");                     
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            } 
        }
        synchronized (clazz) {
			aDelay = responseTime - currentTime;
        }
		return aDelay;
	}

	/**
	 * Resets the back-off, and marks the handler active only if the request exists and has not
	 * already been closed.
	 */
	protected void connected() {
		reconnectionDelay = RECONNECTION_DELAY_MIN;
		synchronized (this) {
			if (request != null && !request.isClosed()) {
				isActive = true;
			}

		}
	}

	/**
	 * Accumulates bytes into a String, one char per byte, so multi-byte text is not decoded; byte
	 * 10 ends a message.
	 */
	private static class StreamingListener implements HttpsRequest.IConnectionListener {

		private static String STREAMING = "STREAMING:\n";

		private StreamingMessagesProcessor messagesProcessor = StreamingMessagesProcessor.getInstance();
		private String message = "";
		private int tagOpened = 0;

		/**
		 * Records the response time for getDelay and discards any partial message text.
		 */
		public void onResponseReceived() {
			StreamingHandler.setResponseTime(System.currentTimeMillis());
			message = "";
		}

		/**
		 * A newline with nothing buffered is passed on as a one-character "\n" message; zero and
		 * negative values are dropped without being appended.
		 */
		public void onByteRead(int curByte) {
			if (curByte == 10) {
				out("ApiConstants.VIBER_STREAMING_DELIMITER: msg: " + message);
				if(message != null && message.length() > 0) {
					messagesProcessor.parseNewMessage(message);
					Logger.print(STREAMING + message + "\n");
					message = "";
				} else {
					messagesProcessor.parseNewMessage(String.valueOf((char)curByte));
					Logger.print(STREAMING + "\\n\n");
				}
				
			} else if (curByte > 0) {
				message = message + String.valueOf((char)curByte);
			}
		}
		
		private void out(String str) {
			Logger.print("StrLinstener: " + str);
		}
	}

}
