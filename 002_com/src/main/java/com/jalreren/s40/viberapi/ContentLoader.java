package com.jalreren.s40.viberapi;

import org.bouncycastle.crypto.digests.MD5Digest;
import com.jalreren.s40.data.PictureMessage;
import com.jalreren.s40.data.ViberDataManager;
import com.jalreren.s40.codec.HexCodec;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;

import java.io.IOException;
import java.util.Vector;

/**
 * Class for uploading/downloading the content to/from the server.
 * 
 */
final class ContentLoader {
	
	private ContentLoader() {}
	
	public interface IUploadContent {
		/**
		 * Retrieves the absolute path to the content.
		 * @return the absolute path to the content
		 */
		public String getContentPath();
		
		/**
		 * Notifies the content entity about the completed upload. The entity
		 * stores the object id and the status of the content.
		 * @param objectId the object id of the uploaded content
		 */
		public void uploadComplete(long objectId);
		/**
		 * Notifies the content entity about the upload failure.
		 */
		public void uploadFailed();
		
		/**
		 * Sets the content path for the compressed content
		 * @param cmprPath
		 */
		public void setCompressedContentPath(String cmprPath);
		
		/**
		 * Checks if this content is still being uploaded
		 */
		public boolean isUploading();
		/**
		 * Sets the number of bytes of the content that have been uploaded
		 */
		public void setUploadedContentSize(int size);
		/**
		 * Returns the number of bytes of the content that have been uploaded
		 */
		public int getUploadedContentSize();
		/**
		 * Returns the sequence number for this upload request
		 */
		public long getContentSequence();
		/**
		 * Returns the type of the content to upload. If the content type is
		 * an image (1) then a thumbnail of the image is prepared
		 */
		public int getContentType();
	};
	
	private static final int UPLOADING_CHUNK_SIZE = 32 * 1024;// 32K
	
	private Vector uploadingContent = new Vector();
	private boolean isUploading = false;
	private Thread uploadingThread = null;
	
	private Vector downloadingContent = new Vector();
	private boolean isDownloading = false;
	private Thread downloadingThread = null;
	private boolean stop = false;
	
	/**
	 * Volatile so that a thread reading a non-null instance outside the lock sees a fully
	 * constructed object.
	 */
	private static volatile ContentLoader instance = null;
	static Class loaderClass;
	
	/**
	 * Double-checked lazy creation that locks on the class object; a failed lookup of the class
	 * becomes a NoClassDefFoundError.
	 */
	public static ContentLoader getInstance() {
	if (instance == null) {
		Class clazz = loaderClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("com.jalreren.s40.viberapi.ContentLoader");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			loaderClass = clazz;
		}
		synchronized (clazz) {
			if (instance == null) {
				instance = new ContentLoader();
			}
		}
	}
	return instance;
	}
	
	/**
	 * The stop flag is permanent: after this call both worker loops exit and no new work runs,
	 * even if upload or download is called again.
	 */
	public void stop() {
		stop = true;
		
		// Pending items are copied out under the lock and notified after it is released, so
		// callbacks never run while the queue is locked.
		IUploadContent loads[] = null;
		synchronized (uploadingContent) {
			if (!uploadingContent.isEmpty()) {
				loads = new IUploadContent[uploadingContent.size()];
				uploadingContent.copyInto(loads);
				uploadingContent.removeAllElements();
			}
		}
		if (loads != null) {
			for (int i=0; i < loads.length; i++) {
				if (loads[i] != null) {
					loads[i].uploadFailed();
				}
			}
		}
		
		IDownloadContent downloads[] = null;
		synchronized (downloadingContent) {
			if (!downloadingContent.isEmpty()) {
				downloads = new IDownloadContent[downloadingContent.size()];
				downloadingContent.copyInto(downloads);
				downloadingContent.removeAllElements();
			}
		}
		if (downloads != null) {
			for (int i=0; i < downloads.length; i++) {
				if (downloads[i] != null) {
					// Items dropped by stop fail with reason 2, the same code used for unexpected
					// exceptions during a download.
					downloads[i].downloadFailed(2);
				}
			}
		}
	}
	
	public void upload(final IUploadContent content) {
		if (content != null) {
			synchronized (uploadingContent) {
				uploadingContent.addElement(content);
				// A new worker starts only when none is alive; the flag is cleared by the worker
				// itself under the same lock once the queue is empty.
				if (!isUploading || uploadingThread == null || !uploadingThread.isAlive()) {
					isUploading = true;
					uploadingThread = new Thread() {
						public void run() {
							uploadContent();
						}
					};
					uploadingThread.start();
				}
			}
		}
	}
	
	public void cancelUploading(final IUploadContent content) {
		if (content != null) {
			synchronized (uploadingContent) {
				// The index is not adjusted after a removal, so of two adjacent equal entries the
				// second is skipped.
				for (int i=0; i < uploadingContent.size(); i++) {
					IUploadContent loading = (IUploadContent)uploadingContent.elementAt(i);
					if (content.equals(loading)) {
						uploadingContent.removeElementAt(i);
						loading.uploadFailed();
					}
				}
			}
		}
	}
	
	private void out(String msg) { 
		Logger.print("ContentLoader: " + msg); 
	}
	
	/**
	 * Worker loop: takes the oldest entry, uploads it and reports the result, until the queue is
	 * empty or stop is set.
	 */
	final void uploadContent() {
		while (!stop) {
			IUploadContent upload = null;
			synchronized (uploadingContent) {
				if (uploadingContent.isEmpty()) {
					isUploading = false;
					return;
				}
				upload = (IUploadContent)uploadingContent.elementAt(0);
				uploadingContent.removeElement(upload);
			}
			if (upload != null) {
				String contentPath = null;
				String thumbPath = null;
				long objectId = 0L;
				switch (upload.getContentType()) {
				// Image path: the thumbnail is made from the original file, then the compressed
				// copy is uploaded in resumable chunks.
				case 1: 
					// get thumbnail before the image gets compressed
					thumbPath =  MediaContentHelper.prepareImageForSendingThumbnail(upload.getContentPath());
					if (thumbPath != null && thumbPath.length() > 0) {
						out("try to get thumbnail");
						// This cast assumes every image upload is a MessageRequest whose message
						// is a PictureMessage; any other type throws ClassCastException and ends
						// the worker thread.
						PictureMessage tmpMsg = (PictureMessage)((ViberAPIImplementation.MessageRequest)upload).getMessage();
						tmpMsg.setThumbnailURL(thumbPath);
						ViberDataManager.getInstance().messageUpdated(tmpMsg);
						out("thumbnail setted");
					}					
					
					// there is new compressed content: upload it
					contentPath = MediaContentHelper.prepareImageForSending(upload.getContentPath());
					if (contentPath != null && contentPath.length() > 0) {
						upload.setCompressedContentPath(contentPath);
						if (checkUploadingStatus(upload)) {						
							objectId = uploadContentChunks(upload);
						}
					}
					break;

				case 2:
                    contentPath = upload.getContentPath();
					// Type 2 goes to the photo service as one single request, with no resume
					// support.
					objectId = uploadPhotoContent(upload);					
					break;

				default:
					break;
				}
				
				// Zero object id means failure; a parse error of the server id also leaves it at
				// zero.
				if(objectId != 0) {
					upload.uploadComplete(objectId);
				} else {
					upload.uploadFailed();
				}
			}
		}
	}
	
	/**
	 * Calculate MD5 checksum
	 * 
	 * @param array raw data to process
	 * @return string result
	 */
	private String getMD5Checksum(byte[] array) {
		String digest = null;
		
		if(array != null && array.length > 0) {
			MD5Digest md5Digest = new MD5Digest();
			md5Digest.update(array, 0, array.length);
			
			byte[] res = new byte[md5Digest.getDigestSize()];
			md5Digest.doFinal(res, 0);
			
			digest = HexCodec.getInstance().bytesToHex(res);
		}
		
		return digest;
	}
	
	/**
	 * Checks status of uploading content.
	 * In case size of uploaded content is 0 don't check the status.
	 * Requests number of uploaded bytes and updates the uploading content if it must be reuploaded.
	 */
	private boolean checkUploadingStatus(IUploadContent content) {
		boolean isOk = false;
		
		if(content != null) {
			int size = content.getUploadedContentSize();
			if(size > 0) {
				HttpsRequest request = new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_IS_OK);
				request.addParameter("udid", GeneralInfoHelper.getUDID());
				request.addParameter("seq", Long.toString(content.getContentSequence()));
				request.addParameter("size", Integer.toString(content.getUploadedContentSize()));
				
				try {
					XMLParser parser = new XMLParser(request.sendRequest("GET"));
					String status = parser.getSingleNodeValue("status");
					
					if(status != null) {
						if(!status.equalsIgnoreCase("1")) {
							size = 0;
							content.setUploadedContentSize(size);
						}
						isOk = true;
					}
				} catch (Exception e) {
					System.out.println("ContentLoader: failed to check content status: " + e);
				}
			} else {
				isOk = true;
			}
		}
		
		return isOk;
	}
	
	/**
	 * Mechanism to be able to continue uploading after network failure.
	 * Uploads the content chunk by chunk starting at the already uploaded size.
	 */
	private long uploadContentChunks(IUploadContent content) {
		long res = 0;
		
		if(content != null) {
			// The whole file is read into memory; null data ends the upload with a zero result.
			byte[] data = MediaContentHelper.getFileData(content.getContentPath());
			if (data == null) {
				return res;
			}
			String checksum = getMD5Checksum(data);
			int offset = content.getUploadedContentSize();
			String udid = GeneralInfoHelper.getUDID();
			long seq = content.getContentSequence();
			String filename = MediaContentHelper.getFileName(content.getContentPath());
			String filetype = MediaContentHelper.getFileExtension(content.getContentPath());
			
			while(!stop && content.isUploading()) {
				// set up amount bytes to upload for one piece
				int chunk = UPLOADING_CHUNK_SIZE;
				// The last chunk is shortened to what is left, for example 70000 bytes at offset
				// 65536 gives a final chunk of 4464 bytes.
				if(offset + chunk > data.length) {
					chunk = data.length - offset;
				}
				
				// A rejected argument set or failed request gives a null response, which falls
				// into the failure branch below.
				XMLParser response = new XMLParser(uploadNextChunk(data, offset, chunk, checksum, udid, seq, filename, filetype));
				String status = response.getSingleNodeValue("status");
				
				out("uploadContentChunks(): parsed status: " + status);
				// Status "1" means the whole file is stored, "2" means the chunk was accepted and
				// more are expected; anything else aborts.
				if("1".equalsIgnoreCase(status)) {
					try {
						res = Long.parseLong(response.getSingleNodeValue("object_id"));
					} catch (Exception e) {
						out("ContentLoader: failed to retrieve object id: " + e);						
					}
					
					out("uploadContentChunks(): uploded: obj id: " + res);
					return res;
				} else if("2".equalsIgnoreCase(status)){
					// continue: set current offset
					offset += chunk;
					content.setUploadedContentSize(offset);
				} else {
					// failure
					out("uploadContentChunks(): failed uploading");
					return res;
				}				
			}
		}
		
		return res;
	}
	
	/**
	 * Method sent to upload file to server
	 * 
	 * @param data source image data
	 * @param offset data offset
	 * @param chunk chunk size
	 * @param checksum image checksum
	 * @param udid device ID
	 * @return raw result of uploading
	 */
	private String uploadNextChunk(byte[] data, int offset, int chunk, String checksum, String udid, long seq, String filename, String filetype) {
		String res = null;
		
		// When offset equals the data length, nothing is left to send and the method returns null
		// without a request.
		if(data != null && data.length > 0 && offset >= 0 &&offset < data.length && chunk > 0 && offset + chunk <= data.length && 
				checksum != null && checksum.length() > 0 && udid != null && udid.length() > 0 &&
				filename != null && filename.length() > 0 && filetype != null && filetype.length() > 0) {
			
			try {
				HttpsRequest request = new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_UPLOAD);
				request.addParameter("udid", udid);
				request.addParameter("seq", Long.toString(seq));
				request.addParameter("filetype", filetype);
				// Filesize and checksum always describe the whole file, not the chunk, so the
				// server can check the assembled result.
				request.addParameter("filesize", String.valueOf(data.length));
				request.addParameter("checksum", checksum);
				request.addParameter("offset", String.valueOf(offset));
				
				MultipartFormData postData = new MultipartFormData();
				// upload file by chunks
				byte[] writeData = getSubArray(data, offset, chunk);
				postData.appendFile("file", filename, writeData);
				request.setContentType(postData.getContentType());
				request.setContent(postData.getBytes());
				
				res = request.sendRequest("POST");
			} catch (Exception e) {
				Logger.print("ContentLoader: failed to upload a chunk: " + e);
			}
		}
		
		return res;
	}
	
	private byte[] getSubArray(byte[] array, int offset, int length) {
		byte[] res = new byte[length];
		
		for (int i = 0; i < length; i++) {
			res[i] = array[offset + i];
		}
		
		return res;
	}
	
	/**
	 * Interface for the content to download from the server.
	 * 
	 */
	public interface IDownloadContent {
		/**
		 * Retrieves the buket name for the content. If the content is from the photo-service
		 * the bucket name should be null
		 * @return the bucket name for the content
		 */
		public String getBucketName();
		/**
		 * Retrieves the identifier of the content on the server.
		 * @return the identifier for the content file on the server
		 */
		public String getDownloadId();
		/**
		 * Retrieves the file type of the content to download.
		 * @return the file type of the content
		 */
		public String getFileType();
		/**
		 * Retrieves the file name of the content to download.
		 * @return the file name of the content
		 */
		public String getFileName();
		/**
		 * Notifies the entity about succeeded downloading of the content
		 * @param filePath the absolute path to the downloaded file
		 */
		public void downloadComplete(String filePath);
		/**
		 * Notifies the entity about failed downloading of the content
		 */
		public void downloadFailed(int reason);
	}
	
	public void download(final IDownloadContent content) {
		if (content != null) {
			synchronized (downloadingContent) {
				downloadingContent.addElement(content);
				if (!isDownloading || downloadingThread == null || !downloadingThread.isAlive()) {
					isDownloading = true;
					downloadingThread = new Thread() {
						public void run() {
							downloadContent();
						}
					};
					downloadingThread.start();
				}
			}
		}
	}
	
	/**
	 * Same queue protocol as the upload worker, with the download result sent to downloadComplete
	 * or downloadFailed.
	 */
	final void downloadContent() {
		while (!stop) {
			IDownloadContent download = null;
			synchronized (downloadingContent) {
				if (downloadingContent.isEmpty()) {
					isDownloading = false;
					return;
				}
				download = (IDownloadContent)downloadingContent.elementAt(0);
				downloadingContent.removeElement(download);				
			}
			
			if (download != null) {
				// A one-element array used as an out parameter for the failure reason; it stays 0
				// if saving returns an empty path with no exception.
				int[] reason = new int[1];
				String downloadPath = downloadContentToFileSystem(download,reason); 
				if(downloadPath == null || downloadPath.length() == 0) {
					download.downloadFailed(reason[0]);
				} else {
					download.downloadComplete(downloadPath);
				}
			}
		}
	}
	
	/**
	 * Downloads content from the server and saves it to the file system.
	 */
	private String downloadContentToFileSystem(IDownloadContent content,int[] reason) {
		String res = null;
		
		if(content != null && reason != null && reason.length > 0) {
			try {
				HttpsRequest request = null;
				// A null bucket name selects the photo-service endpoint and is also passed to
				// saveImage as the photo flag.
				if(content.getBucketName() != null) {
					request = new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_DOWNLOAD);
					request.addParameter("bucket", content.getBucketName());
				} else {
					request = new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_DOWNLOAD_PHOTO);
				}
				request.addParameter("object_id", content.getDownloadId());
				request.addParameter("filetype", content.getFileType());
				
				byte[] imgData = request.sendRequestWithByteResponse("GET");
				if(imgData != null && imgData.length != 0) {
					res = MediaContentHelper.saveImage(imgData, content.getFileName(), content.getFileType(), content.getBucketName() == null);
				} else {//this means that no data was received from server
					reason[0] = 3;
				}
			} catch (ViberBadResponseException e) {
				reason[0] = 3;
			} catch (IOException e) {
				reason[0] = 1;
			} catch (Exception e) {
				reason[0] = 2;
			}
		}		
		
		return res;
	}
	
	/**
	 * Uploads content to the photo-service.
	 */
	private long uploadPhotoContent(IUploadContent content) {
		long res = 0;
		byte[] data = MediaContentHelper.getFileData(content.getContentPath());
		HttpsRequest request = new HttpsRequest(ApiConstants.VIBER_HTTPREQUEST_UPLOAD_PHOTO);
		
		if(request != null) {
			request.addParameter("udid", GeneralInfoHelper.getUDID());
			if(data != null) {
				request.addParameter("filetype", MediaContentHelper.getFileExtension(content.getContentPath()));
				request.addParameter("filesize", Integer.toString(data.length));
				request.addParameter("checksum", getMD5Checksum(data));
				
				MultipartFormData rawData = new MultipartFormData();
				rawData.appendFile("file", MediaContentHelper.getFileName(content.getContentPath()), data);
				request.setContentType(rawData.getContentType());
				request.setContent(rawData.getBytes());
			} else {
				request.addParameter("filetype", "");
				request.addParameter("filesize", "0");
				request.addParameter("checksum", "");
			}
	
			try {
				XMLParser response = new XMLParser(request.sendRequest("POST"));
				String status = response.getSingleNodeValue("status");
				
				if("1".equalsIgnoreCase(status)) {
					res = Long.parseLong(response.getSingleNodeValue("object_id"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}	
}
