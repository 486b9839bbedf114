/*
 * Builds the table of image sets used across the interface. Each set is an ImageFrames holding one
 * file name per size slot under /img/. The constructor turns the name arrays into ImageFrames
 * objects, then stores n in the static index that ImageFrames shares, so n picks which file every
 * set loads. Almost every set repeats one file name in each slot. The no-message icon is the one
 * set that names a different file for slot 1.
 */
package com.jalreren.s40.bubble;

public final class IconSet
{
    /**
     * n must be 0 to 3 for the four-entry sets. Any other value makes their getPath and loadImage
     * throw ArrayIndexOutOfBoundsException.
     */
    public IconSet(final int n) {  
    	// The switcher arrays hold three entries, one fewer than the other sets, so slot 3 is out
    	// of range for them.
    	this.switcherOnFiles = new String[] { "switcher_on.png", "switcher_on.png", "switcher_on.png" };
    	this.switcherOffFiles = new String[] { "switcher_off.png", "switcher_off.png", "switcher_off.png" };
    	this.cancelSendFiles = new String[] { "cancel_send_button_320x240.png", "cancel_send_button_320x240.png", "cancel_send_button_320x240.png", "cancel_send_button_320x240.png" };
    	this.cancelSendFocusedFiles = new String[] { "cancel_send_button_320x240_focused.png", "cancel_send_button_320x240_focused.png", "cancel_send_button_320x240_focused.png", "cancel_send_button_320x240_focused.png" };
    	this.resendFiles = new String[] { "resend_button.png", "resend_button.png", "resend_button.png", "resend_button.png" };
    	this.resendFocusedFiles = new String[] { "resend_button_focused.png", "resend_button_focused.png", "resend_button_focused.png", "resend_button_focused.png" };
    	this.viewLocationFiles = new String[] { "view_location_button.png", "view_location_button.png", "view_location_button.png", "view_location_button.png" };
    	this.viewLocationFocusedFiles = new String[] { "view_location_button_focused.png", "view_location_button_focused.png", "view_location_button_focused.png", "view_location_button_focused.png" };
    	this.defaultThumbnailFiles = new String[] { "default_picture_thumbnail.png", "default_picture_thumbnail.png", "default_picture_thumbnail.png", "default_picture_thumbnail.png" };
    	this.messageSendingFiles = new String[] { "message_sending.png", "message_sending.png", "message_sending.png", "message_sending.png" };
    	this.messageDeliveredFiles = new String[] { "message_delivered.png", "message_delivered.png", "message_delivered.png", "message_delivered.png" };
    	this.messageSentFiles = new String[] { "message_sent.png", "message_sent.png", "message_sent.png", "message_sent.png" };
    	this.messageUnsentFiles = new String[] { "message_unsent.png", "message_unsent.png", "message_unsent.png", "message_unsent.png" };
    	// Example: n = 1 resolves this set to /img/no_msg_icon_240x320.png, while n = 0, 2 or 3
    	// give /img/no_msg_icon.png.
    	this.noMessageFiles = new String[] { "no_msg_icon.png", "no_msg_icon_240x320.png", "no_msg_icon.png", "no_msg_icon.png" };
    	// These three sets are built straight from inline arrays, with no named field for their
    	// file names.
    	this.countryButton = new ImageFrames(new String[] { "country_button.png", "country_button.png", "country_button.png", "country_button.png" });
    	this.countryButtonFocused = new ImageFrames(new String[] { "country_button_focused.png", "country_button_focused.png", "country_button_focused.png", "country_button_focused.png" });
    	this.defaultPhoto = new ImageFrames(new String[] { "user_photo_button.png", "user_photo_button.png", "user_photo_button.png", "user_photo_button.png" });
    	
    	
    	// The button, privacy, settings, deactivate, invite and about arrays are declared lower
    	// down. They are field initializers, which Java runs before the constructor body, so they
    	// are already filled here.
    	this.buttonSelected = new ImageFrames(buttonSelectedFiles);
    	this.buttonNormal = new ImageFrames(buttonNormalFiles);
        this.privacyPolicyIcon = new ImageFrames(privacyPolicyFiles);
        this.settingsIcon = new ImageFrames(settingsFiles);
        this.deactivateIcon = new ImageFrames(deactivateFiles);
        this.inviteBySmsIcon = new ImageFrames(inviteFiles);
        this.aboutIcon = new ImageFrames(aboutFiles);
        new ImageFrames(switcherOnFiles);
        new ImageFrames(switcherOffFiles);
        this.cancelSendButton = new ImageFrames(cancelSendFiles);
        this.cancelSendButtonFocused = new ImageFrames(cancelSendFocusedFiles);
        this.resendButton = new ImageFrames(resendFiles);
        this.resendButtonFocused = new ImageFrames(resendFocusedFiles);
        this.viewLocationButton = new ImageFrames(viewLocationFiles);
        this.viewLocationButtonFocused = new ImageFrames(viewLocationFocusedFiles);
        this.defaultPictureThumbnail = new ImageFrames(defaultThumbnailFiles);
        this.messageSending = new ImageFrames(messageSendingFiles);
        this.messageDelivered = new ImageFrames(messageDeliveredFiles);
        this.messageSent = new ImageFrames(messageSentFiles);
        this.messageUnsent = new ImageFrames(messageUnsentFiles);
        this.noMessageIcon = new ImageFrames(noMessageFiles);        
        
        // The index is static, so this call also re-targets every ImageFrames made earlier,
        // including those of other IconSet objects. It can come after construction because
        // ImageFrames reads the index each time loadImage or getPath runs.
        ImageFrames.setFrameIndex(n);
    }
    
    /**
     * Public and non-final; the constructor sets each one once.
     */
    public ImageFrames buttonSelected, buttonNormal;
    public ImageFrames privacyPolicyIcon;
    public ImageFrames settingsIcon;
    public ImageFrames deactivateIcon;
    public ImageFrames inviteBySmsIcon;
    public ImageFrames aboutIcon;
    
    /**
     * File-name arrays kept after construction. Each holds four names except the two switcher
     * arrays, which hold three.
     */
    private final String[] switcherOnFiles;
    private final String[] switcherOffFiles;
    private final String[] cancelSendFiles;
    private final String[] cancelSendFocusedFiles;
    private final String[] resendFiles;
    private final String[] resendFocusedFiles;
    private final String[] viewLocationFiles;
    private final String[] viewLocationFocusedFiles;
    private final String[] defaultThumbnailFiles;
    private final String[] messageSendingFiles;
    private final String[] messageDeliveredFiles;
    private final String[] messageSentFiles;
    private final String[] messageUnsentFiles;
    private final String[] noMessageFiles;
    
    public ImageFrames cancelSendButton;
    public ImageFrames cancelSendButtonFocused;
    public ImageFrames resendButton;
    public ImageFrames resendButtonFocused;
    public ImageFrames viewLocationButton;
    public ImageFrames viewLocationButtonFocused;
    public ImageFrames defaultPictureThumbnail;
    public ImageFrames messageSending;
    public ImageFrames messageDelivered;
    public ImageFrames messageSent;
    public ImageFrames messageUnsent;
    public ImageFrames noMessageIcon;
    public ImageFrames countryButton;
    public ImageFrames countryButtonFocused;
    public ImageFrames defaultPhoto;
    
    
    /**
     * Button-normal, settings and about sets have four entries, one for each size slot.
     */
    private final String[] buttonSelectedFiles = { "button_selected.png", "button_selected.png", "button_selected.png", "button_selected.png" };
    /**
     * Every slot repeats the same file, so the chosen slot does not change which image loads for
     * these sets.
     */
    private final String[] buttonNormalFiles = { "button_normal.png", "button_normal.png", "button_normal.png", "button_normal.png" };
    private final String[] privacyPolicyFiles = { "privacy_policy_icon.png", "privacy_policy_icon.png", "privacy_policy_icon.png", "privacy_policy_icon.png" };
    private final String[] settingsFiles = { "settings_icon.png", "settings_icon.png", "settings_icon.png", "settings_icon.png" };
    private final String[] deactivateFiles = { "deactivate_account_icon.png", "deactivate_account_icon.png", "deactivate_account_icon.png", "deactivate_account_icon.png" };
    private final String[] inviteFiles = { "invite_by_sms_icon.png", "invite_by_sms_icon.png", "invite_by_sms_icon.png", "invite_by_sms_icon.png" };
    private final String[] aboutFiles = { "about_icon.png", "about_icon.png", "about_icon.png", "about_icon.png" };
    
}
