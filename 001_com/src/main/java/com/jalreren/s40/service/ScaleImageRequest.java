/*
 * Sends a Scale request bounded by a maximum vertical and horizontal resolution. execute runs
 * scale, which encodes the event with both limits, marks the request busy, sends it and waits on
 * the request's monitor until the reader thread calls setResult. A missing version or connection,
 * or a send failure, returns null.
 */
package com.jalreren.s40.service;

import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

final class ScaleImageRequest extends ServiceRequest {
    private int maxWidth;
    private int maxHeight;
    
    /**
     * Kept here because ServiceRequest's reference to the service is private.
     */
    private final ImageScalingService service;
    
    ScaleImageRequest(ImageScalingService svc, String filename, int w, int h,int q) {
        super(svc, filename, q);
        service = svc; 
        maxWidth = -1;
        maxHeight = -1;
        maxWidth = w;
        maxHeight = h;
    }

    /**
     * Synchronized so that wait() holds the monitor; setResult, synchronized on the same request,
     * can enter while this thread waits.
     */
    private synchronized String scale() {
		result = null;
		if (service.version == null) {
			return null;
		}

		LocalMessageProtocolConnection connection = service.getMessageConnection();
		ImageScalingService.logMessage(service,
				"scaleImage(): filename: " + filename + "; w: " + maxWidth
						+ "; h: " + maxHeight + "; q: " + quality);

		if (connection != null) {
			try {
				DataEncoder encoder = new DataEncoder("Conv-BEB");
				encoder.putStart(14, "event");
				encoder.put(13, "name", "Scale");
				encoder.put(5, "trans_id",
						transId);
				encoder.put(11, "filename",
						filename);
				encoder.putStart(15, "limits");
				// max_vres carries the height limit and max_hres the width limit.
				encoder.put(5, "max_vres",
						maxHeight);
				encoder.put(5, "max_hres",
						maxWidth);
				encoder.putEnd(15, "limits");
				encoder.put(10, "aspect",
						"FullImage");
				encoder.put(2, "quality",
						quality);
				encoder.putEnd(14, "event");

				byte[] data = encoder.getData();
				setBusy(true);
				connection.send(data, 0, data.length);
			} catch (Exception e) {
				e.printStackTrace();
				ImageScalingService.logMessage(service, "scaleImage(): " + e);
				setBusy(false);
				return null;
			}
		} else {
			return null;
		}

		// The request was sent, so the wait lasts until a result is set by the reader thread or by
		// another path.
		try {
			while (result == null) {
				wait();
			}
		} catch (InterruptedException e) {
			ImageScalingService.logMessage(service, "resizeImage(): " + e);
		}

		return result;
	}

    protected final String execute() {
        return scale();
    }

    /**
     * Equal only to another ScaleImageRequest that passes ServiceRequest.equals and has the same
     * width and height limits.
     */
    public final boolean equals(Object o) {
        boolean equals = super.equals(o) && o instanceof ScaleImageRequest;
        if (equals) {
            ScaleImageRequest request = (ScaleImageRequest)o;
            equals = request != null && request.maxWidth == maxWidth && request.maxHeight == maxHeight;
        }
        return equals;
    }
    
}
