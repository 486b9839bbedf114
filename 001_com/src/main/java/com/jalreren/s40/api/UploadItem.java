/*
 * Contract for a queued upload. ContentLoader reads its path, type, sequence number and resume
 * size, and reports progress, an object id or completion back to it.
 */
package com.jalreren.s40.api;

public interface UploadItem
{
	public void reportDone();
	
	public void setPath(String path);
	public void setProgress(int progress);
	public void setObjectId(long objectId);
	
	public boolean hasMoreChunks();
	
	public long getSeq();
	public int getSize();
	public String getPath();
	public int getType();
	public boolean isLocal();
}
