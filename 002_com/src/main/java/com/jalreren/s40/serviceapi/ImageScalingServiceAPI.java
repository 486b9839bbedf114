/*
 * Scales an image file through the platform image-processing service and returns the path of the
 * scaled file. resizeImage stores the request and calls resize, which connects, sends the version
 * request, starts a reader thread and waits on this object until scaleDone is set. On the reader
 * thread the version reply leads through parseCommon to onVersionReceived and scaleImage, which
 * sends the Scale request. The Scale reply then sets newFileName and scaleDone, and stop wakes the
 * waiting caller.
 */
package com.jalreren.s40.serviceapi;

import com.nokia.mid.s40.codec.DataDecoder;
import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;
import com.jalreren.s40.util.Logger;

/**
 * Image scaling service api class
 * 
 */
public class ImageScalingServiceAPI extends BaseServiceAPI implements ISAPIListener {
    
    private static final String PROTOCOL_VERSIONS = "1.0.0";
    private static final String SERVICE_REGISTRY_URI = "localmsg://nokia.image-processing";
    private static final int MAX_BUFFER_SIZE = 1024;
    
    // Attributes
    protected static final String ATTRIBUTE_LIMITS = "limits";
    protected static final String ATTRIBUTE_MAX_VRES = "max_vres";
    protected static final String ATTRIBUTE_MAX_HRES = "max_hres";
    protected static final String ATTRIBUTE_ASPECT = "aspect";
    protected static final String ATTRIBUTE_QUALITY = "quality";
    
    protected static final String ATTRIBUTE_MAX_KB_SIZE = "max_kb";
    
    // Enums
    protected static final String RATION_FULL_IMAGE = "FullImage";
    protected static final String STATUS_COMPLETE = "Complete";
    
    protected static final String ATTRIBUTE_FILENAME = "filename";
    
    private static final String METHOD_SCALE = "Scale";
    
    private final byte[] buffer = new byte[MAX_BUFFER_SIZE];
        
    /**
     * Request fields set by resizeImage and read by scaleImage on the reader thread; the numbers
     * hold -1 until the first call.
     */
    private String filename = null;
    private int width = -1;
    private int height = -1;
    private int quality = -1;
    
    /**
     * Result handed back to the caller: the path from a Complete reply, or null when the scale
     * ends any other way.
     */
    private String newFileName = null;
    private boolean scaleDone = false;
    
    private void out(String message) {
        Logger.print("ImageScalingServiceAPI: " + message);
    }
    
    protected ImageScalingServiceAPI() {
        super.setSAPIListener(this);
    }
    
    /**
     * Blocks until the reader thread sets scaleDone and a notify wakes the wait, then returns
     * newFileName, which stays null when the service reports a failure status.
     */
    public synchronized String resizeImage(String path, int width, int height, int quality) {
        filename = parsePath(path);
        this.width = width;
        this.height = height;
        this.quality = quality;
                        
        return resize();
    }
    
    /**
     * newFileName and scaleDone are reset before the reader thread starts, so a result left from
     * an earlier call cannot end this wait. wait releases the monitor, letting the reader thread's
     * synchronized callback run. An interrupt ends the wait early and returns whatever newFileName
     * holds.
     */
    private synchronized String resize() {
        connect(SERVICE_REGISTRY_URI);
        versionNegotiation(PROTOCOL_VERSIONS);
        newFileName = null;
        scaleDone = false;
        new Thread() {
            public void run() {
                readEvents();
            }
        }.start();
        
        try {
            while (!scaleDone) wait();
        } catch (InterruptedException e) {
            out("resizeImage(): " + e);
        }
        out("resizeImage(): new path: " + newFileName);
        
        return newFileName;
    
    }
    
    private String parsePath(String path) {
        String res = path;
        if (path.startsWith("file:///")) {
            res = path.substring(8);
        }
        return res;
    }
    
    /**
     * Common replies go to parseCommon; Scale replies carry a transaction id, a status and, when
     * Complete, the new path.
     */
    final void readEvents() {
        out("readEvents()");
        LocalMessageProtocolConnection localMessageConnection = castConnection();
        if (localMessageConnection != null) {
            while(isConnected) {
                // Reset for each message so the stop below runs only after a Complete Scale reply.
                boolean resized = false;
                try {
                    int dataSize = localMessageConnection.receive(buffer);
                    out("data size: " + dataSize);
                    DataDecoder decoder = new DataDecoder(ENCODING, buffer, 0, dataSize);
                    decoder.getStart(14);
                    String method = decoder.getString(13);
                    if (method == null) out("Method is null");
                    else out(method);
                    if (METHOD_COMMON.equalsIgnoreCase(method)) {
                        parseCommon(decoder);
                        out("Version message got: " + version);
                    } else if (METHOD_SCALE.equalsIgnoreCase(method)) {
                        // The transaction id is read only to move past it and is not compared with
                        // the one sent.
                        decoder.getInteger(5);
                        String status = decoder.getString(10);
                        out("ImageScalingServiceAPI: readEvents(): status: " + status);
                        // Processing, Queued and Resumed are progress reports and are skipped; any
                        // other status but Complete ends the scale with no new path.
                        if (!status.equalsIgnoreCase(STATUS_COMPLETE)) {
                            if (!status.equalsIgnoreCase("Processing") && !status.equalsIgnoreCase("Queued")
                                    && !status.equalsIgnoreCase("Resumed")) {
                                scaleDone = true;
                                stop();
                            }
                            continue;
                        }
                        String newPath = decoder.getString(11);
                        out("readEvents(): new path: " + newPath);
                        resized = true;
                        // Setting these ends the wait in resize() only when that loop wakes; no
                        // notify happens here, so the wake-up comes from the notifyAll in stop()
                        // below.
                        newFileName = newPath;
                        scaleDone = true;
                    } 
                    decoder.getEnd(14);
                } catch (Exception e) {
                    out("ServiceRegistryAPI: failed to get response: " + e);
                }
                // Placed after the try, so the connection closes and the waiting caller is woken
                // even if closing the message structure throws.
                if (resized) {
                    stop();
                }
            }
        }
    }

    /**
     * A version other than 1.0.0 is only logged, and the Scale request is sent either way.
     */
    public void onVersionReceived() {
        // It's time to scale the image
        out("Version received: " + version);
        if (!version.equalsIgnoreCase(PROTOCOL_VERSIONS)) out("onVersionReceived(): bad protocol version");
        scaleImage();
    }
    
    private void scaleImage() {
        LocalMessageProtocolConnection connection = castConnection();
        out("scaleImage(): filename: " + filename + "; w: " + width + "; h: " + height + "; q: " + quality);
        if (connection != null) {
            try {
                DataEncoder encoder = new DataEncoder(ENCODING);
                
                encoder.putStart(14, ATTRIBUTE_EVENT);
                encoder.put(13, ATTRIBUTE_NAME, METHOD_SCALE);
                // Milliseconds modulo 255, giving an id from 0 to 254.
                short transid = (short) (System.currentTimeMillis() % 255);
                encoder.put(5, ATTRIBUTE_TRANSACTION_ID, transid);
                encoder.put(11, ATTRIBUTE_FILENAME, filename);
                // Height is sent as max_vres and width as max_hres inside the limits structure,
                // which is opened and closed with code 15.
                encoder.putStart(15, ATTRIBUTE_LIMITS);
                encoder.put(5, ATTRIBUTE_MAX_VRES, height);
                encoder.put(5, ATTRIBUTE_MAX_HRES, width);
                encoder.putEnd(15, ATTRIBUTE_LIMITS);
                encoder.put(10, ATTRIBUTE_ASPECT, RATION_FULL_IMAGE);
                encoder.put(2, ATTRIBUTE_QUALITY, quality);
                encoder.putEnd(14, ATTRIBUTE_EVENT);
                byte[] data = encoder.getData();
                connection.send(data, 0, data.length);
            } catch (Exception e) {
                // A failed send marks the scale done with newFileName still null and stops, which
                // wakes resize.
                out("scaleImage(): " + e);
                scaleDone = true;
                stop();
            }
        }
    }
}
