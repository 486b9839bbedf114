/*
 * Callback contract for a queued download: it supplies server identifiers and receives a local
 * path or an error code.
 */
package com.jalreren.s40.api;

public interface DownloadItem
{
	public void onResult(String path);
	public void onError(int code);
	
	public String getBucket();
	public String getObjectId();
	public String getFileType();
	public String getName();
}
