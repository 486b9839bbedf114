/*
 * Sends a Scale request whose limit is an output size in kilobytes rather than dimensions. execute
 * runs compress, which encodes the event, marks the request busy and sends it. It then waits on
 * the request's own monitor until the reader thread stores a result through setResult. A missing
 * version or connection, or a send failure, returns null.
 */
package com.jalreren.s40.service;

import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

final class CompressRequest  extends ServiceRequest {

	/**
	 * Kept here because ServiceRequest's reference to the service is private, and compress needs
	 * the service's version and connection.
	 */
	private final ImageScalingService service;
	
    private int sizeKb;


	
    CompressRequest(ImageScalingService svc, String filename, int size, int q) {
        super(svc, filename, q);
        service = svc;
        this.sizeKb = -1;
        this.sizeKb = size;
    }
    
    
    /**
     * Matches only another CompressRequest that passes ServiceRequest.equals and has the same
     * kilobyte limit; ServiceRequest.equals compares transaction ids when both are positive.
     */
    public final boolean equals(Object o) {
        boolean equals = super.equals(o) && o instanceof CompressRequest;
        if (equals) {
            CompressRequest request = (CompressRequest)o;
            equals = request != null && request.sizeKb == sizeKb;
        }
        return equals;
    }

    protected final String execute() {
        return compress();
    }

    /**
     * Synchronized so that wait() below owns this monitor; wait releases it, which lets setResult,
     * also synchronized on this request, store the reply and notify.
     */
    private synchronized String compress() {
        result = null;

            if (service.version == null) {
                return null;
            }

            LocalMessageProtocolConnection connection = service.getMessageConnection();
            ImageScalingService.logMessage(service,
                    "compress(): filename: " + filename +
                    "; image size in kb " + sizeKb + 
                    "; q: " + quality);

            if (connection != null) {
                try {
                    DataEncoder encoder = new DataEncoder("Conv-BEB");
                    encoder.putStart(14, "event");
                    encoder.put(13, "name", "Scale");
                    encoder.put(5, "trans_id", transId);
                    encoder.put(11, "filename", filename);
                    encoder.putStart(15, "limits");
                    encoder.put(5, "max_kb", sizeKb);
                    encoder.putEnd(15, "limits");
                    encoder.put(10, "aspect", "FullImage");
                    encoder.put(2, "quality", quality);
                    encoder.putEnd(14, "event");

                    byte[] data = encoder.getData();
                    // Busy is set before sending, so a fast reply's setResult, which clears busy,
                    // is never followed by a late setBusy(true).
                    setBusy(true);
                    connection.send(data, 0, data.length);
                } catch (Exception e) {
                    ImageScalingService.logMessage(service, "compress(): " + e);
                    setBusy(false);
                    return null;
                }
            } else {
                return null;
            }

        // The request was sent, so the wait lasts until a result is set by the reader thread
        // or by another path.
        try {

            while (result == null) {
                wait();
            }
        } catch (InterruptedException e) {
            ImageScalingService.logMessage(service, "compressImage(): " + e);
        }

        // Returns the reader's value: an output path, the request's own filename on
        // InvalidParameters, or image_unavailable; it is null if the wait was interrupted before
        // any reply.
        return result;
    }
	
	
}
