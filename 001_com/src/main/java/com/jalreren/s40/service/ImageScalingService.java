/*
 * Gives callers a blocking way to have the phone's image-processing service scale or compress a
 * file and return the output path. The constructor registers this object as the version listener,
 * opens the connection, announces protocol 1.0.0 and starts a reader thread. Each call queues a
 * request in pendingRequests and sends it once it reaches the head. The calling thread then blocks
 * until readEvents matches the reply by transaction id and stores a result.
 */
package com.jalreren.s40.service;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.jalreren.s40.util.Logger;

import java.util.Vector;

public final class ImageScalingService extends ServiceBaseApi implements VersionListener {

	private final byte[] buffer = new byte[1024]; // for receive()
    /**
     * Always accessed while synchronized on the vector itself; element 0 is the request being sent
     * and waited on.
     */
    private Vector pendingRequests = new Vector();

    private final Object lock = new Object();  // to Wait for Version

    private short transIdCounter = 0;


    private static final void log(String message) {
        Logger.log("INFO", "ImageScalingServiceAPI: " + message);
    }

    /**
     * The listener is set before init, so the version reply handled by the new reader reaches
     * onVersionReceived.
     */
    protected ImageScalingService() {  
        super.setListener(this);  
        init();
    }

    public final String scaleImage(String filename, int maxWidth, int maxHeight, int quality) {
       return sendRequest(new ScaleImageRequest(this, filename, maxWidth, maxHeight, quality));
    }

    public final String compressImage(String filename, int sizeKb, int quality) {
        return sendRequest(new CompressRequest(this, filename, sizeKb, quality));
    }



    private String sendRequest(ServiceRequest requestService) {
        if (!open) {
            init();
        }

        // Waits here until the reader thread has received the version and onVersionReceived
        // notifies the lock.
        synchronized (lock) {
        	while (version == null) {
        		
                try {
                	/*Block until version is got*/
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
                
        // A reported version such as 2.0.0 makes every request return null without being queued.
        if (!"1.0.0".equalsIgnoreCase(version)) {
        	return null;
        }
        
        String filename = null;

        synchronized (pendingRequests) {
            pendingRequests.addElement(requestService);
        }

		// Requests run one at a time from the head of the queue. A head that is neither busy nor
		// finished is executed by whichever thread finds it. A thread whose own request is not at
		// the head keeps looping.
		while (true) {
			ServiceRequest request = null;

			synchronized (pendingRequests) {
				if (pendingRequests.size() == 0) {
					break;
				}

				request = (ServiceRequest) pendingRequests.elementAt(0);
			}

			// A busy head has already been sent and is awaiting its reply, so the thread checks
			// the queue again.
			if (request == null || request.isBusy()) {
				continue;
			}

			String result = request.getResult();

			if (result == null) {
				result = request.execute();
			}

			// Only the caller that queued the request takes its result and removes it from the
			// queue.
			if (!request.equals(requestService)) {
				continue;
			}

			filename = result;

			synchronized (pendingRequests) {
				pendingRequests.removeElement(request);
			}
			break;
		}

        if ("image_unavailable".equals(filename)) {
        	filename = null;
        }

        
        
        return filename;
	}
    
	
	/**
	 * Does nothing before a version has been received. Otherwise each queued request runs cancel,
	 * which sends a Cancel event if it has no result yet. The request is then dropped from the
	 * queue, and finally the base connection closes.
	 */
	public final void close() {
		if (version == null) {
            return;
		}
	    
        synchronized (pendingRequests) {

        	while (!pendingRequests.isEmpty()) {
                ServiceRequest request = (ServiceRequest) pendingRequests.elementAt(0);
                request.cancel();
                pendingRequests.removeElement(request);
            }
        }
		
		super.close();
	}

	/**
	 * The reader is started after the connection is opened because readEvents fetches the
	 * connection once and does nothing if it is null.
	 */
	private synchronized void init() {
        openConnection("localmsg://nokia.image-processing");
        sendProtocolVersions("1.0.0");
        
        ImageScalingReader reader = new ImageScalingReader(this);
        reader.start();
    }






    /**
     * Scans the queue under its lock and returns the first request with the given id, or null; the
     * short id is widened to long for the comparison.
     */
    private ServiceRequest findRequestById(long transId) {
        synchronized (pendingRequests) {

        	int size = pendingRequests.size();

        	for (int i = 0; i < size; i++) {
                ServiceRequest request = (ServiceRequest) pendingRequests.elementAt(i);
                if (request.getTransId() == transId) {
                    return request;
                }
            }
        }
		return null;
    }


	/**
	 * Called once the base class has stored the version; wakes every waiter in sendRequest even when
	 * the version is not accepted.
	 */
	public final void onVersionReceived() {
        log("Version received: " + version);

        if (!version.equalsIgnoreCase("1.0.0")) {
			log("onVersionReceived(): bad protocol version");
		}
		
        synchronized (lock) {
			lock.notifyAll();
		}
	}

    /**
     * Cycles through 1 to 255 and never yields 0: 0 becomes 1, 254 becomes 255, and 255 becomes
     * (255 % 255) + 1 = 1.
     */
    private synchronized short nextTransId() {
        transIdCounter = (short) ((transIdCounter % 255) + 1);
        return transIdCounter;
    }



    /**
     * Runs on the reader thread until open turns false, blocking in receive for each reply. Common
     * messages go to handleCommonEvent. Scale replies are matched to a queued request by trans_id
     * and resolved by their status.
     */
    static void readEvents(ImageScalingService self) {
        LocalMessageProtocolConnection connection = self.getMessageConnection();
        if (connection != null) {
            
        	while (self.open) {
                ServiceRequest serviceRequest = null;
                try {
                    
                	int length = connection.receive(self.buffer);

                    DataDecoder decoder = new DataDecoder("Conv-BEB", self.buffer, 0, length);

                    decoder.getStart(14);
                    String method = decoder.getString(13);
                    if (method == null) {
                    	log("readEvents: Method is null");
                    } else {
                    	log("readEvents: " + method);
                    }
                    if ("Common".equalsIgnoreCase(method)) {
                        self.handleCommonEvent(decoder);
                        log("readEvents: Version message got: " + self.version);
    				} else if ("Scale".equalsIgnoreCase(method)) {
    					short transId = (short) decoder.getInteger(5);
    					serviceRequest = self.findRequestById(transId);
    					String status = decoder.getString(10);
    					log("readEvents: " + transId + " ImageScalingServiceAPI: readEvents(): status: " + status);
    					// InvalidParameters resolves the request with its own prefix-stripped
    					// filename, so the caller gets the input path back.
    					if (status.equalsIgnoreCase("InvalidParameters")) {
    						if (serviceRequest != null) {
    							serviceRequest.setResult(serviceRequest.filename);
							}
    					} else if (status.equalsIgnoreCase("Complete")) {
    					    String params = decoder.getString(11);
    					    log("readEvents: ImageScalingServiceAPI: readEvents(): status: " + status + " path = " + params);
                            
    					    if (serviceRequest != null) {
    							serviceRequest.setResult(params);
							}
    					} else if (status.equalsIgnoreCase("Processing")) { continue; }
    					else if (status.equalsIgnoreCase("Queued")) { continue; }
    					else if (status.equalsIgnoreCase("Resumed")) { continue; }
    					else if (status.equalsIgnoreCase("InvalidID")) { continue; }
    					else {
    						if (serviceRequest != null) {
    							serviceRequest.setResult("image_unavailable");
							} else {
								if (transId == 0) {
									synchronized (self.pendingRequests) {
										for (int i = 0; i < self.pendingRequests.size(); i++) {
                                            ServiceRequest request = (ServiceRequest) self.pendingRequests.elementAt(i);
											if (request.isBusy()) {
												request.setResult("image_unavailable");
											}
										}
									}
								}
							}
    					}
    				}
                    
    				decoder.getEnd(14);
    	            serviceRequest = null;
                	
                } catch (Exception e) {
                	log("readEvents: ServiceRegistryAPI: failed to get response: " + e);

                    if (serviceRequest != null) {
                        serviceRequest.setResult("image_unavailable");
					}
                }
            }
        }
    }

    static void logMessage(ImageScalingService svc, String msg) {
        log(msg);     
    }

    static String stripFilePrefix(ImageScalingService svc, String filename) {
        if (filename.startsWith("file:///")) {
                return filename.substring(8);
        }   

        return filename;
    }

    static short takeTransId(ImageScalingService svc) {
        return svc.nextTransId();
    }

}
