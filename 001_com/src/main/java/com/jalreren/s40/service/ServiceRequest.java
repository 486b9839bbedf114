package com.jalreren.s40.service;

import com.nokia.mid.s40.codec.DataEncoder;
import com.nokia.mid.s40.io.LocalMessageProtocolConnection;

class ServiceRequest {

	
	private final ImageScalingService service;

    protected String filename;
    protected int quality;
    /**
     * Null while pending; sendRequest skips execute for a request that already has a result.
     */
    protected String result;
    protected short transId;

    private boolean busy;

    ServiceRequest(ImageScalingService svc, String filename, int quality) {
        service = svc;
        this.filename = null;
        this.quality = -1;
        this.result = null;
        this.transId = -1;
        this.busy = false;

        this.filename = ImageScalingService.stripFilePrefix(svc, filename);
        this.quality = quality;
        this.transId = ImageScalingService.takeTransId(svc);
    }

    final short getTransId() { return transId; }

    protected final synchronized void setBusy(boolean b) {
        busy = b;
    }

    public final synchronized boolean isBusy() {
        return busy;
    }

    /**
     * notify wakes one thread waiting on this request, such as the subclass's wait loop.
     */
    public final synchronized void setResult(String newResult) {
        result = newResult;
        setBusy(false);
        notify();
    }

    public final String getResult() {
        return result;
    }

    /**
     * No Cancel is sent for a request with a negative id or one that already has a result; the
     * request's own result and busy flag are left untouched.
     */
    public final void cancel() {
        if (transId < 0) {
            return;
        }

        if (result != null) {
            return;
        }

        LocalMessageProtocolConnection connection = service.getMessageConnection();
        ImageScalingService.logMessage(service, "cancel scaling");
        if (connection != null) {
            try {

                DataEncoder encoder = new DataEncoder("Conv-BEB");
                encoder.putStart(14, "event");
                encoder.put(13, "name", "Cancel");
                encoder.put(5, "trans_id", transId);
                encoder.putEnd(14, "event");

                byte[] data = encoder.getData();
                connection.send(data, 0, data.length);

            } catch (Exception e) {
                ImageScalingService.logMessage(
                		service,
                    "cancel scaling(): " + e);
            }
        }
    }

    /**
     * When both ids are positive, as every id from nextTransId is, requests match by id alone;
     * otherwise they match by filename and quality.
     */
    public boolean equals(Object o) {
        ServiceRequest object = (ServiceRequest)o;

        if (object == null) {
            return false;
        }
        if (object.transId > 0 && transId > 0) {
            return object.transId == transId;
        }

        return object.filename.equals(filename) && object.quality == quality;
    }

    /**
     * The base request sends nothing and yields null.
     */
    protected String execute() {
        return null;
    }
	
}
