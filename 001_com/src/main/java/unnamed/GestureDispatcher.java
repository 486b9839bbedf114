/*
 * Turns canvas pointer callbacks into deferred calls on layer tile filters. Each callback stores
 * the event type and position in one PointerPosition and schedules this Runnable through
 * TouchState: press and release at once, the first drag move after 50 ms. run offers the event to
 * the layers in getLayers order until a filter handles it, and repaints when one does. Press (1)
 * goes to isLoaded, release (2) and drag end (4) to isVisible, and drag (3) to isCached. During a
 * drag, run reschedules itself every 50 ms and sends a type 4 end after ten runs with no new move.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import com.norvedex.view.Layer;

public final class GestureDispatcher implements Runnable {
     private LayerList dispatcher;
     private TouchState scheduler;
     private Canvas canvas;
     private RunnableTask timerTask;
     /**
      * Latest event type and position. Later moves overwrite it, so a run sees only the newest
      * position.
      */
     private PointerPosition state = new PointerPosition();
     /**
      * Runs since the last dispatched drag that had no new move.
      */
     private int tickCount = 0;
     /**
      * True while a drag is being reported. The filter switch sets it for a drag and clears it for
      * the other types.
      */
     private boolean dragging = false;
     /**
      * Set by onPointerDragged and cleared after each dispatch, so true means a move arrived since
      * the last dispatch.
      */
     private boolean gestureEnded = false;
     public GestureDispatcher(Canvas canvas, TouchState scheduler, LayerList dispatcher) {
          this.canvas = canvas;
          this.scheduler = scheduler;
          this.dispatcher = dispatcher;
     }

     public final void run() {
          GestureDispatcher self = this;

          boolean repaint;
          scan: {
               boolean handled;
               // Dispatches when a new move is waiting or no drag is active.
               if(this.gestureEnded || !this.dragging) {
                    handled = false;
                    if(!handled) {
                         int ignored = this.state.eventType;
                         ignored = self.state.position.getX();
                         ignored = self.state.position.getY();
                         Layer[] layers = this.dispatcher.getLayers();

                         // Stops at the first layer whose filter returns true; layers without a
                         // filter are skipped.
                         for(int i = 0; !handled && i < layers.length; ++i) {
                              Layer layer;
                              if((layer = layers[i]).getTileFilter() != null) {
                                   switch(self.state.eventType) {
                                   case 1:
                                        self.dragging = false;
                                        handled = layer.getTileFilter().isLoaded(self.state.position.getX(), self.state.position.getY());
                                        break;
                                   case 2:
                                   case 4:
                                        self.dragging = false;
                                        self.tickCount = 0;
                                        handled = layer.getTileFilter().isVisible(self.state.position.getX(), self.state.position.getY());
                                        break;
                                   case 3:
                                        self.dragging = true;
                                        handled = layer.getTileFilter().isCached(self.state.position.getX(), self.state.position.getY());
                                   }
                              }
                         }

                         self.gestureEnded = false;
                         // Only a drag keeps the 50 ms cycle going.
                         if(self.dragging) {
                              self.timerTask = self.scheduler.schedule(self, 50L);
                         }
                    }

                    repaint = handled;
                    break scan;
               }

               // Keep reporting the drag for a few ticks, then end it
               ++self.tickCount;
               // With no new move, runs 1 to 9 only reschedule and repaint. The tenth run ends the
               // drag, about 500 ms after the last dispatched move.
               if((long)self.tickCount < 10L) {
                    self.state.eventType = 3;
                    self.timerTask = self.scheduler.schedule(self, 50L);
                    repaint = true;
                    break scan;
               }

               self.gestureEnded = true;
               self.tickCount = 0;
               // Type 4 takes the same isVisible path as a release and clears dragging, which
               // stops the rescheduling.
               self.state.eventType = 4;
               handled = false;
               if(!handled) {
                    int ignored = this.state.eventType;
                    ignored = self.state.position.getX();
                    ignored = self.state.position.getY();
                    Layer[] layers = this.dispatcher.getLayers();

                    for(int i = 0; !handled && i < layers.length; ++i) {
                         Layer layer;
                         if((layer = layers[i]).getTileFilter() != null) {
                              switch(self.state.eventType) {
                              case 1:
                                   self.dragging = false;
                                   handled = layer.getTileFilter().isLoaded(self.state.position.getX(), self.state.position.getY());
                                   break;
                              case 2:
                              case 4:
                                   self.dragging = false;
                                   self.tickCount = 0;
                                   handled = layer.getTileFilter().isVisible(self.state.position.getX(), self.state.position.getY());
                                   break;
                              case 3:
                                   self.dragging = true;
                                   handled = layer.getTileFilter().isCached(self.state.position.getX(), self.state.position.getY());
                              }
                         }
                    }

                    self.gestureEnded = false;
                    if(self.dragging) {
                         self.timerTask = self.scheduler.schedule(self, 50L);
                    }
               }

               repaint = handled;
          }

          if(repaint) {
               this.canvas.repaint();
          }

     }

     private void cancelTimer() {
          if(this.timerTask != null) {
               this.timerTask.cancel();
               this.timerTask = null;
          }

     }

     public final void onPointerDragged(int x, int y) {
          this.gestureEnded = true;
          this.tickCount = 0;
          if(!this.dragging) {
               this.cancelTimer();
               // Only the first move of a drag schedules a run. Later moves just update the
               // position and set the flag that the running cycle picks up.
               this.timerTask = this.scheduler.schedule(this, 50L);
               this.dragging = true;
               this.state.eventType = 3;
          }

          this.state.setPositionX(x);
          this.state.setPositionY(y);
     }

     public final void onPointerPressed(int x, int y) {
          // Cancelling first makes a press replace any drag still in progress.
          this.cancelTimer();
          this.tickCount = 0;
          this.dragging = false;
          this.state.eventType = 1;
          this.state.setPositionX(x);
          this.state.setPositionY(y);
          this.timerTask = this.scheduler.schedule(this, 0L);
     }

     public final void onPointerReleased(int x, int y) {
          this.cancelTimer();
          this.tickCount = 0;
          this.dragging = false;
          this.state.eventType = 2;
          this.state.setPositionX(x);
          this.state.setPositionY(y);
          this.timerTask = this.scheduler.schedule(this, 0L);
     }
}
