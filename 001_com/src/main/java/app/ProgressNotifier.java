/*
 * Polls a CountingInputStream every 500 ms and reports whole kilobytes read to a DownloadListener
 * until the stream closes.
 */
package app;

final class ProgressNotifier implements Runnable {
    private final int interval;
    private final DownloadListener listener;
    private final CountingInputStream stream;

    ProgressNotifier(CountingInputStream stream, int interval, DownloadListener listener) {
        this.stream = stream;
        this.interval = 500;
        this.listener = listener;
    }

    public final void run() {
        int kb;
        while (!CountingInputStream.isClosed(this.stream)) {
            synchronized (this) {
                try {
                    // Nothing notifies this monitor, so wait acts as a 500 ms sleep.
                    wait((long) this.interval);
                } catch (InterruptedException e) {
                }
            }
            // Checked again after waiting so that no report follows close.
            if (CountingInputStream.isClosed(this.stream)) {
                return;
            }
            if (CountingInputStream.getCount(this.stream) > 0) {
                // Integer division counts completed kilobytes; for example, 3000 bytes give 2.
                kb = CountingInputStream.getCount(this.stream) / 1024;
            } else {
                kb = 0;
            }
            this.listener.onProgress(kb);
        }
    }
}
