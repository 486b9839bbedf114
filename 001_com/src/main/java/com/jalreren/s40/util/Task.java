/*
 * Runnable that carries a name, a category and details, which TaskWorker passes to
 * Logger.describeError when the task throws.
 */
package com.jalreren.s40.util;

public interface Task extends Runnable {
   public abstract String getName();

   public abstract String getCategory();

   public abstract String getDetails();
}
