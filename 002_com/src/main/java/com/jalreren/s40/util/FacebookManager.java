/*
 * Keeps one shared instance that can post a text status to the current user's feed through the
 * Graph API over HTTPS. A post is attempted only when an access token is held, and only an HTTP
 * 200 reply counts as success.
 */
package com.jalreren.s40.util;

import com.sun.lwuit.EncodedImage;
import com.jalreren.s40.viberapi.HttpsRequest;

public class FacebookManager {
	private static final String FACEBOOK_REDIRECT_URL = "http://www.facebook.com/connect/login_success.html";
	private static final String FACEBOOK_OAUTH_URL = "https://www.facebook.com/dialog/oauth";
	
	private static final String FACEBOOK_GRAPHAPI_URL = "https://graph.facebook.com/";
	
	private static final String FACEBOOK_MYID = "me";
	private static final String FACEBOOK_WALLPOST = "/feed";
	
	private static final String FACEBOOK_PARAM_MESSAGE_KEY = "message";
	
	private static final String FACEBOOK_SCOPE = "user_about_me,user_photos,user_status,publish_stream";
	private static final String APPLICATION_ID = "YOUR_FACEBOOK_APP_ID";
	
	private String token = null;
	/**
	 * Joins the Graph API base, the current-user alias and the feed path, so the request targets
	 * the user's own wall.
	 */
	protected String getPostToMyWallUrl() {
		return FACEBOOK_GRAPHAPI_URL + FACEBOOK_MYID + FACEBOOK_WALLPOST;
	}
	private FacebookManager(){
		
	}
	/**
	 * The holder class creates the instance on the first getInstance call, and the JVM's class
	 * initialization makes that creation happen once even across threads.
	 */
	private static class FacebookManagerHolder{
		public static FacebookManager instance = new FacebookManager();
	}
	public static FacebookManager getInstance(){
		return FacebookManagerHolder.instance;
	}
	public boolean authenticate(){
		return false;
	}
	/**
	 * Only checks that a token is present; it does not check whether the token is still valid.
	 */
	public boolean isAuthenticated(){
		boolean result = false;
		if(token != null){
			result = true;
		}
		return result;
	}
	
	private void getCurrentUser(){
		
	}
	/**
	 * Returns false without a network call when no token is held, and also when the request
	 * throws. Exceptions are logged and swallowed, so callers see only the boolean.
	 */
	public boolean publishStatus(String aStatus){
		boolean res = false;
		if(isAuthenticated()){
			//process request
			HttpsRequest request = new HttpsRequest(getPostToMyWallUrl());
			request.addParameter(FACEBOOK_PARAM_MESSAGE_KEY, aStatus);
			try{
				request.sendRequest("POST");
				// Only exactly 200 is success; any other status, including other 2xx codes,
				// returns false.
				int code = request.getLasResponseCode();
				if(code == 200){
					res = true;
				}
			}catch(Exception e){
				Logger.print("FacebookManager; Exception: " + e.getMessage());
				
				Logger.print("FacebookManager; Exception: " + e.getMessage());
			}
			
		}
		return res;
	}

	public boolean publishPhoto(EncodedImage aImage, String aMessage){
		return false;
		
	}
	public void logout(){
		
	}
}
