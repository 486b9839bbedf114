/*
 * Timer task that dismisses its AlertScreen when run; AlertScreen.setTimeout schedules it.
 */
package com.b.a.textfield;

import java.util.TimerTask;

final class DismissTask
        extends TimerTask
{
   private final AlertScreen owner;

   DismissTask(AlertScreen m) {
      super();
      owner = m;
   }

   public final void run() {
      owner.dismiss();
   }
}
