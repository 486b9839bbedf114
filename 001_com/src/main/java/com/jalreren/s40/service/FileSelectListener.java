/*
 * Receives the outcome of a file pick: a format string, null, or a cancellation.
 */
package com.jalreren.s40.service;

public interface FileSelectListener {
	
	public void onFileSelected(String format);
	
	public void onFileSelectCancelled();

}
