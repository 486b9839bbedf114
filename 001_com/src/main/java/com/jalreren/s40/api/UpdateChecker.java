/*
 * Singleton whose private constructor reads the client type, creates a Timer and starts an
 * UpdateCheckThread. The instance is built when UpdateCheckerHolder is first loaded.
 */
package com.jalreren.s40.api;

import com.jalreren.s40.util.AppContext;

import java.util.Timer;

public final class UpdateChecker {
		  private UpdateChecker()
		  {
		    AppContext context = AppContext.getInstance();
		    String clientType = context.getClientType();

		    Timer timer = new Timer();
		    UpdateCheckThread refresh = new UpdateCheckThread(this);
		    refresh.start();
		  }

		  public static UpdateChecker getInstance()
		  {
		    return UpdateCheckerHolder.instance;
		  }

		  /**
		   * Package-private entry that lets UpdateCheckerHolder reach the private constructor.
		   */
		  UpdateChecker(byte b)
		  {
		    this();
		  }
		}
