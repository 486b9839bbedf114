package com.jalreren.s40.ui;

import com.sun.lwuit.Command;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.jalreren.s40.resource.L10nResources;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.MediaContentHelper;
import com.jalreren.s40.util.PhotoManager;
import com.jalreren.s40.util.ViberApplicationManager;

/**
 * This form allows user to preview the image he/she took or chose from gallery.
 */

public class PreviewScreen extends Form implements ActionListener {

    // Preview image
    private Image image = null;
    private Label imageLbl = null;
    private int mode = -1;

    // UI Commands
    private Command sendCmd = null;
    private Command retakeCmd = null;
    private Command backCmd = null;

    // Modes of preview
    public static final int PHOTO_MODE = 0;
    public static final int GALLERY_MODE = 1;

    private L10nResources resBundle = ViberApplicationManager.getInstance().getResourceBundle();

    /**
     * Constructor
     * 
     * @param imagePath
     *            Path to image file
     * @param mode
     *            Shows if user came to this form after taking a photo or from gallery
     */
    public PreviewScreen(String imagePath, int mode) {
        this.mode = mode;

        // If the image fails to load, init() is skipped and the form is left with no commands and
        // no listener, so the user cannot leave it through this screen's commands.
        try {
            image = MediaContentHelper.getImageFromFile(imagePath);
            init();
        }
        catch (Exception e) {
            Logger.print("PreviewScreen:" + e.getMessage());
        }
    }

    /**
     * Initialize display form and all components
     */
    private void init() {
        setNativeTitle(resBundle.getString("VIBER"));
        imageLbl = new Label();
        imageLbl.setIcon(image);
        addComponent(imageLbl);
        initCommands();
    }

    /**
     * Initialize UI Commands: Send, Retake and Back
     */
    private void initCommands() {
        sendCmd = new Command(resBundle.getString("SEND"), 4, 1);
        retakeCmd = new Command(resBundle.getString("RETAKE"), 1, 1);
        backCmd = new Command(resBundle.getString("BACK"), 2, 1);

        addCommand(sendCmd);
        // Retake makes sense only for a camera photo, so gallery previews get Send and Back only.
        if (mode == PHOTO_MODE) {
            addCommand(retakeCmd);
        }
        addCommand(backCmd);

        addCommandListener(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sun.lwuit.events.ActionListener#actionPerformed(com.sun.lwuit.events.ActionEvent)
     */
    public void actionPerformed(ActionEvent ae) {
        Command cmd = ae.getCommand();
        if (cmd == null) {
            return;
        }
        PhotoManager photoMgr = ViberApplicationManager.getInstance().getPhotoManager();
        if (cmd == sendCmd) {
            // show selected photo in conversation screen
            photoMgr.showConversationScreen(photoMgr.getFilePath());
        }
        else if (cmd == retakeCmd) {
            photoMgr.takePhoto();
        }
        else if (cmd == backCmd) {
            // Back from a camera photo discards the attachment; from the gallery it reopens the
            // list.
            if (mode == PHOTO_MODE)
            {
                // Remove photo attachment and return back.
                photoMgr.showConversationScreen(null);
            }
            else
            {
                // return back to gallery list
                photoMgr.browseGallery();
            }
        }
        // release memory
        removeAllCommands();
        removeAll();

        image = null;
        imageLbl = null;
    }

}
