/*
 * Runs doWork repeatedly at minimum priority until running is cleared. Interrupts only send the
 * loop back to its flag check, other errors go to onError, which stops the loop by default, and
 * finishIteration runs after every pass.
 */
package unnamed;

import java.io.IOException;

public abstract class LoopThread extends Thread {
  boolean running = false;
  
  protected abstract void doWork() throws IOException, InterruptedException;
  
  protected void onError(Throwable error) {
    requestStop();
  }
  
  protected abstract void finishIteration();
  
  protected void requestStop() {
    running = false;
  }
  
  public void run() {
    setPriority(MIN_PRIORITY);
    running = true;
    
    while (running) {
      try {
        doWork();
        
      } catch (InterruptedException e) {
        /* interrupted: loop re-checks the running flag */
      } catch (Throwable t) {
        onError(t);
        
      } finally {
        finishIteration();
      }
    }
  }
}
