/*
 * Base for background workers that run step repeatedly at minimum priority until halt clears
 * running. An InterruptedException only starts the next pass, any other failure goes to onError,
 * which halts by default, and onStepDone runs after every pass.
 */
package unnamed;

import java.io.IOException;

public abstract class LoopThread extends Thread {

    boolean running;

    protected abstract void step() throws IOException, InterruptedException;

    protected void onError(Throwable t) {
        halt();
    }

    protected abstract void onStepDone();

    protected void halt() {
        running = false;
    }

    public void run() {
        setPriority(MIN_PRIORITY);

        running = true;
        while (running) {
            try {
                step();
            } catch (InterruptedException e) {
                // woken up; check running again
            } catch (Throwable t) {
                onError(t);
            } finally {
                onStepDone();
            }
        }
    }

}
