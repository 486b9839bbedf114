/*
 * Runs one asynchronous route calculation for RouteRequestImpl and passes the outcome to its
 * listener. The listener is read and cleared before it is called, so it is notified once at most,
 * and a request cancelled beforehand reports nothing. Any Throwable, runtime errors included, goes
 * to onRequestError.
 */
package unnamed;

import com.nokia.maps.routing.RouteListener;

final class RouteRequestThread extends Thread {
    private final RouteRequestImpl request;
    private final RouteRequestImpl calculator;

    RouteRequestThread(RouteRequestImpl calculator, RouteRequestImpl request) {
        this.calculator = calculator;
        this.request = request;
    }

    public final void run() {
        try {
            RouteRequestImpl.runCalculation(calculator);

            final RouteListener listener = RouteRequestImpl.getListener(calculator);
            if (listener != null) {
                RouteRequestImpl.clearListener(calculator);
                listener.onRequestComplete(request, RouteRequestImpl.getRoutes(calculator));
            }
        }
        catch ( final Throwable exception) {
            final RouteListener listener = RouteRequestImpl.getListener(calculator);
            RouteRequestImpl.clearListener(calculator);
            if (listener != null) {
                listener.onRequestError(request, exception);
            }
        }
    }

}
