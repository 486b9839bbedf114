/*
 * Black screen with an icon, a "Downloading..." label and a Back command. Before building it, the
 * constructor checks whether the network is usable and creates a no-connectivity CommandScreen
 * when the check reports false; the screen is built in both cases. Pressing Back goes through
 * BackCommandListener to runInBackground, which posts a ShowMainTask to the UI thread. That task
 * opens a ConversationScreen for the conversation and then refreshes and clears this screen.
 */
package com.jalreren.s40.screens;

import com.ui.screen.ScreenManager;
import com.b.a.textfield.BaseWidget;
import com.b.a.textfield.ScreenCanvas;
import com.jalreren.s40.Viber;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.localization.Localizer;
import com.jalreren.s40.bubble.CommandScreen;
import com.jalreren.s40.bubble.IconSet;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.Logger;
import com.jalreren.s40.util.NetworkHelper;

import java.io.IOException;

import javax.microedition.lcdui.Command;

public final class DownloadingScreen extends ScreenCanvas {

    private Localizer localizer = AppContext.getInstance().getLocalizer();


    public DownloadingScreen(final Conversation callback) {
        Logger.log("INFO", "== DownloadingScreen entered");
        // Starts true, so an IOException from the check counts as usable and creates no alert,
        // unlike EnterCodeScreen, where the same failure counts as no network.
        boolean isNetworkStatusOK = true;
        try {
            isNetworkStatusOK = NetworkHelper.isNetworkUsable();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The alert is only created and configured here; it is not stored on this screen.
        if (!isNetworkStatusOK) {
            CommandScreen noConnectAlert = new CommandScreen(localizer.getString("NO_CONNECTIVITY"));
            noConnectAlert.setMessage(localizer.getString("NO_INTERNET_CONNECTION"));
            noConnectAlert.setBusy(false);
        }
        this.setTitle(localizer.getString("VIBER"));
        this.setTopOffset(2);
        this.getStyle().backgroundColor = 0;
        IconSet iconSet = AppContext.getInstance().getIconSet();
        BaseWidget downloadLabel = new BaseWidget(iconSet.defaultPictureThumbnail.loadImage());
        downloadLabel.setText(this.localizer.getString("DOWNLOADING") + "...");
        downloadLabel.layoutMode = 3;
        downloadLabel.getStyle().align = 5;
        downloadLabel.getStyle().foregroundColor = 0xffffff;
        downloadLabel.getStyle().backgroundColor = 0;
        this.insertItem(0, downloadLabel);
        final Command backCommand = new Command(this.localizer.getString("BACK"), Command.BACK, 1);
        // Touch devices receive Back through setCommand, other devices through addCommand.
        if (Viber.isTouchScreenDevice()) {
            this.setCommand(backCommand);
        } else {
            this.addCommand(backCommand);
        }
        // The listener keeps the Back instance so that it can match the fired command by identity.
        this.addCommandListener(new BackCommandListener(this, backCommand, callback));
    }

    /**
     * Posts a ShowMainTask through ScreenManager so that creating the ConversationScreen,
     * refreshRoot and clearCommands all run on the UI thread.
     */
    static void runInBackground(final DownloadingScreen window, final Conversation callback) {
        ScreenManager.getInstance().runOnUiThread(
                new ShowMainTask(window, callback)
        );
    }
}
