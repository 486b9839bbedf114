/*
 * Moves media files to and from the server in the background, through one lazily created singleton
 * with one worker thread for each direction. Callers enqueue UploadItem or DownloadItem objects,
 * and the matching queue method starts a worker when none is running. The worker drains its queue
 * in order and clears its busy flag under the queue lock before it exits. A download ends in
 * either a local path or an error code handed to the item. A type 1 upload uses a resumable
 * chunked protocol, and a type 2 upload sends the whole file in one request.
 */
package com.jalreren.s40.api;

import java.io.IOException;
import java.util.Vector;
import com.jalreren.s40.codec.HexCodec;
import org.bouncycastle.crypto.digests.MD5Digest;
import com.jalreren.s40.data.DataManager;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.viberapi.GeneralInfoHelper;

final class ContentLoader
{
	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built object.
	 */
	private static volatile ContentLoader instance = null;
	
	/**
	 * Pending uploads in order. This list's monitor also guards uploading and uploadThread, for
	 * both queueUpload and processUploads; the download fields below follow the same arrangement.
	 */
	private Vector uploadQueue = new Vector();
	private boolean uploading = false;
	private Thread uploadThread = null;
	
	private Vector downloadQueue = new Vector();
	private boolean downloading = false;
	private Thread downloadThread = null;
	
	private boolean active = false;
	/**
	 * UploadThread reads this through getSettings to fetch localized error text.
	 */
	private Localizer config = AppContext.getInstance().getLocalizer();

	
	private ContentLoader()
	{
		// Private constructor to prevent direct creation
	}
	

	/**
	 ******************************************************************************************
	 * Gets the only existing instance of this content loading class.
	 ******************************************************************************************
	**/
	public static ContentLoader getInstance()
	{
		// The unlocked check skips locking once the instance exists. The second check, made under
		// the class lock, stops two threads that both saw null from creating two instances.
		if (instance == null)
		{
			synchronized(ContentLoader.class)
			{
				if (instance == null)
				{
					instance = new ContentLoader();
				}	
			}
		}
		return instance;
	}
	
	public final void queueUpload(UploadItem item)
	{
		if (item != null)
		{
			synchronized(uploadQueue)
			{
				uploadQueue.addElement(item);
				// No new thread is started when the current worker is flagged busy and still
				// alive. The isAlive check matters because a worker that dies from an exception
				// never clears uploading, and without the check the queue would never be drained
				// again.
				if (uploading && uploadThread != null && uploadThread.isAlive()) return;
				else
				{
					uploading = true;
					uploadThread = new UploadThread(this);
					uploadThread.start();	
				}
			}
		}
	}

	/**
	 * Removes waiting items equal to the given one and calls reportDone on each removed item. An
	 * item the worker has already dequeued is not affected.
	 */
	public final void cancelUpload(UploadItem item)
	{
		if (item != null)
		{
			synchronized(uploadQueue)
			{
				for (int i = 0; i < uploadQueue.size(); ++i)
				{
					UploadItem each = (UploadItem)(uploadQueue.elementAt(i));
					if (item.equals(each))
					{
						uploadQueue.removeElementAt(i);
						each.reportDone();
					}
				}
			}
		}
	}
	
	private static void log(String string)
	{
		Logger.log("INFO", new StringBuffer().append("ContentLoader: ").append(string).toString());
	}
	
	/**
	 * Returns the MD5 of the whole buffer as hex text, or null when the data is null or empty.
	 */
	private static String computeChecksum(byte[] data)
	{
		String string = null;
		if (data != null && data.length > 0)
		{
			MD5Digest digest = new MD5Digest();
			digest.update(data, 0, data.length);
			byte[] checksum = new byte[16];
			digest.doFinal(checksum, 0);
			HexCodec.getInstance();
			string = HexCodec.bytesToHex(checksum);
		}
		return string;
	}
	
								 
	/**
	 * Posts bytes offset to offset+size-1 as one multipart part, with the total file size, the
	 * checksum and the offset as parameters. It returns the raw response, or null when any
	 * argument is empty or out of range or the request throws. For example, a 70000-byte file at
	 * offset 65536 with size 4464 sends the last chunk.
	 */
	private String uploadNextChunk(byte[] data, int offset, int size, String checksum, String deviceId, long seqNum, String fileName, String ext)
	{
		String string = null;
		if (data != null && data.length > 0 && offset >= 0 && offset < data.length && size > 0 && offset+size <= data.length &&
			checksum != null && checksum.length() > 0 && deviceId != null && deviceId.length() > 0 &&
			fileName != null && fileName.length() > 0 && ext != null && ext.length() > 0)
		{
		  try
		  {
			  HttpRequest request = new HttpRequest(ApiUrls.FILE_UPLOAD_URL);
			  request.addParam("udid", deviceId);
			  request.addParam("seq", Long.toString(seqNum));
			  request.addParam("filetype", ext);
			  request.addParam("filesize", String.valueOf(data.length));
			  request.addParam("checksum", checksum);
			  request.addParam("offset", String.valueOf(offset));
				
			  MultipartBody body = new MultipartBody();
			  
			  // Prepare chunk array
			  byte[] chunk = new byte[size];
			  for (int x = 0; x < size; ++x)
			  {
				  chunk[x] = data[offset+x];
			  }
			  body.addPart("file", fileName, chunk);
				
			  request.setContentType("multipart/form-data; boundary=xxbe739d6d623941fbxx");
			  request.setBody(body.toBytes());
			  string = request.execute("POST");
		  }
		  catch(Exception exception)
		  {
			  Logger.describeError(exception, "ContentLoader", "uploadNextChunk");
		  }
		}
		return string;
	}
	
	public final void queueDownload(DownloadItem item)
	{
		if (item != null)
		{
			synchronized(downloadQueue)
			{
				downloadQueue.addElement(item);
				if (downloading && downloadThread != null && downloadThread.isAlive()) return;
				else
				{
					downloading = true;
					downloadThread = new DownloadThread(this);
					downloadThread.start();
				}
			}	
		}
	}
	
	/**
	 * Returns the local path of the downloaded file. On failure outStatus[0] is set to 3 for a
	 * null result, a missing file or a StorageException, to 1 for an IOException, and to 2 for any
	 * other exception. A non-null bucket selects the file URL, otherwise the photo URL is used.
	 */
	private static String fetchContent(DownloadItem item, int[] outStatus)
	{
		String string = null;
		if (item != null && outStatus != null && outStatus.length > 0)
		{
			try
			{
				HttpRequest request = null;
				if (item.getBucket() != null)
				{
					request = new HttpRequest(ApiUrls.FILE_DOWNLOAD_URL);
					request.addParam("bucket", item.getBucket());
				}
				else
				{
					request = new HttpRequest(ApiUrls.PHOTO_DOWNLOAD_URL);
				}
				request.addParam("object_id", item.getObjectId());
				request.addParam("filetype", item.getFileType());
				string = request.download(item);
				// A returned path whose file cannot be found counts as a storage failure.
				if (string == null || !MediaContentHelper.isFileExists(string))
				{
					outStatus[0] = 3;
				}
			}
			catch (StorageException sEx)
			{
				outStatus[0] = 3;
			}
			catch (IOException ioEx)
			{
				outStatus[0] = 1;
			}
			catch (Exception ex)
			{
				outStatus[0] = 2;
			}
		}
		return string;
	}
	
	/**
	 * Sends the whole file in one multipart POST and returns the object_id that comes with status
	 * 1. It returns 0 for any other status, for an unparsable id, or when the request throws. If
	 * the file cannot be read, the request goes out with an empty type, a zero size and no body
	 * set.
	 */
	private long uploadWhole(UploadItem item)
	{
		long objectId = 0;
		byte[] data = MediaContentHelper.getFileData(item.getPath());
		
		HttpRequest request = new HttpRequest(ApiUrls.PHOTO_UPLOAD_URL);
		request.addParam("udid", GeneralInfoHelper.getUDID());
		if (data != null)
		{
			request.addParam("filetype", MediaContentHelper.getFileExtension(item.getPath()));
			request.addParam("filesize", Integer.toString(data.length));
			request.addParam("checksum", computeChecksum(data));
		  
			MultipartBody body = new MultipartBody();
			body.addPart("file", MediaContentHelper.getFileName(item.getPath()), data);
  		  
			request.setContentType("multipart/form-data; boundary=xxbe739d6d623941fbxx");
			request.setBody(body.toBytes());		    
		}
		else
		{
			request.addParam("filetype", "");
			request.addParam("filesize", "0");
			request.addParam("checksum", "");
		}
		
		try
		{
			XmlParser parser = new XmlParser(request.execute("POST"));
			if ("1".equalsIgnoreCase(parser.getSingleNodeValue("status")))
			{
				objectId = Long.parseLong(parser.getSingleNodeValue("object_id"));		
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return objectId;
	}
	
	static Localizer getSettings(ContentLoader loader)
	{
		return loader.config;
	}
	
	/**
	 * Runs on the DownloadThread and takes one item at a time from the head of the queue. The
	 * network work happens outside the lock, so queueDownload can keep adding items. The empty
	 * check and the clearing of downloading share queueDownload's lock, so an item added as the
	 * loop ends always gets a new thread.
	 */
	static void processDownloads(ContentLoader loader)
	{
		while(true)
		{
			DownloadItem item = null;
			
			synchronized(loader.downloadQueue)
			{
				if (loader.downloadQueue.isEmpty())
				{
					loader.downloading = false;
					return;
				}
				else
				{
					item = (DownloadItem)(loader.downloadQueue.elementAt(0));
					loader.downloadQueue.removeElement(item);
				}	
			}
			
			if (item != null)
			{
				// This one-slot array lets fetchContent return a path and an error code together.
				int[] outStatus = new int[]{ 0 };
				String path = fetchContent(item, outStatus);
				if (path != null && path.length() != 0)
				{
					item.onResult(path);
				}
				else
				{
					item.onError(outStatus[0]);
				}
			}
		}
	}
	
	/**
	 * The same draining loop as processDownloads. Type 1 items go through image preparation, a
	 * resume check, a chunked upload and thumbnail handling. Type 2 items are sent whole. Any
	 * other type uploads nothing and so receives reportDone.
	 */
	static void processUploads(ContentLoader loader)
	{
		while(true)
		{
			UploadItem item = null;
			
			synchronized(loader.uploadQueue)
			{
				if (loader.uploadQueue.isEmpty())
				{
					loader.uploading = false;
					return;
				}
				else
				{
					item = (UploadItem)(loader.uploadQueue.elementAt(0));
					loader.uploadQueue.removeElement(item);
				}
			}
			
			if (item != null)
			{
				long objectId = 0;
				
				switch (item.getType())
				{
					case 1:
					{
						// A type 1 item must be a SendMessageTask carrying a PictureMessage.
						// Otherwise the cast throws, the worker ends, and UploadThread shows the
						// error screen.
						PictureMessage message = (PictureMessage)(((SendMessageTask)(item)).getMessage());

						// Uploading image: full size
						String url;
						if (!item.isLocal())
						{
							url = MediaContentHelper.prepareImageForSending(item.getPath());
						}
						else
						{
							url = item.getPath();
						}
						if (url != null && url.length() > 0)
						{
							item.setPath(url);
							// Chunks are sent only when the resume check succeeds. A failed check
							// leaves objectId at 0, so the item is reported done.
							if (checkUploadStatus(item))
							{
								objectId = loader.uploadContentChunks(item);
							}
						}
						
						// Uploading image: thumbnail
						String thumb = message.getThumbnailUrl();
						// This runs whether or not the upload succeeded. A missing or deleted
						// thumbnail is rebuilt from the item's current path, and a non-empty one
						// is stored on the message and passed to DataManager.onMessageSent.
						if (thumb == null || !MediaContentHelper.isFileExists(thumb))
						{
							thumb = MediaContentHelper.prepareImageForSendingThumbnail(item.getPath());
						}
						if (thumb != null && thumb.length() > 0)
						{
							log("try to get thumbnail");
							message.setThumbnailUrl(thumb);
							DataManager.getInstance().onMessageSent(message);
							log("thumbnail setted");
						}
						// The stored image is kept when url is null.
						if(url != null && !url.equals(message.getImageUrl()))
						{
						   MediaContentHelper.removeFromViberDir(message.getImageUrl());								
						}
						break;
					}
					case 2:
					{
						item.getPath();
						objectId = loader.uploadWhole(item);
						break;
					}
				}
				
				// Hand over the uploaded object id, or finish the item when nothing was uploaded
				if (objectId != 0)
				{
					item.setObjectId(objectId);
				}
				else
				{
					item.reportDone();
				}
			}
		}
	}	
	
	/**
	 * Asks the server about an upload that has already sent item.getSize() bytes. Any non-null
	 * status allows the upload, and a status other than "1" first calls setProgress(0). A size of
	 * 0 skips the query and returns true. A missing status, a request failure or a null item
	 * returns false.
	 */
	private static boolean checkUploadStatus(UploadItem item)
	{
		boolean ok = false;
		if (item != null)
		{
			int size = item.getSize();
			if (size > 0)
			{
				HttpRequest request = new HttpRequest(ApiUrls.VERIFY_CHUNK_UPLOAD_URL);
				request.addParam("udid", GeneralInfoHelper.getUDID());
				request.addParam("seq", Long.toString(item.getSeq()));
				request.addParam("size", Integer.toString(item.getSize()));
				String status = null;
				try
				{
					XmlParser parser = new XmlParser(request.execute("GET"));
					status = parser.getSingleNodeValue("status");
					if (status != null)
					{
						if (!status.equalsIgnoreCase("1"))
						{
							item.setProgress(0);
						}
						ok = true;
					}
				}
				catch (Exception exception)
				{
					Logger.describeError(exception, "ContentLoader", "checkUploadingStatus");
				}
			}
			else ok = true;
		}
		return ok;
	}
	
	/**
	 * Sends 32768-byte chunks, starting at item.getSize(), while hasMoreChunks is true. A reply of
	 * status 2 moves the offset and progress forward. Status 1 ends the upload and yields
	 * object_id. Any other reply stops the loop. The result is 0 unless status 1 arrived with a
	 * parsable id.
	 */
	private long uploadContentChunks(UploadItem item)
	{
		long objectId = 0;
		if (item != null)
		{
			// Just open the file
			byte[] data = MediaContentHelper.getFileData(item.getPath());
			String checksum = computeChecksum(data);
			
			// Define all the variables
			int chunkSize = 32768;
			int offset = item.getSize();
			String deviceId = GeneralInfoHelper.getUDID();
			long seqNum = item.getSeq();
			String fileName = MediaContentHelper.getFileName(item.getPath());
			String ext = MediaContentHelper.getFileExtension(item.getPath());
			
			// Transfer data to the server, as long as there is more content
			while (data != null && item.hasMoreChunks())
			{
				// Shrinks the last chunk to the bytes left. With 70000 bytes at offset 65536,
				// chunkSize becomes 4464, and it stays that size from then on.
				if (offset + chunkSize > data.length)
				{
					chunkSize = data.length - offset;
				}
				
				// A null response, including the one for a zero-size chunk once offset reaches the
				// end of the data, gives a parser with no root. The status is then null, and the
				// loop ends in the failure branch.
				XmlParser parser = new XmlParser(uploadNextChunk(data, offset, chunkSize, checksum, deviceId, seqNum, fileName, ext));
				String status = parser.getSingleNodeValue("status");
				log(new StringBuffer().append("uploadContentChunks(): parsed status: ").append(status).toString());
				
				if ("1".equalsIgnoreCase(status))
				{
					try
					{
						objectId = Long.parseLong(parser.getSingleNodeValue("object_id"));
					}
					catch (Exception exception)
					{
						log(new StringBuffer().append("ContentLoader: failed to retrieve object id: ").append(exception).toString());
					}
					log(new StringBuffer().append("uploadContentChunks(): uploded: obj id: ").append(objectId).toString());
					break;
				}
				else if ("2".equalsIgnoreCase(status))
				{					
					offset += chunkSize;
					item.setProgress(offset);	
				}
				else
				{
					log("uploadContentChunks(): failed uploading");
					break;
				}		
			}
		}
		return objectId;
	}
}
