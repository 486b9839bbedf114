package napi;

import java.io.IOException;

/**
 * A factory class for creating OmbClient objects.
 */
public final class ConnectionFactory {
    private ConnectionFactory() {
    }

    /**
     * Creates and returns an OmbClient.
     * <p/>
     * This creation process is
     * is a blocking process and may take some time.
     * <p/>
     * The maximum length of time to acquires session is one minute.
     *
     * @return the connected client
     * @throws ReasonException If the OmbClient can't register
     */

    public static Token connect() throws ReasonException {
        // Gives a 60000 ms budget with 10000 ms between attempts, which allows roughly six
        // attempts.
        return connectWithRetry(60000L, 10000L);
    }

    /**
     * Constructs a new OmbClient instance and tries to open it, retrying
     * until the timeout has passed.
     */
    public static Token connectWithRetry(long timeOutMillis, long retryDelay)
            throws ReasonException {
        OmbClient agent = null;
        long startTimeMillis = System.currentTimeMillis();
        // The timeout is checked only before each attempt, so a slow open can run past
        // timeOutMillis. For example, an attempt started at 59 s still runs to completion.
        while (agent == null
                && (System.currentTimeMillis() - startTimeMillis < timeOutMillis)) {
            try {
                agent = new OmbClient();
                agent.open();
            } catch (IOException e) {
                agent.close();
                agent = null;
                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException e1) {
                }
            }
        }
        if (agent == null) {
            // Running out of time without a connected client is reported as ReasonException code
            // 10.
            throw new ReasonException(10);
        }
        return agent;
    }

    /**
     * Constructs a new OmbClientLegacy instance and tries to open it,
     * retrying for three seconds with a one second delay. The arguments
     * are not used.
     */
    public static OmbClientLegacy connectAgentWithRetry(long timeOutMillis, long retryDelay)
            throws ReasonException {
        OmbClientLegacy agent = null;
        long startTimeMillis = System.currentTimeMillis();
        // Uses a fixed three second budget with one second pauses, so at most about three
        // attempts.
        while (agent == null
                && (System.currentTimeMillis() - startTimeMillis < 3000L)) {
            try {
                agent = new OmbClientLegacy();

                agent.open();
            } catch (IOException e) {
                agent.close();
                agent = null;
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e1) {
                }
            }
        }
        if (agent == null) {
            throw new ReasonException(10);
        }
        return agent;
    }
}
