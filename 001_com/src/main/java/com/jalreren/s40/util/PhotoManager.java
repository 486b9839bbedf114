package com.jalreren.s40.util;

import com.jalreren.s40.Viber;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.ScreenLifecycle;
import com.jalreren.s40.chat.ConversationScreen;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.screens.DetailsScreen;
import com.jalreren.s40.screens.OptionsScreen;
import com.jalreren.s40.screens.PreviewScreen;
import com.jalreren.s40.screens.VideoPreviewCanvas;
import com.jalreren.s40.service.CallListener;
import com.jalreren.s40.service.ServiceFactory;
import com.b.a.textfield.ScreenCanvas;
import com.ui.screen.ScreenManager;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Holds the camera player and the select mode between screens. The static helpers let other
 * classes in the package reach its private state.
 */
public final class PhotoManager
{


    private static PhotoManager         instance            = null;
    private Command                     okCommand           = null;
    private Command                     backCommand         = null;
    private Localizer                   strings             = null;
    // the path to the photo just taken or choosen
    private String                      filePath            = null;
    // the select mode
    private int                         mode                = MODE_NONE;
    // the callback message
    private Conversation                callback            = null;
    // listeners notified about the resulting path
    private Vector                      pathListeners       = null;

    private Player                      player              = null;                                         // player
    private VideoControl                videoControl        = null;                                         // Video Control
    private VideoPreviewCanvas          cameraCanvas        = null;                                         // Video Preview
    private boolean                     cameraStarted       = false;                                        // started sign
    /**
     * Passed to PreviewScreen in sharing mode; set through setPendingValue.
     */
    private int                         pendingValue        = 0;
    private CallListener                mediaListener       = null;                                         // state change Listener
    /**
     * Created on the first camera failure and reused until clearAlert.
     */
    private CommandScreen               alert               = null;

    /**
     * The select mode. No select mode is specified.
     */
    public static final int MODE_NONE  = -1;

    /**
     * The select mode. Face photo is choosen or taken in Details Screen.
     * 
     * 1
     */
    public static final int MODE_PROFILE = 1;
    /**
     * The select mode. Photo is post in share board.
     * 
     * 3
     */
    public static final int MODE_SHARING = 3;

    /**
     * no args constructor used to create a single instance
     */
    private PhotoManager()
    {
        strings = AppContext.getInstance().getLocalizer();
        pathListeners = new Vector();
    }

    /**
     * Get PhotoManager instance.
     * 
     * @return PhotoManager instance.
     */
    public static PhotoManager getInstance()
    {
        if (instance == null)
        {
            instance = new PhotoManager();
        }
        return instance;
    }

    /**
     * reset the filePath
     */
    public void release()
    {
        // Clears the path, callback and listeners, but leaves mode unchanged; the state listener
        // is removed before the camera is released.
        setFilePath(null);
        okCommand = null;
        backCommand = null;
        callback = null;
        pathListeners.removeAllElements();

        if (mediaListener != null)
        {
            // remove Listener of state change
            AppContext.getInstance().getCallService().removeListener(mediaListener);
            mediaListener = null;
        }

        // release Camera
        releaseCamera();
    }

    /**
     * Update the select mode and callback message.
     * 
     * @param mode the select mode
     * @param callback the callback message
     */
    public void setModeAndCallback(final int mode, final Conversation callback)
    {
        this.mode = mode;
        this.callback = callback;

    }

    /**
     * Switch to the sharing mode. The given media mode is not used.
     * 
     * @param mediaMode the media mode
     */
    public void setMediaMode(int mediaMode)
    {
        mode = MODE_SHARING;
    }

    /**
     * Get the select mode.
     * 
     * @return the select mode
     */
    public int getMode()
    {
        return mode;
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
     * Get the path to the photo just taken or choosen. This is used by PreviewScreen.
     * 
     * @return the path to the photo.
     */
    public synchronized String getFilePath()
    {
        return filePath;
    }

    /**
     * create Player, Camera
     * 
     * @param mediaListener the screen passed on to the camera handlers
     */
    public void takePhoto(final ScreenLifecycle mediaListener)
    {

        // Only one camera session at a time: a call while a player exists does nothing until
        // releaseCamera clears it.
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

                // Registered once and kept across photos until release().
                this.mediaListener = new StateChangeHandler(this, mediaListener);

                AppContext.getInstance().getCallService().addListener(
                        this.mediaListener);
            }

            // The player must be realized before getControl can return the VideoControl.
            player.realize();

            // not start
            this.cameraStarted = false;

            // VideoControl
            videoControl = (VideoControl) ((Controllable) player).getControl("VideoControl");
            // Video Preview Canvas
            cameraCanvas = new VideoPreviewCanvas(videoControl);

            // add the OK and BACK soft keys
            if (okCommand == null)
            {
                // The commands are created once and reused; releaseCamera only detaches them from
                // the canvas.
                okCommand = new Command(strings.getString("OK"), Command.OK, 1);
            }
            if (backCommand == null)
            {
                backCommand = new Command(strings.getString("BACK"), Command.BACK,
                        1);
            }
            this.cameraCanvas.addCommand(this.okCommand);
            this.cameraCanvas.addCommand(backCommand);
            this.cameraCanvas.setCommandListener(new TakePhotoCommandListener(this));

            // Start the camera on the UI thread.
            ScreenManager screenManager = ScreenManager.getInstance();
            // The player is not started here; starting is deferred to the UI thread through
            // ApplyStateTask.
            screenManager.runOnUiThread(new ApplyStateTask(this, mediaListener));

        }
        catch (IOException e)
        {
            // Every failure releases the partly built player and canvas, so the player guard does
            // not block the next attempt.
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
        ServiceFactory.getConnection(new GalleryBrowser(this));
    }

    /**
     * Open the conversation screen for the callback, with the given file path if there is one.
     * 
     * @param filePath2 the resulting file path, or null
     */
    public void deliverResult(final String filePath2)
    {
        // A null path opens the conversation without an attachment. callback is then cleared, so
        // each setModeAndCallback yields one result.
        if (filePath2 == null)
        {
            new ConversationScreen(callback, true);
        }
        else
        {

            new ConversationScreen(callback, true, filePath2);
        }
        callback = null;
    }

    /**
     * Add a path listener.
     * 
     * @param listener The path listener.
     */
    private synchronized void addPathListener(final StringCallback listener)
    {
        // Null and duplicate listeners are ignored.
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
        pathListeners.removeElement(listener);
    }

    /**
     * Notify path listeners about the resulting path.
     * 
     * @param filePath The resulting path.
     */
    private synchronized void notifyPathChanged(final String filePath)
    {
        // Runs while holding this monitor, so listeners are called with PhotoManager locked.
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
            // The video is hidden before the player is closed.
            videoControl.setVisible(false);
        }
        videoControl = null;

        if (player != null)
        {
            try
            {
                // stop() moves a started player to PREFETCHED, so the next check then deallocates
                // it. A MediaException skips deallocate, but close still runs.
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
                Logger.describeError(e, "PhotoManager", "releaseCamera");
            }

            // release Player
            player.close();
        }
        // The fields are reset even when no player existed, so repeated calls only clear state.
        this.cameraStarted = false;
        player = null;
        if (cameraCanvas != null)
        {
            cameraCanvas.releaseControl();
            //remove Command of cameraCanvas
            this.cameraCanvas.removeCommand(backCommand);
            this.cameraCanvas.removeCommand(this.okCommand);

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
        try
        {
            // On the first success the previous screen closes and the canvas is shown; later calls
            // only start the player again.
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
            // The alert text is chosen only when the alert is first built; later failures reuse
            // that text, even if the battery state has changed.
            photoManager.releaseCamera();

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
            // Set on every failure, including when the alert already exists.
            photoManager.alert.setBusy(true);
            Logger.describeError(e, "PhotoManager", "startCamera");
        }
    }

    /**
     * Open the screen that belongs to the current select mode and reset the mode.
     * 
     * @param photoManager the photo manager
     * @param isSharing whether a result is to be passed on to the next screen
     */
    static void deliverMode(PhotoManager photoManager, final boolean isSharing)
    {

        // The mode is read and reset before the switch, so it is consumed even if a screen
        // constructor throws.
        ScreenCanvas nextScreen = null;

        // save mode value
        int saveMode = photoManager.mode;

        // mode Value to MODE_NONE
        photoManager.mode = PhotoManager.MODE_NONE;

        switch (saveMode)
        {

            case PhotoManager.MODE_PROFILE:
                nextScreen = new DetailsScreen();
                break;

            // Passes 1 as the first argument when a callback exists, 0 otherwise.
            case 2:
            {
                // the options screen gets the callback, if there is one
                int hasCallback = 0;
                if (photoManager.callback != null)
                {
                    hasCallback = 1;
                }
                nextScreen = new OptionsScreen(hasCallback, photoManager.callback);
                break;
            }

            case PhotoManager.MODE_NONE:
            // MODE_NONE and unknown modes only play a sound and open no screen. This case ends
            // with break, so it does not fall into MODE_SHARING.
            default:
                SoundPlayer.playSound("/incoming_fg.mp3");
                break;

            case PhotoManager.MODE_SHARING:

                // Without isSharing the result is delivered at once with a null path, which also
                // clears the callback.
                if (isSharing)
                {

                    nextScreen = new PreviewScreen(photoManager.pendingValue);
                }
                else
                {

                    photoManager.deliverResult(null);
                }
        }

        // register the next screen for the resulting path
        if (isSharing && nextScreen != null)
        {
            // The callback is kept only when a next screen was registered to receive the path.
            photoManager.addPathListener(nextScreen);
        }
        else
        {
            // no next screen, drop the callback
            photoManager.callback = null;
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
        return photoManager.okCommand;
    }

    static int modeOf(PhotoManager photoManager)
    {
        return photoManager.mode;
    }

    static VideoControl getVideoControl(PhotoManager photoManager)
    {
        return photoManager.videoControl;
    }

    /**
     * Returns the given value so the call can be used as an expression.
     */
    static int setPendingValue(PhotoManager photoManager, int pendingValue)
    {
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
        return photoManager.backCommand;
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
