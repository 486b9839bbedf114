/*
 * Does the startup work behind the splash screen on a background thread and then opens the first
 * real screen. It repaints the splash, then initializes the shared AppContext and starts its
 * services. It then branches on the stored app state: 0 opens the welcome screen, 1 the setup
 * screen, 2 the code-entry screen, and 3 the main view or a conversation. Any other value opens no
 * screen. The context is released after the switch in every case.
 */
package com.jalreren.s40.screens;

import com.jalreren.s40.api.AppToken;
import com.jalreren.s40.data.Conversation;
import com.jalreren.s40.settings.ViberSettings;
import com.jalreren.s40.chat.ConversationScreen;
import com.jalreren.s40.chatlist.MainScreenView;
import com.jalreren.s40.util.AppContext;
import com.jalreren.s40.util.MediaContentHelper;

import javax.microedition.lcdui.Image;

final class SplashLoaderThread
extends Thread
{
    private final SplashScreen splashScreen;

    SplashLoaderThread(SplashScreen splashScreen) {
        this.splashScreen = splashScreen;
    }

    public final void run() {
        this.splashScreen.repaint();
        AppContext context = AppContext.getInstance();
        context.initialize();
        context.startServices();
        SplashScreen.logSplash(this.splashScreen, context.getProperty("Current MIDlet version is "));
        int appState = ViberSettings.getInstance().getAppState();
        // The app token is kept only in state 3; every other state clears it before its screen
        // opens.
        if (appState != 3) {
            AppToken.getInstance().clear();
        }
        switch (appState) {
            case 0: {
                // Each branch drops the splash logo before constructing its screen.
                SplashScreen.clearLogo(this.splashScreen);
                new WelcomeScreen();
                break;
            }
            case 1: {
                SplashScreen.clearLogo(this.splashScreen);
                new SetupScreen();
                break;
            }
            case 2: {
                SplashScreen.clearLogo(this.splashScreen);
                new EnterCodeScreen().disableCategoryBar();
                break;
            }
            case 3: {
                String screenName;
                Image img;
                // A stored, non-empty user photo that loads is scaled on a further thread, so the
                // switch does not wait for it.
                if (ViberSettings.getInstance().getUserPhoto() != null && ViberSettings.getInstance().getUserPhoto().length() > 0 && (img = MediaContentHelper.loadImage(ViberSettings.getInstance().getUserPhoto())) != null) {
                    Thread photoThread = new Thread(new SplashLogoTask(this, img));
                    photoThread.start();
                }
                // A start screen name other than "main" (in any case) opens that conversation,
                // looked up with the start parameter; a null name or "main" opens the main view.
                if ((screenName = AppContext.getStartScreenName()) != null && !screenName.equalsIgnoreCase("main")) {
                    SplashScreen.clearLogo(this.splashScreen);
                    new ConversationScreen(Conversation.findConversation(screenName, AppContext.getStartParam()), true);
                } else {
                    SplashScreen.clearLogo(this.splashScreen);
                    new MainScreenView();
                }
                AppContext.getInstance().onStarted();
                break;
            }
        }
        context.release();
    }
}
