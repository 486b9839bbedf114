/*
 * Singleton that takes a photo with the device camera or accepts one picked from the gallery,
 * keeps its path in filePath, and passes it on to the screen chosen by mode (details, settings or
 * conversation). Callers set mode and conversation first, because every result and every back
 * action branches on mode and reads conversation, which is cleared once a screen has received it.
 * One flow shows a SnapshotScreen and opens the follow-up screens itself. The other builds a
 * VideoPreviewCanvas and hands this instance to the handler, command listener, UI task and gallery
 * objects it creates; the package-private static methods at the end read and write its private
 * state for them. release ends a session by clearing the path, commands, conversation, path
 * listeners and call listener, and by closing the camera.
 */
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

import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.screens.VideoPreviewCanvas;
import com.jalreren.s40.service.CallListener;
import com.jalreren.s40.service.ServiceFactory;
import com.b.a.textfield.ScreenCanvas;
import com.ui.screen.ScreenManager;

import java.io.IOException;
import java.util.Vector;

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
 * Only one instance exists, created by getPhotoManager; the constructor is private.
 */
public class PhotoManager {
        
        /**
         * Created on the first getPhotoManager call and kept from then on; release clears its
         * state but keeps the object.
         */
        private static PhotoManager instance = null;
        /**
         * Both soft-key commands are created once and reused by both camera flows, and the
         * listeners compare commands by identity, so the objects added to a screen must be the
         * ones kept here. Whichever flow creates them first fixes their labels: resBundle for one
         * flow, strings for the other.
         */
        private Command okCmd = null;
        private Command backCmd = null;
        private L10nResources resBundle = null;
        /**
         * Path of the latest result, or null. makePhoto and gallery selection set it, setFilePath
         * sets it directly, and saveUserPhoto or the crop step replace it with the resized copy.
         */
        private String filePath = null;
        /**
         * One of FROM_DETAILS, FROM_SETTINGS, FROM_CONVERSATIONS or MODE_NONE (-1). It starts as
         * MODE_NONE, and deliverMode and resetMode set it back to MODE_NONE. release does not
         * reset it.
         */
        private int mode = -1;
        
        /**
         * The conversation the photo belongs to. It is used once: comeBack,
         * showConversationScreen, deliverResult and deliverMode clear it after passing it to a
         * screen.
         */
        private Conversation conversation = null;
        
        /**
         * These values of mode pick the screen that receives the result and the screen that
         * comeBack returns to.
         */
        public static final int FROM_DETAILS = 1;
        public static final int FROM_SETTINGS = 2;
        public static final int FROM_CONVERSATIONS = 3;

        // ---- State of the 001 part's photo flow (its lcdui camera and gallery screens) ----

        /**
         * The select mode. No select mode is specified.
         */
        public static final int MODE_NONE  = -1;

        /**
         * Localizer for the labels and alert texts of the canvas flow; the snapshot flow uses
         * resBundle instead.
         */
        private Localizer                   strings             = null;
        // listeners notified about the resulting path
        private Vector                      pathListeners       = new Vector();

        /**
         * Non-null only while a canvas-flow camera session exists. takePhoto(ScreenLifecycle)
         * returns at once while it is set, so releaseCamera must run before a new capture can
         * start.
         */
        private Player                      player              = null;                                         // player
        private VideoControl                videoControl        = null;                                         // Video Control
        private VideoPreviewCanvas          cameraCanvas        = null;                                         // Video Preview
        /**
         * Set to false right after realize and to true by startCameraOf after a successful start.
         * The previous screen is therefore closed and the canvas shown only on the first start,
         * not on later restarts.
         */
        private boolean                     cameraStarted       = false;                                        // started sign
        /**
         * Value stored through setPendingValue and passed to the conversation PreviewScreen when
         * deliverMode runs in sharing mode.
         */
        private int                         pendingValue        = 0;
        /**
         * Call listener registered with the call service by the first canvas capture. It stays
         * registered across captures and is removed only by release.
         */
        private CallListener                mediaListener       = null;                                         // state change Listener
        /**
         * Camera-failure screen built lazily by startCameraOf and reused on later failures until
         * clearAlert sets it to null.
         */
        private CommandScreen               alert               = null;
        
        /**
         * Lazy creation on first use; each later call returns the same object.
         */
        public static PhotoManager getPhotoManager() {
                if (instance == null) {
                        instance = new PhotoManager();
                }
                return instance;
        }
        
        /**
         * Reads the resource bundle and localizer from the application-wide singletons, so both
         * must be ready before the first getPhotoManager call.
         */
        private PhotoManager() {
                resBundle = ViberApplicationManager.getInstance().getResourceBundle();
                strings = AppContext.getInstance().getLocalizer();
        }
        
        /**
         * Resets the per-session state. mode, pendingValue and alert are left unchanged.
         */
        public void release() {
                filePath = null;
                okCmd = null;
                backCmd = null;
                conversation = null;
                pathListeners.removeAllElements();

                // The call listener is removed before the camera closes, and the field is nulled
                // so the next canvas capture registers a fresh one.
                if (mediaListener != null)
                {
                    // remove Listener of state change
                    AppContext.getInstance().getCallService().removeCallListener(mediaListener);
                    mediaListener = null;
                }

                // release Camera
                releaseCamera();
        }
        
        public void setPhotoManagerModeAndConversation(int mode, Conversation conv) {
                this.mode = mode;
                conversation = conv;
        }
        
        public int getPhotoManagerMode() {
                return mode;
        }
        
        /**
         * Decodes the image from filePath again on each call and returns null while there is no
         * path.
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
        
        /**
         * Snapshot flow. It realizes a capture player, takes its VideoControl for a SnapshotScreen
         * and adds the OK and Back commands. The screen switch and player start run later through
         * LWUIT callSerially. If creating or realizing the player fails, the exception is only
         * logged and no screen is shown.
         */
        public void takePhoto() {
                try {
                        final Player mediaPlayer = Manager.createPlayer("capture://image");
                        mediaPlayer.realize();
                        // The control is requested after realize, since MMAPI provides controls
                        // only on a realized player.
                        final VideoControl videoControl = (VideoControl)((Controllable)mediaPlayer).getControl("VideoControl");
                        final SnapshotScreen display = new SnapshotScreen(videoControl);
                        
                        if (okCmd == null) {
                                okCmd = new Command(resBundle.getString("OK"), Command.OK, 1);
                        }
                        if (backCmd == null) {
                                backCmd = new Command(resBundle.getString("BACK"), Command.BACK, 1);
                        }
                        
                        display.addCommand(okCmd);
                        display.addCommand(backCmd);
                        
                        display.setCommandListener(new CommandListener() {
                                // After the first command the player is closed and the commands
                                // removed, so any later command that still reaches this listener
                                // is ignored.
                                private boolean isConsumed = false;
                                public void commandAction(Command c, Displayable d) {
                                        if(isConsumed) {
                                                return;
                                        }
                                        // OK takes the snapshot and routes it on; Back returns to
                                        // the screen for the current mode. The teardown below runs
                                        // in both cases, so the player is closed whatever the
                                        // choice.
                                        if (c == okCmd) {
                                                makePhoto(videoControl);
                                        } else if (c == backCmd) {
                                                comeBack();
                                        }
                                        display.release();
                                        display.removeCommand(backCmd);
                                        display.removeCommand(okCmd);
                                        mediaPlayer.close();
                                        isConsumed = true;
                                }                       
                        });
                        
                        // The lcdui display is switched to the snapshot screen before the player
                        // starts, so the preview starts on the screen already shown. A start
                        // failure is logged and leaves the screen in place.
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
        
        /**
         * Takes a snapshot in the control's default format (null type) and saves it as a jpg
         * through MediaContentHelper. On success, details and settings go through saveUserPhoto
         * and conversations open a PreviewScreen with the path and 0. Any other mode does nothing.
         * If there is no path, comeBack returns to the previous screen.
         */
        private void makePhoto(final VideoControl videoControl) {
                if (videoControl == null) {
                        return;
                }
                
                byte[] imageData = (byte[]) null;
                // filePath is cleared first, so a failed snapshot never leaves the previous
                // photo's path behind.
                filePath = null;
                
                try {
                        imageData = videoControl.getSnapshot((String) null);
                        filePath = MediaContentHelper.saveImage(imageData, "photo", "jpg");
                        Logger.print("makePhoto: " + filePath);
                } catch (MediaException e) {
                        e.printStackTrace();
                        Logger.print("exception makephoto");
                        filePath = null;
                }
                
                if (filePath != null) {
                        if (mode == PhotoManager.FROM_DETAILS || mode == PhotoManager.FROM_SETTINGS) {
                                saveUserPhoto();
                        }
                        if (mode == PhotoManager.FROM_CONVERSATIONS) {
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
        
        /**
         * Registers a file-browsing listener on the file UI service; a selection arrives in
         * onFileSelected, and a failure arrives in onError.
         */
        public void browseGallery() {
                Logger.print("PhotoManager: browseGallery()");

                ServiceApiProvider.getFileUIServiceAPI().setListener(new IFileBrowsingListener(){
                        public void onFileSelected(String url) {
                                // A null url means nothing was chosen, so the flow returns to the
                                // screen for the current mode.
                                if( url == null ) {
                                        comeBack();
                                        return;
                                }
                                
                                // normalise backslashes in the selected path to forward slashes
                                url = parseURL(url);
                                com.sun.lwuit.Display.getInstance().callSerially(new Runnable() {
                                        public void run() {
                                                WaitingScreen.showWaitingDialog(resBundle.getString("PROCESSING"));
                                        }
                                });
                                String nurl = MediaContentHelper.resizeImage(url, 320, 85);
                                WaitingScreen.dismissWaitingDialog();
                                filePath = "file:///" + url;
                                
                                if (mode == PhotoManager.FROM_DETAILS || mode == PhotoManager.FROM_SETTINGS) {
                                        saveUserPhoto();
                                }
                                if (mode == PhotoManager.FROM_CONVERSATIONS) {
                                        ScreenAssistant.startScreen(new PreviewScreen("file:///" + nurl, 1));
                                }
                }

                // For an unusable file, the path is cleared and an alert with a single OK command
                // is shown; OK releases the alert and returns to the screen for the mode.
                public void onError() {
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
         * Turns every backslash into a forward slash, for example "E:\Images\a.jpg" becomes
         * "E:/Images/a.jpg". Callers must pass a non-null url.
         */
        private String parseURL(String url) {
                String res = null;
                
                res = url.replace('\\', '/');
                return res;
        }
        
        /**
         * Crops the image at filePath with 222 and 222. When the crop returns null or its file
         * does not exist, it resizes with 222 and 85 instead. filePath takes the result only when
         * the result is non-empty, and then the details or settings screen opens; settings
         * receives mode as its state value. Cancel starts the snapshot camera again. Exceptions
         * from the save path are logged.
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
                                                                String croppedImg = cropScreen.crop(222, 222);
                                                                // fall back to a plain resize if cropping produced no file
                                                                if(croppedImg == null || MediaContentHelper.isFileExists(croppedImg) == false) {
                                                                        croppedImg = MediaContentHelper.resizeImage(filePath, 222, 85);
                                                                }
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
                               // The settings state is 1 when the photo belongs to a conversation
                               // and 0 otherwise; for example, settings opened with a conversation
                               // receives 1 together with that conversation.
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
         * Returns to the screen the photo flow came from, through LWUIT callSerially, building the
         * screen that matches mode. conversation is read inside the task, so it must still be set
         * when the task runs, and it is cleared afterwards.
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
         * A null path opens the conversation without an attachment; otherwise the path is passed
         * on. The conversation is cleared afterwards so it is used only once.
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

        // ---- The 001 part's photo flow: camera on an lcdui canvas, gallery through the file
        // browsing service, the result handed to its screens ----

        /**
         * Switch to the sharing mode. The given media mode is not used.
         * 
         * @param mediaMode the media mode
         */
        public void setMediaMode(int mediaMode)
        {
            // Only mode changes; any conversation set earlier still applies to the result.
            mode = FROM_CONVERSATIONS;
        }

        /**
         * Set the path to the photo just taken or choosen.
         * 
         * @param filePath The path to the photo just taken or choosen.
         */
        public synchronized void setFilePath(final String filePath)
        {
            this.filePath = filePath;
        }

        /**
         * create Player, Camera
         * 
         * @param mediaListener the screen passed on to the camera handlers
         */
        public void takePhoto(final ScreenLifecycle mediaListener)
        {

            // Only one canvas camera session can exist at a time. A call while player is set is
            // ignored, and a failed attempt below clears player so the next call can retry.
            if (player != null)
            {
                return;
            }

            try
            {

                // create Player, real image
                player = Manager.createPlayer("capture://image");
                // add listener
                if (this.mediaListener == null)
                {

                    // The handler gets this manager and the caller's screen and is registered with
                    // the call service only when no handler exists yet, so repeated captures share
                    // one registration until release.
                    this.mediaListener = new StateChangeHandler(this, mediaListener);

                    AppContext.getInstance().getCallService().addCallListener(
                            this.mediaListener);
                }

                // Realizing the player first is required, because getControl below is only valid
                // on a realized player.
                player.realize();

                // not start
                this.cameraStarted = false;

                // VideoControl
                videoControl = (VideoControl) ((Controllable) player).getControl("VideoControl");
                // Video Preview Canvas
                cameraCanvas = new VideoPreviewCanvas(videoControl);

                // add the OK and BACK soft keys
                if (okCmd == null)
                {
                    okCmd = new Command(strings.getString("OK"), Command.OK, 1);
                }
                if (backCmd == null)
                {
                    backCmd = new Command(strings.getString("BACK"), Command.BACK,
                            1);
                }
                this.cameraCanvas.addCommand(this.okCmd);
                this.cameraCanvas.addCommand(backCmd);
                // The listener receives this manager; the commands it compares against are the
                // okCmd and backCmd objects added just above.
                this.cameraCanvas.setCommandListener(new TakePhotoCommandListener(this));

                // Start the camera on the UI thread.
                ScreenManager screenManager = ScreenManager.getInstance();
                // The camera start and screen switch are left to a task run on the UI thread,
                // which gets this manager and the screen to close once the camera is shown.
                screenManager.runOnUiThread(new ApplyStateTask(this, mediaListener));

            }
            catch (IOException e)
            {
                // Each failure logs the error and calls releaseCamera. That resets player to null,
                // so the guard at the top does not block the next attempt.
                Logger.describeError(e, "PhotoManager", "takePhoto - IOException");
                releaseCamera();
            }
            catch (MediaException e)
            {
                Logger.describeError(e, "PhotoManager", "takePhoto - MediaException");
                releaseCamera();
            }
            catch (SecurityException e)
            {

                Logger.describeError(e, "PhotoManager", "takePhoto - SecurityException");
                releaseCamera();
            }
            catch (IllegalStateException e)
            {
                Logger.describeError(e, "PhotoManager", "takePhoto - IllegalStateException");
                releaseCamera();
            }
        }

        /**
         * Browse the gallery for a photo.
         */
        public void browseGallery2()
        {
            Logger.log("INFO", "PhotoManager: browseGallery()");
            // The gallery work goes through a service connection, with this manager passed to the
            // browser object that handles it.
            ServiceFactory.getConnection(new GalleryBrowser(this));
        }

        /**
         * Open the 001 conversation screen for the conversation, with the given file path if there
         * is one.
         * 
         * @param filePath2 the resulting file path, or null
         */
        public void deliverResult(final String filePath2)
        {
            // Same routing as showConversationScreen, but it builds the chat package's
            // ConversationScreen. A null path opens the conversation with no attachment, and the
            // conversation is cleared afterwards.
            if (filePath2 == null)
            {
                new com.jalreren.s40.chat.ConversationScreen(conversation, true);
            }
            else
            {

                new com.jalreren.s40.chat.ConversationScreen(conversation, true, filePath2);
            }
            conversation = null;
        }

        /**
         * Add a path listener.
         * 
         * @param listener The path listener.
         */
        public synchronized void addPathListener(final StringCallback listener)
        {
            // Null listeners and listeners already present are skipped, so each listener is called
            // at most once per notification. The count logged includes earlier registrations.
            if (listener != null && !pathListeners.contains(listener))
            {
                pathListeners.addElement(listener);
            }
            String message = "registerPathChangeListener total number is " + pathListeners.size();
            Logger.log("INFO", "PhotoManager: " + message);
        }

        /**
         * Remove path listener.
         * 
         * @param listener The path listener.
         */
        public synchronized void removePathListener(final StringCallback listener)
        {
            // Removing a listener that is not registered does nothing.
            pathListeners.removeElement(listener);
        }

        /**
         * Notify path listeners about the resulting path.
         * 
         * @param filePath The resulting path.
         */
        private synchronized void notifyPathChanged(final String filePath)
        {
            // Calls each listener in registration order while holding the manager's lock.
            // Listeners stay registered after notification until they are removed or release
            // clears the list.
            for (int i = 0; i < pathListeners.size(); i++)
            {
                ((StringCallback) pathListeners.elementAt(i)).onMessage(filePath);
            }
        }

        /**
         * release Camera
         */
        private void releaseCamera()
        {
            // release VideoControl
            if (videoControl != null)
            {
                // The preview is hidden before the player is stopped and closed.
                videoControl.setVisible(false);
            }
            videoControl = null;

            if (player != null)
            {
                try
                {
                    // The state is read again after stop. A STARTED player becomes PREFETCHED on
                    // stop, so it is then deallocated too; for example, STARTED, then stop, then
                    // PREFETCHED, then deallocate, then close.
                    if (player.getState() == Player.STARTED)
                    {
                        player.stop();
                    }

                    if (player.getState() == Player.PREFETCHED)
                    {
                        player.deallocate();
                    }
                }
                catch (MediaException e)
                {
                    // A MediaException from stop or deallocate is logged, and close still runs
                    // below.
                    Logger.describeError(e, "PhotoManager", "releaseCamera");
                }

                // release Player
                player.close();
            }
            // All camera fields are reset. A second call finds every field null and does nothing,
            // and takePhoto can start a new session.
            this.cameraStarted = false;
            player = null;
            if (cameraCanvas != null)
            {
                // The canvas gives up its control and loses both soft keys, so the shared command
                // objects can be added to the next canvas.
                cameraCanvas.releaseControl();
                //remove Command of cameraCanvas
                this.cameraCanvas.removeCommand(backCmd);
                this.cameraCanvas.removeCommand(this.okCmd);

            }
            cameraCanvas = null;
        }

        /**
         * Start camera.
         * 
         * @param photoManager the photo manager whose camera is started
         * @param mediaListener the screen shown before the camera, or null
         */
        static void startCameraOf(PhotoManager photoManager, final ScreenLifecycle mediaListener)
        {
            // Starts the player. On the first start of a session, cameraStarted is false, so the
            // caller's screen is closed if there is one and the canvas becomes the current lcdui
            // display. Later calls only restart the player. If start fails, the camera is released
            // and the alert is prepared.
            try
            {
                photoManager.player.start();

                // if camera not started
                if (!photoManager.cameraStarted)
                {

                    // if mediaListener not null
                    if (mediaListener != null)
                    {
                        mediaListener.close();
                    }

                    // Show the camera view.
                    Display.getDisplay(Viber.getInstance()).setCurrent(photoManager.cameraCanvas);
                }
                // started sign
                photoManager.cameraStarted = true;

            }
            catch (MediaException e)
            {
                photoManager.releaseCamera();

                // The failure alert is built once and reused. Its text depends on
                // Utils.isBatteryLow, and its single CANCEL command is handled by a listener that
                // gets this manager.
                if (photoManager.alert == null)
                {
                    String message = null;
                    if (Utils.isBatteryLow())
                    {
                        message = photoManager.strings.getString("CAMERA_LOW_BATTERY_ALERT");
                    }
                    else
                    {
                        message = photoManager.strings.getString("CAMERA_IS_UNAVAILABLE");
                    }
                    photoManager.alert = new CommandScreen(null, message, null);
                    Command backCommand = new Command(photoManager.strings.getString("CANCEL"),
                            Command.SCREEN, 1);
                    photoManager.alert.addCommand(backCommand);
                    photoManager.alert.setCommandListener(new DismissCommandListener(photoManager, backCommand));
                }
                photoManager.alert.setBusy(true);
                Logger.describeError(e, "PhotoManager", "startCamera");
            }
        }

        /**
         * Open the 001 screen that belongs to the current select mode and reset the mode.
         * 
         * @param photoManager the photo manager
         * @param isSharing whether a result is to be passed on to the next screen
         */
        static void deliverMode(PhotoManager photoManager, final boolean isSharing)
        {

            // Routes the result by the saved mode and sets mode to MODE_NONE before any screen is
            // built, so the next flow starts with no mode.
            ScreenCanvas nextScreen = null;

            // save mode value
            int saveMode = photoManager.mode;

            // mode Value to MODE_NONE
            photoManager.mode = PhotoManager.MODE_NONE;

            switch (saveMode)
            {

                case PhotoManager.FROM_DETAILS:
                    nextScreen = new com.jalreren.s40.screens.DetailsScreen();
                    break;

                // The value 2 is FROM_SETTINGS. OptionsScreen receives 1 and the conversation when
                // there is one, and 0 and null otherwise.
                case 2:
                {
                    // the options screen gets the conversation, if there is one
                    int hasCallback = 0;
                    if (photoManager.conversation != null)
                    {
                        hasCallback = 1;
                    }
                    nextScreen = new com.jalreren.s40.screens.OptionsScreen(hasCallback, photoManager.conversation);
                    break;
                }

                case PhotoManager.MODE_NONE:
                default:
                    // With no mode set, or an unknown one, no screen is built and the foreground
                    // tone plays instead.
                    SoundPlayer.playSound("/incoming_fg.mp3");
                    break;

                // Sharing opens the PreviewScreen with pendingValue. Otherwise deliverResult opens
                // the conversation without an attachment.
                case PhotoManager.FROM_CONVERSATIONS:

                    if (isSharing)
                    {

                        nextScreen = new com.jalreren.s40.screens.PreviewScreen(photoManager.pendingValue);
                    }
                    else
                    {

                        photoManager.deliverResult(null);
                    }
            }

            // register the next screen for the resulting path
            if (isSharing && nextScreen != null)
            {
                // The next screen is registered for the result path, so it must implement
                // StringCallback or this cast fails. For example, mode FROM_SETTINGS with a
                // conversation and isSharing true builds OptionsScreen(1, conversation), registers
                // it and keeps the conversation. In every other case the conversation is dropped.
                photoManager.addPathListener((StringCallback) nextScreen);
            }
            else
            {
                // no next screen, drop the conversation
                photoManager.conversation = null;
            }
        }

        /**
         * The filePath convert to url Format.
         * 
         * @param photoManager the photo manager
         * @param filePath the file path to be transformed.
         * @return the transformed file path that complies with the URL schema.
         */
        static String toFileUrl(PhotoManager photoManager, final String filePath)
        {

            String string2 = filePath.replace('\\', '/');
            if (!string2.startsWith("file:///"))
            {
                string2 = "file:///" + string2;
            }
            return string2;
        }

        /**
         * These package-private static methods take the manager explicitly and expose or change
         * its private camera, command, mode, path, alert and localizer state.
         */
        static Player getPlayer(PhotoManager photoManager)
        {
            return photoManager.player;
        }

        static boolean isCameraStarted(PhotoManager photoManager)
        {
            return photoManager.cameraStarted;
        }

        static Command getOkCommand(PhotoManager photoManager)
        {
            return photoManager.okCmd;
        }

        static int modeOf(PhotoManager photoManager)
        {
            return photoManager.mode;
        }

        static VideoControl getVideoControl(PhotoManager photoManager)
        {
            return photoManager.videoControl;
        }

        static int setPendingValue(PhotoManager photoManager, int pendingValue)
        {
            // Stores the value used by a later sharing preview in deliverMode and returns it
            // unchanged.
            photoManager.pendingValue = pendingValue;
            return pendingValue;
        }

        static String filePathOf(PhotoManager photoManager)
        {
            return photoManager.filePath;
        }

        static void notifyPathChangedOf(PhotoManager photoManager, String filePath)
        {
            photoManager.notifyPathChanged(filePath);
        }

        static void releaseCameraOf(PhotoManager photoManager)
        {
            photoManager.releaseCamera();
        }

        static Command getBackCommand(PhotoManager photoManager)
        {
            return photoManager.backCmd;
        }

        // the given mode is not used, the mode is always reset to MODE_NONE
        static int resetMode(PhotoManager photoManager, int mode)
        {
            photoManager.mode = MODE_NONE;
            return MODE_NONE;
        }

        static CommandScreen getAlert(PhotoManager photoManager)
        {
            return photoManager.alert;
        }

        // the given alert is not used, the alert is always cleared
        static CommandScreen clearAlert(PhotoManager photoManager, CommandScreen alert)
        {
            photoManager.alert = null;
            return null;
        }

        static Localizer getStrings(PhotoManager photoManager)
        {
            return photoManager.strings;
        }
}
