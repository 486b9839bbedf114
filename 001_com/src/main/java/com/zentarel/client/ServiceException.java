/*
 * Checked exception whose message is the status name a contacts request returned.
 */
package com.zentarel.client;

public final class ServiceException extends Exception {
	public ServiceException(String name, int key) {
		super(name);
	}
}
