/*
 * Picks image file names and pixel sizes for the UI from four-entry tables, using one resolution
 * index that the constructor sets. Each public Res or ResInt field wraps one table and reads it
 * only when it is called, using a static index held in that nested class. Because the index is
 * static, every field of every manager reads the same column, and building another manager with a
 * different resolution switches all lookups at once. Res turns the chosen name into an "/img/"
 * resource path and can load it as an LWUIT Image. ResInt returns the chosen number as is.
 */
package com.jalreren.s40.ui.components;

import com.sun.lwuit.Image;

import java.io.IOException;

public class ViberResourceManager {
	/**
	 * Every image table has four entries, one for each resolution index from 0 to 3.
	 */
	private final String[] _BUTTON_FOCUS = new String[] {"button_selected.png", "button_selected.png", "button_selected.png", "button_selected.png"};
	public Res BUTTON_FOCUS = new Res(_BUTTON_FOCUS);
	
	private final String[] _BUTTON_NORMAL = new String[] {"button_normal.png", "button_normal.png", "button_normal.png", "button_normal.png"};
	public Res BUTTON_NORMAL = new Res(_BUTTON_NORMAL);

	
	private final String[] _PRIVACY_POLICY = new String[] {"privacy_policy_icon.png", "privacy_policy_icon.png", "privacy_policy_icon.png", "privacy_policy_icon.png"};
	public Res PRIVACY_POLICY = new Res(_PRIVACY_POLICY);
	
	private final String[] _SETTINGS = new String[] {"settings_icon.png", "settings_icon.png", "settings_icon.png", "settings_icon.png"};
	public Res SETTINGS = new Res(_SETTINGS);
	
	private final String[] _DEACTIVATE = new String[] {"deactivate_account_icon.png", "deactivate_account_icon.png", "deactivate_account_icon.png", "deactivate_account_icon.png"};
	public Res DEACTIVATE = new Res(_DEACTIVATE);
	
	private final String[] _INVITE_BY_SMS = new String[] {"invite_by_sms_icon.png", "invite_by_sms_icon.png", "invite_by_sms_icon.png", "invite_by_sms_icon.png"};
	public Res INVITE_BY_SMS = new Res(_INVITE_BY_SMS);
	
	private final String[] _ABOUT = new String[] {"about_icon.png", "about_icon.png", "about_icon.png", "about_icon.png"};
	public Res ABOUT = new Res(_ABOUT);
	
	/**
	 * This table uses different files per index: index 0 uses the plain file, index 1 uses the
	 * _320x240 file, and indices 2 and 3 share the _800x480 file, so getBmp with index 2 loads
	 * "/img/privacy_policy_icon_focused_800x480.png".
	 */
	private final String[] _PRIVACY_POLICY_FOCUSED = new String[] {"privacy_policy_icon_focused.png", "privacy_policy_icon_focused_320x240.png", "privacy_policy_icon_focused_800x480.png", "privacy_policy_icon_focused_800x480.png"};
	public Res PRIVACY_POLICY_FOCUSED = new Res(_PRIVACY_POLICY_FOCUSED);
	

	private final String[] _SWITCHER_ON = new String[] {"switcher_on.png", "switcher_on.png", "switcher_on.png", "switcher_on.png"};
	public Res SWITCHER_ON = new Res(_SWITCHER_ON);
	
	private final String[] _SWITCHER_OFF = new String[] {"switcher_off.png", "switcher_off.png", "switcher_off.png", "switcher_off.png"};
	public Res SWITCHER_OFF = new Res(_SWITCHER_OFF);
	
	
	/**
	 * All four entries name the same _320x240 file, so this image does not change with the
	 * resolution index.
	 */
	private final String[] _CANCEL_SEND = new String[] {"cancel_send_button_320x240.png", "cancel_send_button_320x240.png", "cancel_send_button_320x240.png", "cancel_send_button_320x240.png"};
	public Res CANCEL_SEND = new Res(_CANCEL_SEND);
	
	private final String[] _CANCEL_SEND_FOCUSED = new String[] {"cancel_send_button_320x240_focused.png", "cancel_send_button_320x240_focused.png", "cancel_send_button_320x240_focused.png", "cancel_send_button_320x240_focused.png"};
	public Res CANCEL_SEND_FOCUSED = new Res(_CANCEL_SEND_FOCUSED);
	
	
	private final String[] _RESEND = new String[] {"resend_button.png", "resend_button.png", "resend_button.png", "resend_button.png"};
	public Res RESEND = new Res(_RESEND);
	
	private final String[] _RESEND_FOCUSED = new String[] {"resend_button_focused.png", "resend_button_focused.png", "resend_button_focused.png", "resend_button_focused.png"};
	public Res RESEND_FOCUSED = new Res(_RESEND_FOCUSED);
	
	private final String[] _VIEW_LOCATION = new String[] {"view_location_button.png", "view_location_button.png", "view_location_button.png", "view_location_button.png"};
	public Res VIEW_LOCATION = new Res(_VIEW_LOCATION);
	
	private final String[] _VIEW_LOCATION_FOCUSED = new String[] {"view_location_button_focused.png", "view_location_button_focused.png", "view_location_button_focused.png", "view_location_button_focused.png"};
	public Res VIEW_LOCATION_FOCUSED = new Res(_VIEW_LOCATION_FOCUSED);
	
	private final String[] _DEFAULT_THUMBAIL = new String[] {"default_picture_thumbnail.png", "default_picture_thumbnail.png", "default_picture_thumbnail.png", "default_picture_thumbnail.png"};
	public Res DEFAULT_THUMBAIL = new Res(_DEFAULT_THUMBAIL);
	
	
	private final String[] _MESSAGE_SENDING = new String[] {"message_sending.png", "message_sending.png", "message_sending.png", "message_sending.png"};
	public Res MESSAGE_SENDING = new Res(_MESSAGE_SENDING);
	
	private final String[] _MESSAGE_DELIVERED = new String[] {"message_delivered.png", "message_delivered.png", "message_delivered.png", "message_delivered.png"};
	public Res MESSAGE_DELIVERED = new Res(_MESSAGE_DELIVERED);
	
	private final String[] _MESSAGE_SENT = new String[] {"message_sent.png", "message_sent.png", "message_sent.png", "message_sent.png"};
	public Res MESSAGE_SENT = new Res(_MESSAGE_SENT);
	
	private final String[] _MESSAGE_UNSENT = new String[] {"message_unsent.png", "message_unsent.png", "message_unsent.png", "message_unsent.png"};
	public Res MESSAGE_UNSENT = new Res(_MESSAGE_UNSENT);
	
	
	private final String[] _BUBBLE_LEFT_TAIL = new String[] {"bubble_left_arrow.png", "bubble_left_arrow.png", "bubble_left_arrow.png", "bubble_left_arrow.png"};
	public Res BUBBLE_LEFT_TAIL = new Res(_BUBBLE_LEFT_TAIL);
	
	private final String[] _BUBBLE_LEFT_TAIL_FOCUSED = new String[] {"bubble_left_arrow_focused.png", "bubble_left_arrow_focused.png", "bubble_left_arrow_focused.png", "bubble_left_arrow_focused.png"};
	public Res BUBBLE_LEFT_TAIL_FOCUSED = new Res(_BUBBLE_LEFT_TAIL_FOCUSED);
	
	private final String[] _BUBBLE_RIGHT_TAIL = new String[] {"bubble_right_arrow.png", "bubble_right_arrow.png", "bubble_right_arrow.png", "bubble_right_arrow.png"};
	public Res BUBBLE_RIGHT_TAIL = new Res(_BUBBLE_RIGHT_TAIL);
	
	private final String[] _BUBBLE_UNSENT_TAIL = new String[] {"bubble_unsent_arrow.png", "bubble_unsent_arrow.png", "bubble_unsent_arrow.png", "bubble_unsent_arrow.png"};
	public Res BUBBLE_UNSENT_TAIL = new Res(_BUBBLE_UNSENT_TAIL);
	
	private final String[] _BUBBLE_UNSENT = new String[] {"bubble_unsent.png", "bubble_unsent.png", "bubble_unsent.png", "bubble_unsent.png"};
	public Res BUBBLE_UNSENT = new Res(_BUBBLE_UNSENT);
	
	private final String[] _BUBBLE_UNSENT_FOCUSED = new String[] {"bubble_unsent_focused.png", "bubble_unsent_focused.png", "bubble_unsent_focused.png", "bubble_unsent_focused.png"};
	public Res BUBBLE_UNSENT_FOCUSED = new Res(_BUBBLE_UNSENT_FOCUSED); 
	  
	  
	private final String[] _BUBBLE_RIGHT_TAIL_FOCUSED = new String[] {"bubble_right_arrow_focused.png", "bubble_right_arrow_focused.png", "bubble_right_arrow_focused.png", "bubble_right_arrow_focused.png"};
	public Res BUBBLE_RIGHT_TAIL_FOCUSED = new Res(_BUBBLE_RIGHT_TAIL_FOCUSED);
	
	
	private final String[] _BUBBLE_RIGHT = new String[] {"bubble_right.png", "bubble_right.png", "bubble_right.png", "bubble_right.png"};
	public Res BUBBLE_RIGHT = new Res(_BUBBLE_RIGHT);
	
	private final String[] _BUBBLE_LEFT = new String[] {"bubble_left.png", "bubble_left.png", "bubble_left.png", "bubble_left.png"};
	public Res BUBBLE_LEFT = new Res(_BUBBLE_LEFT);
	
	private final String[] _BUBBLE_RIGHT_FOCUSED = new String[] {"bubble_right_focused.png", "bubble_right_focused.png", "bubble_right_focused.png", "bubble_right_focused.png"};
	public Res BUBBLE_RIGHT_FOCUSED = new Res(_BUBBLE_RIGHT_FOCUSED);
	
	private final String[] _BUBBLE_LEFT_FOCUSED = new String[] {"bubble_left_focused.png", "bubble_left_focused.png", "bubble_left_focused.png", "bubble_left_focused.png"};
	public Res BUBBLE_LEFT_FOCUSED = new Res(_BUBBLE_LEFT_FOCUSED);
	
	
	/**
	 * Only index 1 differs here: it resolves to "/img/no_msg_icon_240x320.png", while indices 0, 2
	 * and 3 share "no_msg_icon.png".
	 */
	private final String[] _EMPTY_MAINSCREEN = new String[] {"no_msg_icon.png", "no_msg_icon_240x320.png", "no_msg_icon.png", "no_msg_icon.png"};
	public Res EMPTY_MAINSCREEN = new Res(_EMPTY_MAINSCREEN);
	
	/**
	 * This is a plain static constant and, unlike the tables around it, does not depend on the
	 * resolution index.
	 */
	public static final String CURRENT_LOCALE = "en-US";
	
	
	
	
	/**
	 * Integer tables follow the same index order as the image tables; for example, with resolution
	 * 2, BUBBLE_BORDER.getSize() returns 6 and BUBBLE_TOP_MARGIN.getSize() returns 4.
	 */
	private final int[] _BUBBLE_BORDER = new int[] {4, 3, 6, 6};
	public ResInt BUBBLE_BORDER = new ResInt(_BUBBLE_BORDER);
	
	private final int[] _BUBBLE_TOP_MARGIN = new int[] {2, 2, 4, 4};
	public ResInt BUBBLE_TOP_MARGIN = new ResInt(_BUBBLE_TOP_MARGIN);
	
	private final int[] _BUBBLE_BOTTOM_MARGIN = new int[] {2, 3, 5, 5};
	public ResInt BUBBLE_BOTTOM_MARGIN = new ResInt(_BUBBLE_BOTTOM_MARGIN);
	
	private final int[] _BUBBLE_ICON_LEFT_MARGIN = new int[] {3, 5, 9, 9};
	public ResInt BUBBLE_ICON_LEFT_MARGIN = new ResInt(_BUBBLE_ICON_LEFT_MARGIN);
	
	private final int[] _BUBBLE_ICON_TOP_MARGIN = new int[] {3, 5, 10, 10};
	public ResInt BUBBLE_ICON_TOP_MARGIN = new ResInt(_BUBBLE_ICON_TOP_MARGIN);
	
	private final int[] _BUBBLE_ICON_RIGHT_MARGIN = new int[] {6, 4, 8, 8};
	public ResInt BUBBLE_ICON_RIGHT_MARGIN = new ResInt(_BUBBLE_ICON_RIGHT_MARGIN);
	

	private final int[] _BUBBLE_TEXT_LEFT_RIGHT_MARGIN = new int[] {6, 8, 16, 16};
	public ResInt BUBBLE_TEXT_LEFT_RIGHT_MARGIN = new ResInt(_BUBBLE_TEXT_LEFT_RIGHT_MARGIN);
	
	private final int[] _BUBBLE_TEXT_TOP_MARGIN = new int[] {4, 4, 8, 8};
	public ResInt BUBBLE_TEXT_TOP_MARGIN = new ResInt(_BUBBLE_TEXT_TOP_MARGIN);
	
	
	
	
	
	/**
	 * Unlike most integer tables, indices 2 and 3 differ here (440 and 400), as they also do in
	 * the landscape table below (280 and 310).
	 */
	private final int[] _ABOUT_TEXT_OFFSET_PORTRAIT = new int[] {280, 210, 440, 400};
	public ResInt ABOUT_TEXT_OFFSET_PORTRAIT = new ResInt(_ABOUT_TEXT_OFFSET_PORTRAIT);
	
	private final int[] _ABOUT_TEXT_OFFSET_LANDSCAPE = new int[] {215, 150, 280, 310};
	public ResInt ABOUT_TEXT_OFFSET_LANDSCAPE = new ResInt(_ABOUT_TEXT_OFFSET_LANDSCAPE);
	
	/**
	 * Index 1 yields 0, so with resolution 1 any caller sizing by this value gets zero.
	 */
	private final int[] _WELCOME_SCREEN_HEAD_SIZE = new int[] {16, 0, 16, 16};
	public ResInt WELCOME_SCREEN_HEAD_SIZE = new ResInt(_WELCOME_SCREEN_HEAD_SIZE);
	

   /**
    * Resolves one image table against the shared index at call time, not at construction. A Res
    * built before the constructor runs still follows a later init call.
    */
   public static class Res {
	  /**
	   * Shared by all Res objects and defaults to 0, so lookups before any manager is built use
	   * the first column. No range check is done here; a value outside 0 to 3 fails only later,
	   * with ArrayIndexOutOfBoundsException, when getBmp or getBmpPath indexes the table.
	   */
	  private static int num = 0;
      private String[] vals = null;

      public static void init(int i) {
         num = i;
      }   
      
      public Res(String[] res){
         vals = res;
      }
      
      /**
       * Loads a new Image on every call, with no caching. If the resource cannot be read, the
       * IOException is printed and null is returned, so callers must handle null.
       */
      public Image getBmp(){
         Image img = null;
         try {
            img = Image.createImage("/img/" + vals[num]);
         } catch (IOException e) {
            e.printStackTrace();
         }
         return img;
      }
      
      /**
       * Gives the same path that getBmp loads, without reading the resource.
       */
      public String getBmpPath(){
         return "/img/" + vals[num];
      }
   }
   
   public static class ResInt{
	   /**
	    * This is a separate static index from Res.num; the two stay in step only because the
	    * manager constructor sets both.
	    */
	   private static int num = 0;
       private int[] vals = null;

       public static void init(int i) {
          num = i;
       }   
       
       public ResInt(int[] val){
          vals = val;
       }
       
       public int getSize(){
          return vals[num];
       }
   }

   /**
    * Both init calls are needed. Dropping one would leave images and sizes reading different
    * columns, for example resolution 2 images with resolution 0 margins.
    */
   public ViberResourceManager(int resolution){
      Res.init(resolution);
      ResInt.init(resolution);
   }
}
