/*
 * Thread started by UpdateChecker that keeps a reference to it. Any Throwable thrown in run is
 * described through Logger and rethrown as a RuntimeException.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.util.Logger;

final class UpdateCheckThread extends Thread
	{
	  private final UpdateChecker checker;

	  UpdateCheckThread(UpdateChecker checker)
	  {
	    this.checker = checker;
	  }

	  @Override
public final void run() {
	    try {
	      // no check is performed here
	    }
	    catch (Throwable e) {
	      throw new RuntimeException(Logger.describeError(e, "UpdateChecker", "UpdateChecker", "Unhandled Excpetion occured during checkUpdates."));
	    }
	  }
	}
