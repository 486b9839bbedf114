// Stand-in for the map library's ServiceError: a failed search, routing or map service request.
package com.nokia.maps.common;

public class ServiceError extends Exception {
    public ServiceError(String message) {
        super(message);
    }

    /** The code tells the kind of failure; the callers only throw it on. */
    public ServiceError(String message, int code) {
        super(message);
    }
}
