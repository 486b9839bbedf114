package com.jalreren.s40.util;

import com.sun.lwuit.Image;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.serviceapi.IFileBrowsingListener;
import com.jalreren.s40.serviceapi.ServiceApiProvider;
import com.jalreren.s40.ui.CropScreen;
import com.jalreren.s40.ui.DetailsScreen;
import com.jalreren.s40.ui.PreviewScreen;
import com.jalreren.s40.ui.SettingsScreen;
import com.jalreren.s40.ui.SnapshotScreen;
import com.jalreren.s40.ui.WaitingScreen;
import com.jalreren.s40.ui.components.Alert;
import com.jalreren.s40.ui.components.ScreenAssistant;
import com.jalreren.s40.ui.conversationscreen.ConversationScreen;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Single shared instance that holds the photo flow state: the mode chooses the screen reached
 * after a photo is taken or picked, and the conversation is cleared once that screen opens.
 */
public class PhotoManager {
        
        private static PhotoManager instance = null;
        private Command okCmd = null;
        private Command backCmd = null;
        private L10nResources resBundle = null;
        private String filePath = null;
        private int mode = -1;
        
        private Conversation conversation = null;
        
        public static final int FROM_DETAILS = 1;
        public static final int FROM_SETTINGS = 2;
        public static final int FROM_CONVERSATIONS = 3;
        
        /**
         * Lazy creation is not synchronized, so the first call should come from a single thread.
         */
        public static PhotoManager getPhotoManager() {
                if (instance == null) {
                        instance = new PhotoManager();
                }
                return instance;
        }
        
        /**
         * The resource bundle is captured once, so later bundle changes are not seen by the
         * command labels.
         */
        private PhotoManager() {
                resBundle = ViberApplicationManager.getInstance().getResourceBundle();
        }
        
        /**
         * Mode is not reset here, so the next flow reuses the previous mode unless it is set
         * again.
         */
        public void release() {
                filePath = null;
                okCmd = null;
                backCmd = null;
                conversation = null;
        }
        
        /**
         * Must be called before takePhoto or browseGallery, because makePhoto, onFileSelected and
         * comeBack branch on mode; with a mode outside 1 to 3 a saved photo leads to no screen.
         */
        public void setPhotoManagerModeAndConversation(int mode, Conversation conv) {
                this.mode = mode;
                conversation = conv;
        }
        
        public int getPhotoManagerMode() {
                return mode;
        }
        
        /**
         * Decodes the file on every call; returns null when no photo path has been set.
         */
        public Image getPhoto() {
                Image picture = null;
                if (filePath != null) {
                        picture = MediaContentHelper.getImageFromFile(filePath);
                }
                return picture;
        }
        
        public String getFilePath() {
                return filePath;
        }
        
        public void takePhoto() {
                try {
                        // Any failure before the screen is shown is only logged, so the user stays
                        // on the current screen.
                        final Player mediaPlayer = Manager.createPlayer("capture://image");
                        mediaPlayer.realize();
                        final VideoControl videoControl = (VideoControl)((Controllable)mediaPlayer).getControl("VideoControl");
                        final SnapshotScreen display = new SnapshotScreen(videoControl);
                        
                        // Commands are created once and reused, so the listener's identity checks
                        // against okCmd and backCmd keep matching.
                        if (okCmd == null) {
                                okCmd = new Command(resBundle.getString("OK"), Command.OK, 1);
                        }
                        if (backCmd == null) {
                                backCmd = new Command(resBundle.getString("BACK"), Command.BACK, 1);
                        }
                        
                        display.addCommand(okCmd);
                        display.addCommand(backCmd);
                        
                        display.setCommandListener(new CommandListener() {
                                // Guards against a second command after the player has been
                                // closed, since commands stay active until removed below.
                                private boolean isConsumed = false;
                                public void commandAction(Command c, Displayable d) {
                                        if(isConsumed) {
                                                return;
                                        }
                                        if (c == okCmd) {
                                                makePhoto(videoControl);
                                        } else if (c == backCmd) {
                                                comeBack();
                                        }
                                        // Cleanup runs after either branch, and also after an
                                        // unknown command, which then ends the capture with no
                                        // navigation.
                                        display.release();
                                        display.removeCommand(backCmd);
                                        display.removeCommand(okCmd);
                                        mediaPlayer.close();
                                        isConsumed = true;
                                }                       
                        });
                        
                        // The switch to the native snapshot screen and the camera start are run on
                        // the LWUIT thread.
                        com.sun.lwuit.Display.getInstance().callSerially(new Runnable() {
                                public void run() {
                                        // switch to display
                                        Display.getDisplay(Viber.getInstance()).setCurrent(display);
                                        // start camera
                                        try {
                                                mediaPlayer.start();
                                        } catch (MediaException e) {
                                                Logger.print("unable to start mediaPlayer");
                                                e.printStackTrace();
                                        }                       
                                }
                        });
                } catch (IOException e) {
                        Logger.print("start camera: IOException");
                        e.printStackTrace();
                } catch (MediaException e) {
                        Logger.print("start camera: MediaException");
                        e.printStackTrace();
                } catch (SecurityException e) {
                        Logger.print("start camera: SecurityException");
                } catch (IllegalStateException e) {
                        Logger.print("start camera: IllegalStateException");
                }
        }
        
        private void makePhoto(final VideoControl videoControl) {
                if (videoControl == null) {
                        return;
                }
                
                // filePath is cleared first so a failed snapshot never leaves the previous photo
                // path in place.
                byte[] imageData = (byte[]) null;
                filePath = null;
                
                try {
                        // A null encoding asks for the device default snapshot format; the file is
                        // still saved with a jpg extension.
                        imageData = videoControl.getSnapshot((String) null);
                        filePath = MediaContentHelper.saveImage(imageData, "photo", "jpg");
                        Logger.print("makePhoto: " + filePath);
                } catch (MediaException e) {
                        e.printStackTrace();
                        Logger.print("exception makephoto");
                        filePath = null;
                }
                
                // Only a successfully saved file moves forward; otherwise the user returns to the
                // screen for the current mode.
                if (filePath != null) {
                        if (mode == PhotoManager.FROM_DETAILS || mode == PhotoManager.FROM_SETTINGS) {
                                saveUserPhoto();
                        }
                        if (mode == PhotoManager.FROM_CONVERSATIONS) {
                                // Preview type 0 is used for camera shots and 1 for gallery picks.
                                ScreenAssistant.startScreen(new PreviewScreen(filePath, 0));
                        }
                }
                else {
                        comeBack();
                }
        }

        private void out(String message) {
                Logger.print("PhotoManager: " + message);
                Logger.print("PhotoManager: " + message);
        }
        
        public void browseGallery() {
                Logger.print("PhotoManager: browseGallery()");

                // The listener replaces any earlier one, so only the latest browse request gets
                // the callback.
                ServiceApiProvider.getFileUIServiceAPI().setListener(new IFileBrowsingListener(){
                        public void onFileSelected(String url) {
                                // A null url means the selection was cancelled.
                                if( url == null ) {
                                        comeBack();
                                        return;
                                }
                                
                                // normalise backslashes in the selected path to forward slashes
                                url = parseURL(url);
                                // The waiting dialog is queued on the LWUIT thread while the
                                // resize runs on this callback's thread, so the dismiss may run
                                // before the dialog appears.
                                com.sun.lwuit.Display.getInstance().callSerially(new Runnable() {
                                        public void run() {
                                                WaitingScreen.showWaitingDialog(resBundle.getString("PROCESSING"));
                                        }
                                });
                                // Produces a copy bounded to 320 at quality 85 for the preview,
                                // while filePath keeps the original file.
                                String nurl = MediaContentHelper.resizeImage(url, 320, 85);
                                WaitingScreen.dismissWaitingDialog();
                                // The selected path has no URL scheme, so one is prepended here
                                // and on the resized copy.
                                filePath = "file:///" + url;
                                
                                if (mode == PhotoManager.FROM_DETAILS || mode == PhotoManager.FROM_SETTINGS) {
                                        saveUserPhoto();
                                }
                                if (mode == PhotoManager.FROM_CONVERSATIONS) {
                                        ScreenAssistant.startScreen(new PreviewScreen("file:///" + nurl, 1));
                                }
                }

                public void onError() {
                        // Clearing the path stops getPhoto from returning an image left over from
                        // a previous pick.
                        filePath = null;
                        final Alert unsupportedAlert = new Alert(null);
                        unsupportedAlert.setString(resBundle.getString("UNSUPPORTED_FILE"));
                        final Command okCommand = new Command(resBundle.getString("OK"), Command.OK, 1);
                        unsupportedAlert.addCommand(okCommand);
                        CommandListener cmdListener = new CommandListener() {
                                public void commandAction(Command c, Displayable d) {
                                        if (c == okCommand) {
                                                unsupportedAlert.release();
                                                comeBack();
                                        }
                                } };
                                unsupportedAlert.setCommandListener(cmdListener);
                                unsupportedAlert.show();
                        }
                });
        }
        
        /**
         * Backslashes become forward slashes so the path can be used in a file URL.
         */
        private String parseURL(String url) {
                String res = null;
                
                res = url.replace('\\', '/');
                return res;
        }
        
        /**
         * Cancel restarts the camera instead of returning to the caller's screen.
         */
        private void showCropScreen() {
                                final CropScreen cropScreen = new CropScreen(0, filePath );
                                Logger.print("CropScreen filepath: " + filePath);
                                final Command saveCmd = new Command(resBundle.getString("SAVE"), Command.OK, 1);
                                final Command cancelCmd = new Command(resBundle.getString("CANCEL"), Command.CANCEL, 1);
                                
                                cropScreen.setCommandListener(new CommandListener() {
                                        public void commandAction(Command c, Displayable d) {
                                                if( c == saveCmd ) {
                                                        try {
                                                                // Crops to a 222 by 222 square, the same size
                                                                // saveUserPhoto resizes to.
                                                                String croppedImg = cropScreen.crop(222, 222);
                                                                // fall back to a plain resize if cropping produced no file
                                                                if(croppedImg == null || MediaContentHelper.isFileExists(croppedImg) == false) {
                                                                        croppedImg = MediaContentHelper.resizeImage(filePath, 222, 85);
                                                                }
                                                                // An empty or null result keeps the uncropped path.
                                                                if (croppedImg != null && !croppedImg.equals("")) 
                                                                {
                                                                        filePath = croppedImg;
                                                                }
                                                                if (mode ==  PhotoManager.FROM_DETAILS) {
                                                                        ScreenAssistant.startScreen(new DetailsScreen());
                                                                }
                                                                else if (mode ==  PhotoManager.FROM_SETTINGS) {
                                                                        ScreenAssistant.startScreen(new SettingsScreen(filePath, mode, null));
                                                                }
                                                        } catch( Exception e ) {
                                                                Logger.print("CropScreen: " + e.getMessage());
                                                        }
                                                } else if( c == cancelCmd ){
                                                        takePhoto();
                                                }
                                }
                        });
                        
                        cropScreen.addCommand(saveCmd);
                        cropScreen.addCommand(cancelCmd);
                        ScreenAssistant.startScreen(cropScreen);
        }
        
        /**
         * The profile photo is resized to 222 at quality 85 and stored as a file URL before the
         * target screen opens.
         */
        private void saveUserPhoto() {
                try {
                        String croppedImg = MediaContentHelper.resizeImage(filePath, 222, 85);
                        croppedImg = "file:///" + croppedImg;
                        if (croppedImg != null && !croppedImg.equals("")) 
                        {
                                filePath = croppedImg;
                        }
                       if (mode ==  PhotoManager.FROM_DETAILS) {
                               DetailsScreen.setPhotoPath(filePath);
                               ScreenAssistant.startScreen(new DetailsScreen());
                       }
                       else if (mode ==  PhotoManager.FROM_SETTINGS) {
                               // The settings state is 1 when a conversation is attached and 0
                               // otherwise, matching comeBack.
                               int settingsState = 0;
                               if (this.conversation != null) {
                                       settingsState = 1;
                               }
                               ScreenAssistant.startScreen(new SettingsScreen(filePath, settingsState, conversation));
                       }
                } catch( Exception e ) {
                        Logger.print("CropScreen: " + e.getMessage());
                }
        }
        
        /**
         * Runs on the LWUIT thread; the conversation is cleared afterwards so a later flow does
         * not reuse it.
         */
        private void comeBack() {
                com.sun.lwuit.Display.getInstance().callSerially(new Runnable() {
                        public void run() {
                                if (mode == FROM_CONVERSATIONS) {
                                        showConversationScreen(null);
                                }
                                if (mode ==  PhotoManager.FROM_DETAILS) {
                                        new DetailsScreen();
                                }
                                if (mode == PhotoManager.FROM_SETTINGS) {
                                        int settingsState = 0;
                                        if (conversation != null) {
                                                settingsState = 1;
                                        }
                                        new SettingsScreen(settingsState, conversation);
                                        
                                }
                                conversation = null;
                        }
                });
        }
        
        /**
         * The conversation is consumed here, so a second call would open a screen with a null
         * conversation.
         */
        public void showConversationScreen(String path) {
                if (path == null) {
                        new ConversationScreen(conversation, true);
                }
                else {
                        new ConversationScreen(conversation, true, path);
                }
                conversation = null;
        }
}
