/*
 * Opens a client with the given credentials, retrying for up to 60 seconds with a 10-second pause
 * after each IOException, then checks that it is connected. If no attempt opens, it throws
 * ReasonException with reason 10. A failed check closes the client before rethrowing, so the
 * caller only ever owns a client it actually receives.
 */
package napi;

import java.io.IOException;

public final class ConnectRetry {
    private ConnectRetry() {
    }
    
    public static Token connectWithRetry(final String username, final String password) throws ReasonException {
        OmbClient client = null;
        final long start = System.currentTimeMillis();
        while (client == null && System.currentTimeMillis() - start < 60000L) {
            try {
                (client = new OmbClient(username, password)).open();
            }
            catch (final IOException ex) {
                client.close();
                client = null;
                try {
                    Thread.sleep(10000L);
                }
                catch (final InterruptedException ex2) {}
            }
        }
        if (client == null) {
            throw new ReasonException(10);
        }
        try {
            client.checkConnected();
            return client;
        }
        catch (final ReasonException e) {
            client.close();
            throw e;
        }
    }
}
